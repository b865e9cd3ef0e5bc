/*
 * Opens the settings menu through /zenusutils and drives it by rendering frames and clicking drawn
 * text at the coordinates read from the output. One test checks that expanding a section and
 * toggling an entry reach both the live config and the file. The other scrolls within the
 * Notificações section to reach the HUD editor's button.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J32 the settings menu on the Cloth Config stand-in. */
class ConfigScreenTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{}");
        join();
        ticks(1);
    }

    @Test
    void menuFromChatEditsAreSavedToTheFileAndMadeLive() {
        say("/zenusutils");
        // Opening a section is saved at once.
        clickText("\u25b6 A\u00e7\u00f5es");
        // An expanded section is stored as its title and description joined by "::".
        assertTrue(config().menuExpandedSections.contains("A\u00e7\u00f5es::Modo de envio e botões do ZenusUtils."));
        assertTrue(savedConfig().contains("\"A\u00e7\u00f5es::Modo de envio"));

        clickValueOf("Mostrar botões de ação");
        clickText("Save");
        // Saving takes two clicks; only after the confirmation is the screen field expected to be
        // null and the change live.
        clickText("Confirm save");
        assertNull(client.field_1755);
        assertTrue(shown("[chat] [ZenusUtils] Config guardada."));
        assertFalse(config().actionButtonsEnabled);
        assertTrue(savedConfig().contains("\"actionButtonsEnabled\": false"));
    }

    @Test
    void hudEditorButtonOpensTheEditor() {
        say("/zenusutils");
        clickText("Notifica\u00e7\u00f5es");
        // Scrolls down at the menu's centre so the HUD section header, and then its Abrir button,
        // fall inside the frame that clickText renders.
        client.scroll(240, 150, -10);
        clickText("\u25b6 HUD");
        client.scroll(240, 150, -10);
        clickText("Abrir");
        ticks(1);
        assertInstanceOf(ChatNotificationHudEditorScreen.class, client.field_1755);
        client.field_1755.method_25419();
    }

    /** Clicks the first button drawn at the right of an entry's label, on its row. */
    private static void clickValueOf(String label) {
        List<String> frame = frame();
        int[] at = textAt(frame, label);
        // Picks text drawn 2 px below the label's y, which is the same row, and more than 150 px
        // to the right of the label's x.
        String[] button = frame.stream().filter(line -> line.startsWith("[draw] text ") && line.split(" ")[3].equals(Integer.toString(at[1] + 2))
            && Integer.parseInt(line.split(" ")[2]) > at[0] + 150).findFirst().orElseThrow().split(" ");
        client.click(Integer.parseInt(button[2]) + 2, at[1] + 4, 0);
    }
}
