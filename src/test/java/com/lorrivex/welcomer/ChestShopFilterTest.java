/*
 * Feeds a seven-line chest-shop info block through the game-message path and checks which lines
 * reach the chat HUD, read back from the "[chat] " output lines. The first run uses the
 * IMPORTANT_ONLY mode seeded at startup. The same test then switches the live config to HIDE and
 * replays the block, so the two checks must stay in that order.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.console.Out;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J21: the chest-shop filter hides shop info blocks in the chat HUD; blank lines pass. */
class ChestShopFilterTest extends GameHarness {
    /**
     * The empty fifth line is the blank line that both modes are expected to let through.
     */
    private static final List<String> SHOP_BLOCK = List.of(
            "+------------------------------+",
            "Informações da loja",
            "Proprietário: Bob",
            "Item: Diamante",
            "",
            "Estoque: 10",
            "Digite no chat, quantos você deseja comprar");

    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"autoReturnSurvivalEnabled\": false,"
                + " \"chestShopFilterEnabled\": true, \"chestShopFilterMode\": \"IMPORTANT_ONLY\"}");
        join();
        ticks(3);
    }

    /**
     * Strips the 7-character "[chat] " prefix. Only lines written since the last Out.clear()
     * count, and the harness clears output before each test.
     */
    private static List<String> addedLines() {
        return out().stream().filter(line -> line.startsWith("[chat] ")).map(line -> line.substring(7)).toList();
    }

    @Test
    void importantOnlyKeepsThePromptAndHideKeepsNothing() {
        SHOP_BLOCK.forEach(GameHarness::game);
        assertEquals(List.of("", "Digite no chat, quantos você deseja comprar"), addedLines(), out().toString());

        Out.clear();
        config().chestShopFilterMode = WelcomeButtonConfig.ChestShopFilterMode.HIDE;
        SHOP_BLOCK.forEach(GameHarness::game);
        assertEquals(List.of(""), addedLines(), out().toString());
    }
}
