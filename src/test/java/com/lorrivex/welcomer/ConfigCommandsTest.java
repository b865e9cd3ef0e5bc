/*
 * Drives the /zenusutils config commands against a real config file in the game directory and
 * checks both the live config and what is on disk. The game starts once with afkAutoMinutes set to
 * 500, and the file and value are captured before joining. Every test then shares that one live
 * config and share directory, so each test sets the values it asserts on. After each test the
 * style API URL is forced back to loopback and saved, because reload and import can put defaults
 * live.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_304;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1-J6: loading the config, the settings menu, reload, export, import and the export list. */
class ConfigCommandsTest extends GameHarness {
    /**
     * Captured before join() and any tick, so it holds exactly what startup wrote back to disk.
     */
    private static String fileAtStart;
    private static int afkMinutesAtStart;

    @BeforeAll
    static void start() throws IOException {
        // 500 is over the allowed range, and the launch test expects it clamped to 120.
        startGame("{\"afkAutoMinutes\": 500}");
        fileAtStart = Files.readString(configFile());
        afkMinutesAtStart = config().afkAutoMinutes;
        join();
        ticks(3);
    }

    /** A failed step may leave defaults live (style API on a public address): loopback again before any tick. */
    @AfterEach
    void keepTheStyleApiOnLoopback() throws IOException {
        // Only rewrites the file when the URL has drifted, so a test that passes leaves the saved
        // file untouched.
        if (!config().talkBalloonsStyleApiUrl.equals("http://127.0.0.1:1")) {
            config().talkBalloonsStyleApiUrl = "http://127.0.0.1:1";
            config().save(configFile());
        }
    }

    private static Path shares() {
        // Export, import and the export list all resolve their share files under this directory.
        return gameDir.resolve("config/zenusutils-shares");
    }

    @Test
    void launchClampsTheConfigAndWritesItBackWithDefaults() {
        assertEquals(120, afkMinutesAtStart);
        assertTrue(fileAtStart.contains("\"afkAutoMinutes\": 120"), fileAtStart);
        assertTrue(fileAtStart.contains("\"globalChatCommand\": \"g\""), fileAtStart);
    }

    @Test
    void settingsMenuOpensFromTheCommandAndTheKeyAndStaysOpen() {
        say("/zenusutils");
        ticks(2);
        assertEquals("ClothConfigScreen", client.field_1755.getClass().getSimpleName(), out().toString());
        client.method_1507(null);
        class_304.byId("key.welcomer.open_config").press();
        ticks(3);
        assertEquals("ClothConfigScreen", client.field_1755.getClass().getSimpleName(), out().toString());
        client.method_1507(null);
    }

    @Test
    void reloadMakesTheFileLiveAndRestoresABrokenOne() throws IOException {
        String good = Files.readString(configFile());
        // Only the afkAutoMinutes value is rewritten, so the file stays valid JSON and the reload
        // picks up just that one change.
        Files.writeString(configFile(), good.replaceFirst("\"afkAutoMinutes\": \\d+", "\"afkAutoMinutes\": 30"));
        say("/zenusutils reload");
        assertEquals(30, config().afkAutoMinutes);
        assertTrue(out().contains("[chat] [ZenusUtils] Config recarregada."), out().toString());

        // No tick runs while the defaults (style API on a public address) are live.
        Files.writeString(configFile(), "{\"afkAutoMinutes\": 3");
        client.typeInChat("/zenusutils reload");
        // A truncated file makes reload fall back to defaults. afkAutoMinutes becomes 5, the
        // broken file is kept aside as welcomer.json.broken-<digits>.json, and the defaults are
        // written back to disk.
        assertEquals(5, config().afkAutoMinutes);
        try (Stream<Path> files = Files.list(configFile().getParent())) {
            assertTrue(files.anyMatch(path -> path.getFileName().toString().matches("welcomer\\.json\\.broken-\\d+\\.json")));
        }
        assertTrue(Files.readString(configFile()).contains("\"afkAutoMinutes\": 5"));
        // Restores the good file and reloads it, so later tests run on the config the class
        // started with.
        Files.writeString(configFile(), good);
        client.typeInChat("/zenusutils reload");
    }

    @Test
    void exportWritesANamedOrTimestampedShare() throws IOException {
        say("/zenusutils export Minha-Config");
        // The share name is lower-cased, so Minha-Config is expected at minha-config.json.
        Path named = shares().resolve("minha-config.json");
        assertTrue(out().contains("[chat] [ZenusUtils] Config exportada para " + named + "."), out().toString());
        assertEquals(config().afkAutoMinutes, WelcomeButtonConfig.read(named).afkAutoMinutes);

        // Both a name of ".." and no name at all must produce a zenusutils-<8 digits>-<6
        // digits>.json file. Old timestamped shares are deleted first, so each assertion can only
        // match the file its own command just wrote.
        for (String command : List.of("/zenusutils export ..", "/zenusutils export")) {
            try (Stream<Path> old = Files.list(shares())) {
                for (Path path : old.filter(path -> path.getFileName().toString().startsWith("zenusutils-")).toList()) {
                    Files.delete(path);
                }
            }
            say(command);
            try (Stream<Path> files = Files.list(shares())) {
                assertTrue(files.anyMatch(path -> path.getFileName().toString().matches("zenusutils-\\d{8}-\\d{6}\\.json")), command);
            }
        }
    }

    @Test
    void importMakesAShareLiveOrReportsAMissingOne() throws IOException {
        // The exported value (10) differs from the value live at import time (50), so the asserts
        // prove that the share, and not the current config, was made live and saved.
        config().afkAutoMinutes = 10;
        say("/zenusutils export j5");
        config().afkAutoMinutes = 50;
        say("/zenusutils import j5");
        assertEquals(10, config().afkAutoMinutes);
        assertEquals(10, WelcomeButtonConfig.read(configFile()).afkAutoMinutes);
        assertTrue(out().contains("[chat] [ZenusUtils] Config importada de j5.json."), out().toString());

        say("/zenusutils import naoexiste");
        assertTrue(out().contains("[chat] [ZenusUtils] Config não encontrada em " + shares().resolve("naoexiste.json") + "."), out().toString());
    }

    @Test
    void importOfAShareThatIsNotJsonKeepsTheCurrentConfig() throws IOException {
        Files.createDirectories(shares());
        Path share = shares().resolve("quebrada.json");
        // A truncated JSON object, which the import must fail to parse.
        Files.writeString(share, "{\"afkAutoMinutes\": 9, \"talk");
        WelcomeButtonConfig live = config();
        byte[] file = Files.readAllBytes(configFile());

        client.typeInChat("/zenusutils import quebrada");

        // The same config instance must still be live, the config file must be byte-for-byte
        // unchanged, and the broken share must be left as written.
        assertSame(live, config());
        assertArrayEquals(file, Files.readAllBytes(configFile()));
        assertEquals("{\"afkAutoMinutes\": 9, \"talk", Files.readString(share));
        assertTrue(out().contains("[chat] [ZenusUtils] Erro ao importar config. Vê o latest.log."), out().toString());
    }

    @Test
    void exportListImportsThroughItsButton() throws IOException {
        config().afkAutoMinutes = 20;
        say("/zenusutils export j6");
        config().afkAutoMinutes = 40;
        say("/zenusutils exports");
        assertTrue(out().stream().anyMatch(line -> line.startsWith("[chat] [ZenusUtils] Configs exportadas: ") && line.contains("j6.json [Importar]")),
                out().toString());

        // Clicks the run_command segment of j6's [Importar] button, which must bring back the
        // exported 20 over the live 40.
        clickInChat("click=run_command:/zenusutils import j6 ");
        assertEquals(20, config().afkAutoMinutes);
        assertTrue(out().contains("[chat] [ZenusUtils] Config importada de j6.json."), out().toString());
        client.method_1507(null);
    }

    @Test
    void exportListLeavesOutASharePlacedUnderANameImportCannotFind() throws IOException {
        Files.createDirectories(shares());
        // A share name with a capital letter, unlike the lower-cased names that export writes; the
        // list is expected to leave it out.
        Files.writeString(shares().resolve("Amigo.json"), "{}");
        say("/zenusutils exports");
        assertFalse(shown("Amigo"), out().toString());
    }
}
