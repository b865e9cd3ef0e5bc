/*
 * Checks that the positions and scale the HUD editor saves are the ones the live HUD then draws
 * at. The first test opens the editor by command, drags the HUD and chat frames by their labels,
 * scrolls to rescale, and closes with Escape. The second test opens the editor from the settings
 * menu and confirms that the menu's own save keeps the dragged position. Both tests run in one
 * game, so the second one starts from the config the first one left.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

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
        int[] hud = textAt(frame(), "HUD");
        // The grab point is 3 px inside the frame's corner. Dropping it at (200,150) puts that
        // corner at (197,147), which is where the live HUD box is later filled.
        client.drag(hud[0] + 2 + 3, hud[1] + 15 + 3, 200, 150);
        // One notch up over the HUD frame leaves the scale at 90 percent, as checked after Escape
        // saves.
        client.scroll(200, 150, 1);
        int[] chat = textAt(frame(), "CHAT");
        client.drag(chat[0] + 2 + 3, chat[1] + 15 + 3, 100, 100);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755);
        assertEquals(90, config().chatChannelHudScalePercent);
        assertTrue(config().chatChannelSelectorCustomPosition);

        // The compact HUD box and the selector's first chip start where the drags left them.
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("[draw] fill 197 147 ")), out().toString());
        // T opens chat, where the channel selector is drawn. Its first chip starts at (97,97)
        // because of the drop at (100,100).
        client.pressKey(GLFW.GLFW_KEY_T);
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("[draw] fill 97 97 ")), out().toString());
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    void positionsFromTheEditorOpenedInTheMenuSurviveTheMenusSave() {
        say("/zenusutils");
        clickText("Notifica\u00e7\u00f5es");
        clickText("\u25b6 HUD");
        clickText("Abrir");
        // A tick lets the editor opened from the menu appear before its frame is read.
        ticks(1);
        int[] hud = textAt(frame(), "HUD");
        client.drag(hud[0] + 2 + 3, hud[1] + 15 + 3, 150, 100);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        // The menu's save must not write back the position it held before the editor ran. The fill
        // at (147,97) follows from the drop at (150,100).
        clickText("Save");
        clickText("Confirm save");
        assertNull(client.field_1755);
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("[draw] fill 147 97 ")), out().toString());
    }
}
