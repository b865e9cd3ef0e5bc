package com.lorrivex.welcomer;

import net.minecraft.class_408;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** J12-J14: mcMMO milestones, site purchases and the GG commands. */
class GgTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false}");
        join();
        ticks(3);
    }

    /** Opens the chat and clicks the on-screen segment whose description contains the text. */
    private static void clickInChat(String text) {
        client.pressKey(GLFW.GLFW_KEY_T);
        int from = out().size();
        client.field_1705.method_1743().printVisibleLines();
        List<String> lines = List.copyOf(out().subList(from, out().size()));
        int y = -1;
        for (String line : lines) {
            Matcher top = Pattern.compile("^\\[chatline] y=(\\d+) ").matcher(line);
            Matcher segment = Pattern.compile("x=(\\d+)\\.\\.").matcher(line);
            if (top.find()) {
                y = Integer.parseInt(top.group(1));
            } else if (line.contains(text) && segment.find()) {
                client.click(Integer.parseInt(segment.group(1)) + 1, y + 1, 0);
                return;
            }
        }
        fail(text + " is not on screen: " + lines);
    }

    @Test
    void mcmmoMilestoneIsRepostedWithGgButtonsThatSendTheGg() {
        game("mcMMO | Steve chegou no nível de Mineração 250");
        assertTrue(out().contains("[chat] mcMMO | Steve chegou no nível de Mineração 250 [GG] [GGS]"), out().toString());
        assertFalse(out().contains("[chat] mcMMO | Steve chegou no nível de Mineração 250"), out().toString());

        clickInChat("\"[GG]\" click=suggest_command:/zenusutils ggmsg 0 Steve ");
        assertEquals("/zenusutils ggmsg 0 Steve", ((class_408) client.field_1755).getChatField().method_1882());
        client.pressKey(GLFW.GLFW_KEY_ENTER);
        assertTrue(out().contains("[server] command g gg"), out().toString());
    }

    @Test
    void sitePurchaseAddsAGgLineAndKeepsTheOriginal() {
        game("SITE | O jogador Alex adquiriu VIP Ouro!");
        assertTrue(out().contains("[chat] [SITE] Compra no SITE: Alex adquiriu VIP Ouro. [GG] [GGS]"), out().toString());
        assertTrue(out().contains("[chat] SITE | O jogador Alex adquiriu VIP Ouro!"), out().toString());
    }

    @Test
    void ggCommandsSendTheListEntryThroughTheGlobalChat() {
        say("/zenusutils gg");
        say("/zenusutils ggs Alex");
        say("/zenusutils ggmsg 9 Alex");
        assertEquals(List.of("[server] command g gg", "[server] command g ggs", "[server] command g gg"),
                out().stream().filter(line -> line.startsWith("[server] command g ")).toList());
    }
}
