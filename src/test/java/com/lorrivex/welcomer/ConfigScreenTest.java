package com.lorrivex.welcomer;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.console.Out;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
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
    void menuFromChatEditsAreSavedToTheFileAndMadeLive() throws IOException {
        say("/zenusutils");
        assertInstanceOf(ClothConfigScreen.class, client.field_1755);

        // Opening a section is saved at once.
        clickText("\u25b6 A\u00e7\u00f5es");
        assertTrue(config().menuExpandedSections.contains("A\u00e7\u00f5es::Modo de envio e botões do ZenusUtils."));
        assertTrue(Files.readString(gameDir.resolve("config/welcomer.json")).contains("\"A\u00e7\u00f5es::Modo de envio"));

        clickValueOf("Mostrar botões de ação");
        // The sound preset entry cycles on a click and plays the new preset.
        clickText("Notifica\u00e7\u00f5es");
        clickText("\u25b6 Sons");
        Out.clear();
        clickValueOf("Som de boas-vindas");
        assertTrue(shown("[sound] minecraft:ui.toast.challenge_complete"), out().toString());

        clickText("Save");
        clickText("Confirm save");
        assertEquals(null, client.field_1755);
        assertTrue(shown("[chat] [ZenusUtils] Config guardada."));
        assertFalse(config().actionButtonsEnabled);
        assertEquals("minecraft:ui.toast.challenge_complete", config().newPlayerNotificationSoundId);
        assertTrue(Files.readString(gameDir.resolve("config/welcomer.json")).contains("\"actionButtonsEnabled\": false"));
    }

    @Test
    void hudEditorButtonOpensTheEditor() {
        say("/zenusutils");
        clickText("Notifica\u00e7\u00f5es");
        // To the end of the list, in case the other test left "Sons" open.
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
        String[] button = frame.stream().filter(line -> line.startsWith("[draw] text ") && line.split(" ")[3].equals(Integer.toString(at[1] + 2))
            && Integer.parseInt(line.split(" ")[2]) > at[0] + 150).findFirst().orElseThrow().split(" ");
        client.click(Integer.parseInt(button[2]) + 2, at[1] + 4, 0);
    }
}
