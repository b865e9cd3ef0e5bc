/*
 * Checks three tasks a join starts: the first-join tutorial message and its buttons, a conflict
 * warning shown 80 ticks after a join when a launcher's native folder is on the library path, and
 * the skin update command sent in survival. The tests run in a fixed order for two reasons. The
 * tutorial appears only on the game's first join. Later tests add joins in the same launch, and
 * their output counts depend on the joins before them.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Tasks a join starts: skin update, first-join tutorial, Feather warning. The tutorial needs the game's first join. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JoinTasksTest extends GameHarness {
    /**
     * The exact chat line the warning test looks for and counts.
     */
    private static final String FEATHER_WARNING = "[chat] [ZenusUtils] Feather Client: desativa Custom Chat e Subtitles para evitar conflitos com o chat e os balões.";

    @BeforeAll
    static void start() {
        // Feather's launcher puts its own folder on the native library path, one of the signals the mod looks for.
        System.setProperty("java.library.path", System.getProperty("java.library.path", "") + File.pathSeparator + "/opt/feather/natives");
        startGame("{}");
        join();
    }

    @Test
    @Order(1)
    void firstJoinShowsTheTutorialSavedAsShownAndItsButtonsWork() {
        ticks(1);
        assertTrue(out().stream().anyMatch(line -> line.startsWith("[chat] [ZenusUtils] Bem-vindo ao ZenusUtils")
                && line.endsWith("[Abrir Menu] [Ver Teclas] [Nao mostrar novamente]")), out().toString());
        // After a single tick, the saved file already marks the tutorial as shown.
        assertTrue(savedConfig().contains("\"firstJoinTutorialShown\": true"));

        // Each button is matched by its run_command target followed by " hover=". This keeps the
        // bare "/zenusutils " target from also matching the longer commands.
        clickInChat("click=run_command:/zenusutils keys hover=");
        ticks(1);
        assertTrue(out().contains("[chat] [ZenusUtils] Muda teclas em Options > Controls > ZenusUtils."), out().toString());
        clickInChat("click=run_command:/zenusutils tutorial hide hover=");
        ticks(1);
        assertTrue(out().contains("[chat] [ZenusUtils] Tutorial inicial ocultado."), out().toString());
        clickInChat("click=run_command:/zenusutils hover=");
        ticks(1);
        assertTrue(out().contains("[screen] ClothConfigScreen \"ZenusUtils — Configuração\""), out().toString());
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    @Order(2)
    void featherWarningShows80TicksAfterAJoinOncePerLaunch() {
        join();
        // The warning is still absent at 79 ticks and appears on the 80th, which pins the delay
        // exactly.
        ticks(79);
        assertFalse(out().contains(FEATHER_WARNING), out().toString());
        ticks(1);
        assertTrue(out().contains(FEATHER_WARNING), out().toString());

        // A second join in the same launch waits well past 80 ticks, but the warning count stays
        // at one.
        join();
        ticks(100);
        assertEquals(1, out().stream().filter(FEATHER_WARNING::equals).count(), out().toString());
    }

    @Test
    @Order(3)
    void skinUpdateIsSentOnceInSurvivalButNeverWhileAtTheHub() {
        join();
        // The survival welcome line triggers the skin update, which goes out once within 40 ticks.
        game("Bem-vindo ao Survival!");
        ticks(40);
        assertEquals(1, out().stream().filter("[server] command skin update"::equals).count(), out().toString());

        join();
        // Standing at (0.5, 65, 0.5) counts as the hub, so the next welcome line sends no second
        // update even after 60 ticks.
        client.field_1724.setPos(0.5, 65.0, 0.5);
        ticks(1);
        game("Bem-vindo ao Survival!");
        ticks(60);
        assertEquals(1, out().stream().filter("[server] command skin update"::equals).count(), out().toString());

        // The manual command sends the update at once regardless of position, which takes the
        // count to two.
        say("/zenusutils skinupdate");
        assertTrue(out().contains("[chat] [ZenusUtils] Pedido /skin update enviado."), out().toString());
        assertEquals(2, out().stream().filter("[server] command skin update"::equals).count(), out().toString());
    }
}
