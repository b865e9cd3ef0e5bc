/*
 * Opens the talk balloon style screen from the settings menu, picks the cat style and sets its
 * scale with the slider. It then checks that Concluído returns to the config screen and that the
 * saved file holds the cat style and a scale of 150.
 */
package com.lorrivex.welcomer;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J35 the balloon style screen, opened from the settings menu. */
class StyleScreenTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{}");
        join();
        ticks(1);
    }

    @Test
    void choosingAStyleAndItsScaleIsSavedByConcluido() {
        say("/zenusutils");
        clickText("Talk Balloons");
        clickText("\u25b6 Apar\u00eancia e dura\u00e7\u00e3o");
        clickText("Cl\u00e1ssicos \u203a Dourado e preto");
        assertInstanceOf(TalkBalloonStyleScreen.class, client.field_1755);
        // The check mark shows the style already selected when the screen opens.
        assertTrue(frame().contains("[draw] text 245 87 #FFFFFFFF \"\u2713 Dourado e preto\""), out().toString());

        clickText("Animais");
        clickText("Gato");
        List<String> frame = frame();
        assertTrue(frame.stream().anyMatch(line -> line.endsWith("\"\u2713 Gato\"")), frame.toString());
        // Split on spaces, the slider label's line gives its y at index 3, after "[draw]", "text"
        // and x. 4 px lower lands on the slider itself.
        String[] slider = frame.stream().filter(line -> line.contains(" \"Tamanho de Gato: ")).findFirst().orElseThrow().split(" ");
        int sliderY = Integer.parseInt(slider[3]) + 4;
        // Dragging from x 240 to 470 moves the slider to the value that the later label shows as
        // 150%.
        client.drag(240, sliderY, 470, sliderY);

        // Nothing in Exclusivos may be used by this player: an empty grid, then the slider (dragged to 150 %).
        clickText("Exclusivos");
        frame = frame().stream().filter(line -> line.startsWith("[draw] text ")).toList();
        // The first text drawn after the category title is the slider label, which proves that no
        // style was drawn in the Exclusivos grid.
        int category = frame.indexOf(frame.stream().filter(line -> line.endsWith("\"\u25cf Exclusivos\"")).findFirst().orElseThrow());
        assertTrue(frame.get(category + 1).contains("\"Tamanho de Gato: 150%\""), frame.toString());

        clickText("Conclu\u00eddo");
        assertInstanceOf(ClothConfigScreen.class, client.field_1755);
        assertEquals(TalkBalloonStyle.CAT, config().talkBalloonsStyle);
        String file = savedConfig();
        // The style is saved by its enum name, and its scale under the key "cat".
        assertTrue(file.contains("\"talkBalloonsStyle\": \"CAT\"") && file.contains("\"cat\": 150"), file);
    }
}
