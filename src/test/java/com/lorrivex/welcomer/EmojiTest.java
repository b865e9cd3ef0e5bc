/*
 * Checks that known :name: tokens in an incoming line become glyphs in both the chat HUD line and
 * Bob's talk balloon, while the unknown :foo: stays as typed. A command the player sends must
 * reach the server with its token unchanged.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** J44: :name: tokens become emoji glyphs in chat lines and balloons; outgoing text is unchanged. */
class EmojiTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false}");
        join();
        client.addPlayer("Bob", UUID.randomUUID(), 102, 64, 100);
        ticks(3);
    }

    @Test
    void knownTokensBecomeGlyphsInChatAndBalloonsAndUnknownOnesStay() throws InterruptedException {
        game("[g] Bob: oi :heart: :foo: :Winnieuai_Flame:");
        assertTrue(chatLines().contains("[g] Bob: oi \uE109 :foo: \uE105 [Bloquear]"), out().toString());

        // Waits in real time before rendering; the balloon text is checked on the frame drawn
        // after this pause.
        Thread.sleep(300);
        client.render();
        assertTrue(shown("\"oi \uE109 :foo: \uE105\""), out().toString());

        say("/g ola :skull:");
        assertTrue(out().contains("[server] command g ola :skull:"), out().toString());
    }
}
