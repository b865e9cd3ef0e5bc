/*
 * Feeds mcMMO milestone and site purchase lines through the game-message path and checks the
 * reposted lines with [GG] and [GGS] buttons. It then runs the gg commands and reads what went to
 * the server. A milestone replaces its original line, while a site purchase keeps the original
 * next to the added line.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J12-J14: mcMMO milestones, site purchases and the GG commands. */
class GgTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false}");
        join();
        ticks(3);
    }

    @Test
    void mcmmoMilestoneIsRepostedWithGgButtons() {
        game("mcMMO | Steve chegou no nível de Mineração 250");
        assertTrue(out().contains("[chat] mcMMO | Steve chegou no nível de Mineração 250 [GG] [GGS]"), out().toString());
        assertFalse(out().contains("[chat] mcMMO | Steve chegou no nível de Mineração 250"), out().toString());

        // The [GG] button only suggests the ggmsg command, with index 0 and the player's name,
        // into the chat field; nothing is sent.
        clickInChat("\"[GG]\" click=suggest_command:/zenusutils ggmsg 0 Steve ");
        assertEquals("/zenusutils ggmsg 0 Steve", chatField());
        client.method_1507(null);
    }

    @Test
    void milestoneBelowTheMinimumLevelStaysAsItCame() {
        // saveConfig makes a changed copy live. The finally block puts the minimum back to 0 so
        // later tests still get buttons at any level.
        saveConfig(config -> config.mcmmoGgMinimumLevel = 100);
        try {
            game("mcMMO | Steve chegou no nível de Mineração 50");
            assertTrue(out().contains("[chat] mcMMO | Steve chegou no nível de Mineração 50"), out().toString());
        } finally {
            saveConfig(config -> config.mcmmoGgMinimumLevel = 0);
        }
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
        // Index 9 is expected to send "gg", the same text as the bare gg command, while ggs sends
        // "ggs". All three go out through the g global chat command.
        say("/zenusutils ggmsg 9 Alex");
        assertEquals(List.of("[server] command g gg", "[server] command g ggs", "[server] command g gg"),
                out().stream().filter(line -> line.startsWith("[server] command g ")).toList());
    }
}
