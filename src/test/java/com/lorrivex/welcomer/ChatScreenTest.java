package com.lorrivex.welcomer;

import net.minecraft.class_408;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.console.Out;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J28 inline chat search and J29 channel chips and routing, through the chat screen. */
class ChatScreenTest extends GameHarness {
    @BeforeAll
    static void start() {
        // Auto return would send its own command to the server.
        startGame("{\"autoReturnSurvivalEnabled\": false}");
        join();
        ticks(1);
        game("[g] Bob: ola steve");
        game("[g] Ann: hello");
    }

    @Test
    void ctrlFSearchFiltersChatLiveAndClosingTheChatClearsIt() {
        client.pressKey(GLFW.GLFW_KEY_T);
        pressCtrlF();
        client.typeChars("steve");
        List<String> frame = frame();
        assertTrue(frame.stream().anyMatch(line -> line.matches("\\[draw] text 28 \\d+ #FFE0E0E0 \"steve\"")), "search field shows the query");
        // The channel chips (text 2 px below the chip's top) sit below the field, not over it.
        int fieldBottom = Integer.parseInt(frame.stream().filter(line -> line.startsWith("[draw] fill 24 ") && line.endsWith("#FF000000")).findFirst().orElseThrow().split(" ")[5]);
        assertTrue(textAt(frame, "Local")[1] - 2 >= fieldBottom, frame.toString());
        assertTrue(chatLines().contains("[g] Bob: ola steve [Bloquear]"));
        assertFalse(chatLines().contains("[g] Ann: hello [Bloquear]"));

        // Esc hides and clears the field, and the chat stays open.
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(class_408.class, client.field_1755);
        assertTrue(chatLines().contains("[g] Ann: hello [Bloquear]"));
        // Without the field, Esc closes the chat.
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755);

        // Enter also closes the chat, and that clears the query too.
        client.pressKey(GLFW.GLFW_KEY_T);
        pressCtrlF();
        client.typeChars("steve");
        client.pressKey(GLFW.GLFW_KEY_ENTER);
        assertNull(client.field_1755);
        assertTrue(chatLines().contains("[g] Ann: hello [Bloquear]"), out().toString());
    }

    @Test
    void clickingAChipSelectsTheChannelAndTypedTextIsRoutedOnce() {
        client.pressKey(GLFW.GLFW_KEY_T);
        List<String> chips = frame();
        assertTrue(chips.stream().anyMatch(line -> line.endsWith(" #FFF6C344 \"Local\"")), chips.toString());
        clickText(chips, "Local");
        // The compact HUD and the filter status follow the chip.
        assertTrue(frame().stream().anyMatch(line -> line.endsWith("\"Filtro: Local\"")));

        Out.clear();
        client.typeChars("ola malta");
        client.pressKey(GLFW.GLFW_KEY_ENTER);
        assertEquals(List.of("[server] command l ola malta"), serverLines());

        // Commands are sent as typed.
        Out.clear();
        say("/tell Bob oi");
        assertEquals(List.of("[server] command tell Bob oi"), serverLines());
    }

    private static void pressCtrlF() {
        client.holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        client.pressKey(GLFW.GLFW_KEY_F);
        client.holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        ticks(1);
    }

    private static List<String> serverLines() {
        return out().stream().filter(line -> line.startsWith("[server] ")).toList();
    }
}
