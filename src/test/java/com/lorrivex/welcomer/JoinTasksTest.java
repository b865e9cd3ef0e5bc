package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Tasks a join starts: skin update, first-join tutorial, Feather warning. The tutorial needs the game's first join. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JoinTasksTest extends GameHarness {
    private static final String FEATHER_WARNING = "[chat] [ZenusUtils] Feather Client: desativa Custom Chat e Subtitles para evitar conflitos com o chat e os balões.";

    @BeforeAll
    static void start() {
        // Feather's launcher puts its own folder on the native library path, one of the signals the mod looks for.
        System.setProperty("java.library.path", System.getProperty("java.library.path", "") + File.pathSeparator + "/opt/feather/natives");
        startGame("{}");
        join();
    }

    /** Opens the chat and clicks the chat text whose click event runs the command, then lets a tick pass. */
    private static void clickChat(String command) {
        client.pressKey(GLFW.GLFW_KEY_T);
        int from = out().size();
        client.field_1705.method_1743().printVisibleLines();
        List<String> printed = List.copyOf(out().subList(from, out().size()));
        int y = -1;
        for (String line : printed) {
            Matcher row = Pattern.compile("^\\[chatline] y=(\\d+) ").matcher(line);
            if (row.find()) {
                y = Integer.parseInt(row.group(1));
            }
            Matcher segment = Pattern.compile("x=(\\d+)\\.\\.\\d+ \".*\" click=run_command:" + Pattern.quote(command) + " hover=").matcher(line);
            if (segment.find()) {
                client.click(Integer.parseInt(segment.group(1)) + 1, y + 1, 0);
                ticks(1);
                return;
            }
        }
        fail("no chat button running " + command + ": " + printed);
    }

    @Test
    @Order(1)
    void firstJoinShowsTheTutorialSavedAsShownAndItsButtonsWork() throws IOException {
        ticks(1);
        assertTrue(out().stream().anyMatch(line -> line.startsWith("[chat] [ZenusUtils] Bem-vindo ao ZenusUtils")
                && line.endsWith("[Abrir Menu] [Ver Teclas] [Nao mostrar novamente]")), out().toString());
        assertTrue(Files.readString(gameDir.resolve("config/welcomer.json")).contains("\"firstJoinTutorialShown\": true"));

        clickChat("/zenusutils keys");
        assertTrue(out().contains("[chat] [ZenusUtils] Muda teclas em Options > Controls > ZenusUtils."), out().toString());
        clickChat("/zenusutils tutorial hide");
        assertTrue(out().contains("[chat] [ZenusUtils] Tutorial inicial ocultado."), out().toString());
        clickChat("/zenusutils");
        assertTrue(out().contains("[screen] ClothConfigScreen \"ZenusUtils — Configuração\""), out().toString());
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    @Order(2)
    void featherWarningShows80TicksAfterAJoinOncePerLaunch() {
        join();
        ticks(79);
        assertFalse(out().contains(FEATHER_WARNING), out().toString());
        ticks(1);
        assertTrue(out().contains(FEATHER_WARNING), out().toString());

        join();
        ticks(100);
        assertEquals(1, out().stream().filter(FEATHER_WARNING::equals).count(), out().toString());
    }

    @Test
    @Order(3)
    void skinUpdateIsSentOnceInSurvivalButNeverWhileAtTheHub() {
        join();
        game("Bem-vindo ao Survival!");
        ticks(40);
        assertEquals(1, out().stream().filter("[server] command skin update"::equals).count(), out().toString());

        join();
        client.field_1724.setPos(0.5, 65.0, 0.5);
        ticks(1);
        game("Bem-vindo ao Survival!");
        ticks(60);
        assertEquals(1, out().stream().filter("[server] command skin update"::equals).count(), out().toString());

        say("/zenusutils skinupdate");
        assertTrue(out().contains("[chat] [ZenusUtils] Pedido /skin update enviado."), out().toString());
        assertEquals(2, out().stream().filter("[server] command skin update"::equals).count(), out().toString());
    }
}
