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

    @Test
    void kickedClientReconnectsToTheRememberedServerAfterTheDelay() {
        join();
        client.disconnect(true);
        ticks(1);
        long kickedAt = System.currentTimeMillis();
        Out.clear();

        assertTrue(tickUntil(() -> shown("[net] connected Zenus mcserver.example"), 8_000), out().toString());
        assertTrue(System.currentTimeMillis() - kickedAt >= 4_900, "rejoined before the 5 s delay");
    }

    @Test
    void kickFromAnEntryItWontRememberDoesNotReconnectToTheEarlierServer() {
        join();
        // A blank address is not remembered, so the earlier server must be forgotten.
        client.connect("Mundo", "");
        client.disconnect(true);
        ticks(1);
        Out.clear();

        assertFalse(tickUntil(() -> shown("[net] connected"), 5_500), out().toString());
    }

    @Test
    void goingBackToTheTitleScreenCancelsThePendingRejoin() {
        join();
        client.disconnect(true);
        ticks(1);
        // The disconnected screen's "Back to server list" button, then Esc from the server list to the title.
        client.click(240, 160, 0);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);

        assertFalse(tickUntil(() -> client.method_1562() != null, 5_500), out().toString());
    }
}
