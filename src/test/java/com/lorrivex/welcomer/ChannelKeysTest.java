/*
 * Tests the chat channel filter the way a player drives it: /chatclear, /zenusutils readall, the
 * mod's key bindings, and raw Ctrl, T, F and Alt presses. All tests share one connection, so each
 * first writes its filter state with filterState. Results are read from the chat lines on screen,
 * from a fresh render for the unread marker, and from the saved config.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J22-J27: /chatclear, /chatread and the channel keys, the way a player uses them. */
class ChannelKeysTest extends GameHarness {
    private static Set<String> startFilter;

    @BeforeAll
    static void start() {
        // The saved filter state: Local, filter on.
        startGame("{\"firstJoinTutorialShown\": true, \"autoReturnSurvivalEnabled\": false, \"selectedChatChannel\": \"local\", \"selectedChatChannelFilterActive\": true}");
        // Read right after startGame and before join, so it holds the filter the saved config
        // restored.
        startFilter = ChatChannelSelector.categoryIdsForCurrentFilter();
        join();
        ticks(1);
    }

    /** Puts the filter state in the config file, as a restart would find it. */
    private static void filterState(String channel, boolean filter) {
        saveConfig(copy -> {
            copy.selectedChatChannel = channel;
            copy.selectedChatChannelFilterActive = filter;
            // Strict filter off and tell isolation on are reset every time, since keys in earlier
            // tests toggle them.
            copy.selectedChatChannelStrictFilterActive = false;
            copy.tellIsolationEnabled = true;
        });
    }

    /** True when a chat line on screen contains the text. */
    private static boolean visible(String text) {
        return chatLines().stream().anyMatch(line -> line.contains(text));
    }

    private static boolean unreadShown() {
        int from = out().size();
        client.render();
        // Only lines drawn by this render are searched, starting from the size out() had before
        // it.
        return out().subList(from, out().size()).stream().anyMatch(line -> line.contains(" por ler\""));
    }

    @Test
    void chatclearChatreadAndReadall() {
        filterState("global", true);
        game("[g] Bob: g1");
        game("[l] Ana: l1");
        say("/chatclear");
        assertTrue(shown("[chat] [ZenusUtils] Filtro atual limpo."), out().toString());
        assertFalse(visible("Bob: g1"));
        // /chatclear empties only the current Global view; the Local line hidden by the filter
        // still counts as unread.
        assertTrue(unreadShown(), "the hidden local line is still unread");

        say("/zenusutils readall");
        assertTrue(shown("[ZenusUtils] Mensagens marcadas como lidas."), out().toString());
        assertFalse(unreadShown());

        say("/chatclear all");
        assertTrue(shown("[chat] [ZenusUtils] Histórico do chat limpo."), out().toString());
        assertEquals(1, BoasVindasButtonClient.chatHistorySnapshot().size());
        say("/chatclear foo");
        // A target the command does not know is rejected by its argument parsing.
        assertTrue(shown("[error] Incorrect argument for command"), out().toString());
    }

    @Test
    void chatclearTargetAlsoClearsItsLinesWithTheFilterOff() {
        filterState("global", false);
        game("[g] Bob: global A");
        game("[l] Ana: local A");
        say("/chatclear global");
        assertFalse(visible("Bob: global A"));
        // Even with the filter off, the target's lines go and other channels' lines stay.
        assertTrue(visible("Ana: local A"));
    }

    @Test
    void filterKeyTogglesTheFilterAndItsStateIsSavedOnDisconnect() {
        assertEquals(Set.of("local"), startFilter, "filter state restored at start");
        filterState("global", true);
        game("[l] Ana: escondida");
        assertFalse(visible("Ana: escondida"));

        key("key.welcomer.toggle_filter");
        assertTrue(visible("Ana: escondida"));
        client.disconnect(false);
        // disconnect(false) writes the toggled state, and the rejoin reads it back.
        assertTrue(savedConfig().contains("\"selectedChatChannelFilterActive\": false"));
        join();
        assertFalse(ChatChannelSelector.isSelectedChannelFilterActive());
    }

    @Test
    void ctrlTapInChatTogglesTheFilterButCtrlFOnlyOpensTheSearch() {
        filterState("global", true);
        game("[l] Ana: ctrl");
        client.pressKey(GLFW.GLFW_KEY_T);
        client.holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        // T opens chat first; a Ctrl press and release with nothing in between is the tap that
        // toggles.
        client.holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        ticks(1);
        assertTrue(visible("Ana: ctrl"), "Ctrl tap turns the filter off");

        client.holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        client.pressKey(GLFW.GLFW_KEY_F);
        client.holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        ticks(1);
        assertTrue(visible("Ana: ctrl"), "Ctrl+F leaves the filter alone");
        client.method_1507(null);
    }

    @Test
    void nextChannelKeyWrapsAround() {
        filterState("tell", true);
        key("key.welcomer.next_channel");
        // Tell is the last channel, so the next one wraps to Local.
        assertEquals("local", config().selectedChatChannel);
    }

    @Test
    void tellIsolationKeyLetsSystemLinesIntoTheTellView() {
        filterState("tell", true);
        game("Zenus | aviso isolado");
        // With tell isolation on, the Tell view hides even a server notice.
        assertFalse(visible("aviso isolado"));

        key("key.welcomer.toggle_tell_isolation");
        assertTrue(shown("[chat] [ZenusUtils] Tells isolados desativados."), out().toString());
        assertTrue(visible("aviso isolado"));
        assertTrue(savedConfig().contains("\"tellIsolationEnabled\": false"));
    }

    @Test
    void quickFilterKeyTurnsTheStrictFilterAndTheChannelFilterOn() {
        filterState("global", false);
        game("[l] Ana: rapida");
        game("linha desconhecida");
        game("Zenus | aviso rapido");
        assertTrue(visible("Ana: rapida"));

        key("key.welcomer.toggle_quick_filter");
        assertFalse(visible("Ana: rapida"));
        // The key turns on strict filtering and the channel filter together.
        assertFalse(visible("linha desconhecida"), "unknown lines are off in the strict filter");
        assertTrue(visible("aviso rapido"), "server notices stay");

        key("key.welcomer.toggle_quick_filter");
        assertTrue(visible("linha desconhecida"));
        // The second press turns strict filtering off only; the channel filter it switched on
        // remains.
        assertFalse(visible("Ana: rapida"), "the channel filter stays on");
    }

    @Test
    void quickFilterKeepsBothJoinLinesOfAPriorityPlayer() {
        filterState("global", false);
        // Naming Steve keeps both his raw join line and the mod's own join line under the strict
        // filter.
        saveConfig(copy -> copy.strictFilterJoinPlayerNames = List.of("Steve"));
        key("key.welcomer.toggle_quick_filter");
        game("+ Steve");
        assertTrue(visible("+ Steve"));
        assertTrue(visible("Jogador entrou: Steve."), "the mod's own join line");
        key("key.welcomer.toggle_quick_filter");
    }

    @Test
    void holdingShowAllKeyShowsEveryChannelUntilReleased() {
        filterState("global", true);
        game("[l] Ana: segurar");
        client.holdKey(GLFW.GLFW_KEY_LEFT_ALT, true);
        ticks(1);
        assertTrue(visible("Ana: segurar"));
        client.holdKey(GLFW.GLFW_KEY_LEFT_ALT, false);
        ticks(1);
        // Holding left Alt shows every channel only while held; releasing hides the Local line
        // again.
        assertFalse(visible("Ana: segurar"));
    }
}
