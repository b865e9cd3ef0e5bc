/*
 * Drives the chat history search screen through the game harness and checks what it draws. The
 * setup seeds the history with a local line, a global line, a private tell and thirty numbered
 * global lines from Bob. Each test opens the screen with a command, reads the drawn frame and
 * checks the status text "N resultado(s) · first-last". All tests share that one seeded history,
 * so every count depends on everything the setup wrote. Each test presses Escape at its end, so
 * the next one starts with no screen open.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J33 the chat history search screen. */
class HistorySearchTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"autoReturnSurvivalEnabled\": false}");
        join();
        ticks(1);
        game("[l] Steve: tudo bem");
        game("[g] Ann: fala steve");
        game("Mensagem de Bob: oi");
        // Thirty lines push the history well past the fifteen rows a page shows, which the scroll
        // tests rely on.
        for (int i = 1; i <= 30; i++) {
            game("[g] Bob: linha " + i);
        }
    }

    @Test
    void queryAndModesPickTheRowsColouredByChannel() {
        say("/chatsearch steve");
        assertInstanceOf(ChatHistorySearchScreen.class, client.field_1755);
        List<String> frame = frame();
        // Rows are drawn 11 px apart starting at y 80, and the later global line is above the
        // local one. Each row starts with its channel tag in that channel's colour.
        assertTrue(frame.contains("[draw] text 20 80 #FFFFFFFF \"[global] \""), frame.toString());
        assertTrue(frame.contains("[draw] text 20 91 #FFF6C344 \"[local] \""), frame.toString());
        assertEquals("2 resultado(s) \u00b7 1-2", status(frame));

        // Player mode keeps only lines sent by Steve, so Ann's "fala steve" drops out and one row
        // is left.
        clickText("Jogador");
        assertTrue(frame().contains("[draw] text 68 80 #FFE8E8E8 \"[l] Steve: tudo bem [Bloquear]\""));
        assertEquals("1 resultado(s) \u00b7 1-1", status(frame()));

        // Canal matches channel ids, with aliases: tell is private.
        clickText("Canal");
        clickText("steve");
        // Five backspaces erase "steve" from the query field before the channel term is typed.
        for (int i = 0; i < 5; i++) {
            client.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        }
        client.typeChars("tell");
        frame = frame();
        assertTrue(frame.contains("[draw] text 20 80 #FFFF7AD9 \"[private] \""), frame.toString());
        assertEquals("1 resultado(s) \u00b7 1-1", status(frame));
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    void emptyQueryListsEverythingAndTheWheelScrolls() {
        say("/zenusutils search");
        assertInstanceOf(ChatHistorySearchScreen.class, client.field_1755);
        // The expected count comes from the live snapshot, since the join may add lines besides
        // the ones seeded here.
        int total = BoasVindasButtonClient.chatHistorySnapshot().size();
        assertEquals(total + " resultado(s) \u00b7 1-15", status(frame()));
        // One wheel notch down moves the window by three rows, so 1-15 becomes 4-18.
        client.scroll(240, 150, -1);
        assertEquals(total + " resultado(s) \u00b7 4-18", status(frame()));
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    void narrowingTheQueryAfterScrollingShowsItsFirstResults() {
        say("/chatsearch linha");
        client.scroll(240, 150, -1);
        client.scroll(240, 150, -1);
        client.typeChars(" 2");
        assertEquals("11 resultado(s) \u00b7 1-11", status(frame()));
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    private static String status(List<String> frame) {
        // orElseThrow fails the test when no status line was drawn. The substring drops everything
        // up to the first quote and the closing quote at the end of the line.
        String line = frame.stream().filter(text -> text.contains(" resultado(s)")).findFirst().orElseThrow();
        return line.substring(line.indexOf('"') + 1, line.length() - 1);
    }
}
