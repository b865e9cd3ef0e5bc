/*
 * Runs two clients against one local style API: Alice in a child JVM driven through its console,
 * and Bob in this JVM. Alice's config selects the cat style, and her script goes AFK and then
 * quits. Bob then joins with Alice in his world and tab list. He must see her AFK tag and user
 * badge in the tab name, and her chat balloon drawn with the cat texture and text colour. The API
 * server uses an ephemeral port and is stopped in finally.
 */
package com.lorrivex.welcomer;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;
import standin.server.StyleApiServer;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StyleSyncTest extends GameHarness {
    private static final UUID ALICE = UUID.fromString("00000000-0000-4000-8000-0000000000aa");
    private static final UUID BOB = UUID.fromString("00000000-0000-4000-8000-0000000000bb");

    @Test
    void playerSeesAnotherClientsStyleAfkTagAndUserBadge() throws Exception {
        HttpServer styles = StyleApiServer.start(0);
        String apiUrl = "http://127.0.0.1:" + styles.getAddress().getPort();
        try {
            // Client A (Alice) is a console client of its own: cat style in its config, then /afk.
            String aliceOut = runAlice(apiUrl, "connect\nsay /afk\nwait 3\nquit\n");
            assertTrue(aliceOut.contains("[chat] [ZenusUtils] Estás agora AFK."), aliceOut);

            // Client B (Bob) is this test's client, with Alice in its world and tab list.
            startGame("{\"talkBalloonsStyleApiUrl\": \"" + apiUrl + "\"}", "Bob", BOB);
            join();
            client.addPlayer("Alice", ALICE, 102, 64, 100);
            // The badge glyph is taken from the role itself, so the expected text follows the
            // role's glyph.
            String expectedTab = "[AFK] Alice " + BadgeRole.USER.glyph();
            // On failure, the message lists the current tab names followed by Alice's output.
            assertTrue(tickUntil(() -> tab().stream().anyMatch(name -> name.getString().equals(expectedTab)), 5_000),
                    tab().stream().map(class_2561::getString).toList() + aliceOut);

            client.receiveChatMessage(new GameProfile(ALICE, "Alice"), class_2561.method_43470("ola mundo"));
            ticks(1);
            // Renders after the tick so that the balloon appears in the output.
            client.render();
            assertTrue(out().contains("[draw] texture welcomer:textures/talk_balloons/cat_full.png quads=1"), out().toString());
            assertTrue(shown("3A2828 \"ola mundo\""), out().toString()); // the cat style's text colour
        } finally {
            styles.stop(0);
        }
    }

    /** Runs client A as a console client subprocess fed with the given input; returns its output. */
    private static String runAlice(String apiUrl, String input) throws Exception {
        // A temporary game dir with its own config file keeps Alice's settings apart from Bob's.
        Path dir = Files.createTempDirectory("welcomer-alice");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/welcomer.json"),
                "{\"talkBalloonsStyleApiUrl\": \"" + apiUrl + "\", \"talkBalloonsStyle\": \"CAT\"}");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Passes this JVM's agent and proxy options on to the child, so it runs with the same
        // agents and network settings.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(argument -> argument.startsWith("-javaagent:") || argument.contains("proxy")).forEach(command::add);
        // A system property points an API URL at port 1 on loopback.
        command.addAll(List.of("-Dwelcomer.modrinthApiUrl=http://127.0.0.1:1", "-cp", System.getProperty("java.class.path"),
                "standin.console.ConsoleClient", "--gameDir", dir.toString(), "--name", "Alice", "--uuid", ALICE.toString()));
        Path output = dir.resolve("out.txt");
        // The child's stdout and stderr both go to out.txt, which is read back after it exits.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        try {
            process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
            // Closing stdin marks the end of the script.
            process.getOutputStream().close();
            assertTrue(process.waitFor(30, TimeUnit.SECONDS), "client A did not finish");
        } finally {
            // The process is destroyed even if the write fails or the 30 s wait runs out.
            process.destroyForcibly();
        }
        return Files.readString(output);
    }
}
