/*
 * Points the style sync at a local HTTP server that answers every request with status 500 and
 * counts the requests. One test checks that failures throttle further requests. The other checks
 * that replacing a malformed API address lets requests go out again. The server binds an ephemeral
 * port on loopback, and its URL goes into the config before the game starts. It is stopped after
 * all tests.
 */
package com.lorrivex.welcomer;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The style sync against an API that fails every request, and against a malformed address. */
class StyleApiFailureTest extends GameHarness {
    /**
     * The server's handler thread increments this while the test thread reads it, hence the
     * atomic.
     */
    private static final AtomicInteger REQUESTS = new AtomicInteger();
    private static HttpServer failing;
    private static String apiUrl;

    @BeforeAll
    static void start() throws Exception {
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            REQUESTS.incrementAndGet();
            // A length of -1 sends no response body, so the client gets a bare 500.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        apiUrl = "http://127.0.0.1:" + failing.getAddress().getPort();
        startGame("{\"talkBalloonsStyleApiUrl\": \"" + apiUrl + "\", \"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false}");
    }

    @AfterAll
    static void stop() {
        failing.stop(0);
    }

    @Test
    void tabListRenderingKeepsTheFailureBackoff() {
        join();
        client.addPlayer("Alice", UUID.fromString("00000000-0000-4000-8000-0000000000aa"), 102, 64, 100);
        // Waits for the first failed request, triggered by the newly added tab entry.
        assertTrue(tickUntil(() -> REQUESTS.get() > 0, 3_000), "no request reached the API");
        int afterFirstFailure = REQUESTS.get();
        // Every frame of the tab list asks for Alice's AFK flag and badge.
        tickUntil(() -> tab().isEmpty(), 2_500);
        assertTrue(REQUESTS.get() - afterFirstFailure <= 2, REQUESTS.get() - afterFirstFailure + " requests within the 5 s backoff");
    }

    @Test
    void fixingAMalformedAddressLetsTokenRequestsGoOut() {
        join();
        // The space makes the address malformed. The two ticks let the mod take up the bad address
        // before it is replaced.
        saveConfig(config -> config.talkBalloonsStyleApiUrl = "http://127.0.0.1/bad path");
        ticks(2);
        int before = REQUESTS.get();
        // Restoring the good URL must lead to a new request reaching the server, whatever state
        // the bad address left behind.
        saveConfig(config -> config.talkBalloonsStyleApiUrl = apiUrl);
        assertTrue(tickUntil(() -> REQUESTS.get() > before, 3_000), "no request after the address was fixed");
    }
}
