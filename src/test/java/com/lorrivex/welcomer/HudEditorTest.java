package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.console.Out;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J34 the HUD editor: what it saves is where the live HUD draws. */
class HudEditorTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{}");
        join();
        ticks(1);
    }

    @Test
    void draggedAndScaledTargetsAreSavedOnEscAndDrawnThereLive() {
        say("/zenusutils hud");
        assertInstanceOf(ChatNotificationHudEditorScreen.class, client.field_1755);
        // Each frame label is drawn 2 px left of and 15 px above its target.
        int[] hud = labelAt("HUD");
        client.drag(hud[0] + 2 + 3, hud[1] + 15 + 3, 200, 150);
        client.scroll(200, 150, 1);
        int[] chat = labelAt("CHAT");
        client.drag(chat[0] + 2 + 3, chat[1] + 15 + 3, 100, 100);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755);
        assertEquals(90, config().chatChannelHudScalePercent);
        assertTrue(config().chatChannelSelectorCustomPosition);

        // The compact HUD box and the selector's first chip start where the drags left them.
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("[draw] fill 197 147 ")), out().toString());
        client.pressKey(GLFW.GLFW_KEY_T);
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("[draw] fill 97 97 ")), out().toString());
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    private static List<String> frame() {
        Out.clear();
        client.render();
        return List.copyOf(out());
    }

    private static int[] labelAt(String label) {
        String[] parts = frame().stream().filter(line -> line.startsWith("[draw] text ") && line.endsWith(" \"" + label + "\"")).findFirst().orElseThrow().split(" ");
        return new int[]{Integer.parseInt(parts[2]), Integer.parseInt(parts[3])};
    }
}
