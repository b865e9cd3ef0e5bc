/*
 * Runs the update checker against a local HTTP server from ModrinthServer, which answers from a
 * versions JSON file that serve() rewrites to set the offered version. The game starts with
 * lastUpdateCheckMillis at the current time, so the automatic check runs only once a test sets it
 * to 0; replies are handled on other threads, so tests tick until chat shows the expected text.
 * Tests cover the automatic and manual checks, the up-to-date and unreachable cases, an ignored
 * version and the migration of an older config's project slug. The server is stopped after all
 * tests and restarted on the same port when a test stops it.
 */
package com.lorrivex.welcomer;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.server.ModrinthServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdateCheckTest extends GameHarness {
    /**
     * Start of every update announcement; tests check for its absence or wait for it.
     */
    private static final String NOTICE = "Nova versão disponível: ";
    /**
     * Temporary file whose JSON serve() replaces to change the version offered; it is given to the
     * server at each start.
     */
    private static Path versions;
    private static HttpServer modrinth;
    /**
     * Kept so the server can be restarted on the same port that the API URL property names.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        versions = Files.createTempFile("versions", ".json");
        serve("1.0.0");
        // Port 0 lets the system pick a free port, read back on the next line.
        modrinth = ModrinthServer.start(0, versions, "zenus-utils");
        port = modrinth.getAddress().getPort();
        // Read once into a static final when ModrinthUpdateChecker loads, so it is set before the game starts.
        System.setProperty("welcomer.modrinthApiUrl", "http://127.0.0.1:" + port);
        // The last check was just now, so the automatic check waits until a test clears it.
        startGame("{\"lastUpdateCheckMillis\": " + System.currentTimeMillis() + "}");
        join();
    }

    @AfterAll
    static void stop() {
        // Stops at once, with no delay for open exchanges.
        modrinth.stop(0);
    }

    @Test
    void automaticCheckAnnouncesANewerVersionOnceTheIntervalHasPassed() throws Exception {
        // A newer version is offered, but for 20 ticks nothing is announced because the last check
        // time is still recent.
        serve("1.4.0");
        ticks(20);
        assertFalse(shown(NOTICE), out().toString());
        // A zero last-check time counts as long ago, so the automatic check runs.
        config().lastUpdateCheckMillis = 0L;
        waitFor(() -> shown(NOTICE));
        // Installed 1.0.0 against offered 1.4.0 gives the full notice with its three buttons.
        assertTrue(out().contains("[chat] [ZenusUtils] Nova versão disponível: 1.4.0 (instalada: 1.0.0) [Abrir Modrinth] [Copiar link] [Ignorar versao]"), out().toString());
    }

    @Test
    void manualCheckReportsNewerUpToDateAndOffline() throws Exception {
        serve("2.0.0");
        say("/zenusutils checkupdate");
        waitFor(() -> shown(NOTICE));
        assertTrue(out().contains("[chat] [ZenusUtils] A verificar updates no Modrinth..."), out().toString());
        assertTrue(shown("[chat] [ZenusUtils] Nova versão disponível: 2.0.0 (instalada: 1.0.0) [Abrir Modrinth]"), out().toString());

        // With the offered version equal to the installed one, the check reports up to date.
        serve("1.0.0");
        say("/zenusutils checkupdate");
        waitFor(() -> shown("[chat] [ZenusUtils] ZenusUtils já está atualizado."));

        // With the server down the request fails, and the check reports that Modrinth could not be
        // reached.
        modrinth.stop(0);
        try {
            say("/zenusutils checkupdate");
            waitFor(() -> shown("[chat] [ZenusUtils] Update checker: não foi possível contactar o Modrinth."));
        } finally {
            // Restarted on the old port because the API URL was fixed when the checker class
            // loaded.
            modrinth = ModrinthServer.start(port, versions, "zenus-utils");
        }
    }

    @Test
    void ignoredVersionIsNotAnnouncedByTheAutomaticCheck() throws Exception {
        serve("1.5.0");
        // The confirmation is printed straight away, so it is read without waiting.
        say("/zenusutils ignoreupdate 1.5.0");
        assertTrue(out().contains("[chat] [ZenusUtils] Versao ignorada: 1.5.0."), out().toString());
        automaticCheck();
        assertFalse(shown(NOTICE), out().toString());

        // Only one ignored version is kept: ignoring another one lets 1.5.0 through again.
        say("/zenusutils ignoreupdate 1.6.0");
        automaticCheck();
        assertTrue(shown("[chat] [ZenusUtils] Nova versão disponível: 1.5.0"), out().toString());
    }

    @Test
    void retiredSlugOfAnOlderConfigIsMigrated() throws Exception {
        serve("2.1.0");
        // An older config version holding the slug zenusutils; the check after reload still finds
        // 2.1.0 from the server started for zenus-utils, so the slug was migrated, and the current
        // last-check time keeps the automatic check from running meanwhile.
        Files.writeString(configFile(), "{\"configVersion\": 55, \"modrinthProjectSlug\": \"zenusutils\", \"lastUpdateCheckMillis\": "
                + System.currentTimeMillis() + ", \"talkBalloonsStyleApiUrl\": \"http://127.0.0.1:1\"}");
        say("/zenusutils reload");
        say("/zenusutils checkupdate");
        waitFor(() -> shown("[chat] [ZenusUtils] Nova versão disponível: 2.1.0"));
    }

    private static void serve(String version) throws Exception {
        // One listed fabric release for game version 1.21.11, the file's only entry.
        Files.writeString(versions, "[{\"version_number\":\"" + version + "\",\"version_type\":\"release\",\"status\":\"listed\","
                + "\"loaders\":[\"fabric\"],\"game_versions\":[\"1.21.11\"]}]");
    }

    /** Lets the automatic check run and waits until its reply has been handled. */
    private static void automaticCheck() {
        // The check writes a new time once it handles its reply, so a non-zero value means the
        // reply arrived; two more ticks let any announcement reach chat.
        config().lastUpdateCheckMillis = 0L;
        waitFor(() -> config().lastUpdateCheckMillis != 0L);
        ticks(2);
    }

    /** Ticks until the condition holds (replies arrive on other threads), at most 5 s. */
    private static void waitFor(BooleanSupplier condition) {
        // tickUntil gives false if the condition still fails after 5000 ms, and the output is then
        // shown in the failure.
        assertTrue(tickUntil(condition, 5_000), out().toString());
    }
}
