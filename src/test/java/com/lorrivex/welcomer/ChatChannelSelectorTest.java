/*
 * Checks ChatChannelSelector's rules by calling it directly on plain text built from a string,
 * rather than through the chat screen. One test checks line classification. Another walks the
 * filter decisions through successive config states written by saveConfig, each step changing only
 * the fields its lambda sets. The last sends lines for each clear target and checks the history
 * and the channel HUD's unread count.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_2561;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The channel selector's rules, through the mod's own classes (spec: chat-channel-selector.md). */
class ChatChannelSelectorTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialShown\": true}");
        join();
        ticks(1);
    }

    private static boolean shows(String line) {
        // Answers whether a line passes the current filter, using whatever config the last
        // saveConfig wrote.
        return ChatChannelSelector.shouldShowInActiveFilter(class_2561.method_43470(line));
    }

    private static boolean inHistory(String text) {
        return BoasVindasButtonClient.chatHistorySnapshot().stream().anyMatch(entry -> entry.message().getString().contains(text));
    }

    @Test
    void linesAreClassifiedIntoCategoryIds() {
        // Private, discord_global and server lines are classified in the clear-target test.
        Map.of(
                "[Clan][Lobos] Bob: oi", "clan",
                "[LF-Clans] Clan Lobos criado", "clans",
                "qualquer coisa", "unknown"
        ).forEach((line, id) -> assertEquals(id, ChatChannelSelector.classifyMessageChannelId(class_2561.method_43470(line)), line));
        assertTrue(ChatChannelSelector.isTellMessage("Mensagem de Bob: oi"));
        // The tell filter terms ("->") do not make a tell.
        assertFalse(ChatChannelSelector.isTellMessage("Bob -> Ana: oi"));
    }

    @Test
    void filterDecisionListFollowsItsOrderedRules() {
        saveConfig(c -> {
            c.selectedChatChannel = "global";
            c.selectedChatChannelFilterActive = true;
            c.selectedChatChannelStrictFilterActive = false;
        });
        assertTrue(shows("[Discord] Bob: oi"), "the channel's own categories");
        assertFalse(shows("Mensagem de Bob: oi"), "tells stay out of other channels by default");
        // "[global]" is a global filter term, but terms never pull in player lines of other channels.
        assertFalse(shows("[l] Ana: vem pro [global]"), "other player channels");
        assertTrue(shows("qualquer coisa"), "system lines with chatFilterShowSystemMessages");

        saveConfig(c -> {
            c.chatFilterShowPrivateInOtherFilters = true;
            c.chatFilterShowSystemMessages = false;
            // The category list is replaced by a single server definition, which the last
            // assertion of this step shows hides server notices.
            c.chatCategoryDefinitions = List.of("server|Server|false|true|false|false|true|200|true");
        });
        assertTrue(shows("Mensagem de Bob: oi"));
        assertFalse(shows("[mcMMO] Super Breaker ativado"), "no alwaysShow without system messages");
        assertTrue(shows("A Blood Moon começou"), "alwaysShow category");
        assertFalse(shows("Zenus | aviso"), "disabled category");

        saveConfig(c -> {
            c.selectedChatChannelStrictFilterActive = true;
            c.chatCategoryDefinitions = List.of();
            c.strictFilterJoinPlayerNames = List.of(".Bob");
        });
        // Strict mode hides the Blood Moon line that alwaysShow let through a step earlier.
        assertFalse(shows("A Blood Moon começou"), "strict ignores alwaysShow");
        assertTrue(shows("+ Bob"), "strict: priority join player");
        // Only the names in strictFilterJoinPlayerNames pass the strict filter's join lines.
        assertFalse(shows("+ Carl"));

        saveConfig(c -> c.selectedChatChannel = "clan");
        assertTrue(shows("[LF-Clans] Clan Lobos criado"), "channel filter term on a system line");
        // The clan view keeps its filter-term system line but hides the server notice.
        assertFalse(shows("Zenus | aviso"), "isolated clan view");

        saveConfig(c -> {
            c.selectedChatChannel = "tell";
            c.selectedChatChannelStrictFilterActive = false;
            c.chatFilterShowSystemMessagesInTell = true;
        });
        // The Tell view admits the server notice because chatFilterShowSystemMessagesInTell is on,
        // but it still hides a Global player line.
        assertTrue(shows("Zenus | aviso"), "isolated tell view with system lines");
        assertFalse(shows("[g] Bob: oi"));
    }

    /** The targets whose ids differ between ChatChannel and ChatCategory ("tell", "discord", "server"). */
    @Test
    void clearTargetsRemoveTheirLinesAndUnreadCounts() {
        saveConfig(c -> {
            c.selectedChatChannel = "global";
            c.selectedChatChannelFilterActive = true;
            c.selectedChatChannelStrictFilterActive = false;
            c.chatFilterShowPrivateInOtherFilters = false;
        });
        String[][] targets = {{"tell", "Mensagem para Bob: resposta"},
                {"discord", "[Discord] Carl: oi"}, {"server", "Zenus | Manutenção às 18h"}};
        game("linha de controlo");
        for (String[] target : targets) {
            game(target[1]);
            // The hidden tell counts as unread; the channel HUD shows the total.
            assertEquals(target[0].equals("tell"), frame().stream().anyMatch(line -> line.endsWith("\"Global (1)\"")), target[0]);

            say("/chatclear " + target[0]);
            assertFalse(inHistory(target[1]), target[0]);
            assertTrue(inHistory("linha de controlo"), target[0]);
            // Clearing removes that unread count, so each pass through the loop starts with no
            // count and tests the next target alone, while the control line stays in history.
            assertFalse(frame().stream().anyMatch(line -> line.contains("\"Global (")), target[0] + " unread count cleared");
        }
    }
}
