package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.console.Out;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AutoRejoinTest extends GameHarness {
    @BeforeAll
    static void start() {
        // 5 s is the shortest delay the config allows; the mod measures it on the wall clock.
        startGame("{\"autoRejoinEnabled\": true, \"autoRejoinDelaySeconds\": 5, \"firstJoinTutorialEnabled\": false}");
    }

    /** Ticks at 20 per second in real time until some output line contains the text or the time is up. */
    private static boolean tickUntilShown(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ticks(1);
            if (shown(text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    void kickedClientReconnectsToTheRememberedServerAfterTheDelay() throws InterruptedException {
        join();
        client.disconnect(true);
        ticks(1);
        long kickedAt = System.currentTimeMillis();
        assertTrue(shown("[screen] class_419"), out().toString());
        Out.clear();

        assertTrue(tickUntilShown("[net] connected Zenus mcserver.example", 8_000), out().toString());
        assertTrue(System.currentTimeMillis() - kickedAt >= 4_900, "rejoined before the 5 s delay");
        assertTrue(shown("[screen] class_412"), out().toString());
    }

    @Test
    void goingBackToTheTitleScreenCancelsThePendingRejoin() throws InterruptedException {
        join();
        client.disconnect(true);
        ticks(1);
        // The disconnected screen's "Back to server list" button, then Esc from the server list to the title.
        client.click(240, 160, 0);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(shown("[screen] class_442"), out().toString());

        assertFalse(tickUntilShown("[screen] class_412", 5_500), out().toString());
        assertTrue(client.method_1562() == null);
    }
}
