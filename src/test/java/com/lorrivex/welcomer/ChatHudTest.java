package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.console.Out;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J30 chat HUD history and J31 channel HUD and closed-chat notifications. */
class ChatHudTest extends GameHarness {
    @BeforeAll
    static void start() {
        // The default filter shows Global only.
        startGame("{}");
        join();
        ticks(1);
    }

    @Test
    void masterHistoryKeepsLinesTheFilterHidesAndHoldsTheExtendedLimit() {
        for (int i = 1; i <= 150; i++) {
            game("[l] Ann: linha " + i);
        }
        // Hidden from the Global view, but every line is in the master history.
        assertTrue(visibleCount() < 100);
        assertEquals(150, annLinesInHistory());

        // Filter off: all of them come back, past the vanilla 100; the re-filters store none twice.
        key("key.welcomer.toggle_filter");
        assertTrue(visibleCount() > 150);
        key("key.welcomer.toggle_filter");
        assertEquals(150, annLinesInHistory());
    }

    @Test
    void hiddenTellIsCountedAndNotifiedOnlyWhileNoScreenIsOpen() {
        game("Mensagem de Bob: oi tudo bem");
        List<String> hud = frame();
        assertTrue(hud.stream().anyMatch(line -> line.endsWith("\"Global (1)\"")), hud.toString());
        assertTrue(hud.stream().anyMatch(line -> line.contains(" #FFE8E8E8 \"\u2709 Bob: oi tud\"")), hud.toString());

        client.pressKey(GLFW.GLFW_KEY_T);
        List<String> chat = frame();
        assertTrue(chat.stream().anyMatch(line -> line.endsWith(" #FFFF7AD9 \"Tell (1)\"")), chat.toString());
        assertFalse(chat.stream().anyMatch(line -> line.contains("\u2709")), chat.toString());
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    private static long annLinesInHistory() {
        return BoasVindasButtonClient.chatHistorySnapshot().stream().filter(entry -> entry.message().getString().startsWith("[l] Ann: linha ")).count();
    }

    /** N of "[chatlines] k of N visible": the chat HUD's visible (wrapped) lines. */
    private static int visibleCount() {
        Out.clear();
        client.field_1705.method_1743().printVisibleLines();
        return Integer.parseInt(out().getFirst().split(" ")[3]);
    }
}
