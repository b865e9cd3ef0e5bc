package com.lorrivex.welcomer;

import net.minecraft.class_2561;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.console.Out;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The channel selector's rules, through the mod's own classes (spec: /work/shared/chat-channel-selector.md). */
class ChatChannelSelectorTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialShown\": true}");
        join();
        ticks(1);
    }

    /** Saves a changed copy as the live config, as the menu's save does; the selector follows the new instance. */
    private static void configure(Consumer<WelcomeButtonConfig> change) {
        WelcomeButtonConfig copy = config().normalized();
        change.accept(copy);
        BoasVindasButtonClient.saveConfigSilently(copy);
        ticks(1);
    }

    private static boolean shows(String line) {
        return ChatChannelSelector.shouldShowInActiveFilter(class_2561.method_43470(line));
    }

    private static boolean inHistory(String text) {
        return BoasVindasButtonClient.chatHistorySnapshot().stream().anyMatch(entry -> entry.message().getString().contains(text));
    }

    @Test
    void linesAreClassifiedIntoCategoryIds() {
        Map.of(
                "Mensagem de Bob: oi", "private",
                "[Clan][Lobos] Bob: oi", "clan",
                "[LF-Clans] Clan Lobos criado", "clans",
                "[g] Bob: oi", "global",
                "[Discord] Bob: oi", "discord_global",
                "[l] Bob: oi", "local",
                "Zenus | Manutenção às 18h", "server",
                "qualquer coisa", "unknown"
        ).forEach((line, id) -> assertEquals(id, ChatChannelSelector.classifyMessageChannelId(class_2561.method_43470(line)), line));
        assertTrue(ChatChannelSelector.isTellMessage("Mensagem de Bob: oi"));
        // The tell filter terms ("->") do not make a tell.
        assertFalse(ChatChannelSelector.isTellMessage("Bob -> Ana: oi"));
    }

    @Test
    void filterDecisionListFollowsItsOrderedRules() {
        configure(c -> {
            c.selectedChatChannel = "global";
            c.selectedChatChannelFilterActive = true;
            c.selectedChatChannelStrictFilterActive = false;
        });
        assertTrue(shows("[Discord] Bob: oi"), "the channel's own categories");
        assertFalse(shows("Mensagem de Bob: oi"), "tells stay out of other channels by default");
        // "[global]" is a global filter term, but terms never pull in player lines of other channels.
        assertFalse(shows("[l] Ana: vem pro [global]"), "other player channels");
        assertTrue(shows("qualquer coisa"), "system lines with chatFilterShowSystemMessages");

        configure(c -> {
            c.chatFilterShowPrivateInOtherFilters = true;
            c.chatFilterShowSystemMessages = false;
            c.chatCategoryDefinitions = List.of("server|Server|false|true|false|false|true|200|true");
        });
        assertTrue(shows("Mensagem de Bob: oi"));
        assertFalse(shows("[mcMMO] Super Breaker ativado"), "no alwaysShow without system messages");
        assertTrue(shows("A Blood Moon começou"), "alwaysShow category");
        assertFalse(shows("Zenus | aviso"), "disabled category");

        configure(c -> {
            c.selectedChatChannelStrictFilterActive = true;
            c.chatCategoryDefinitions = List.of();
            c.strictFilterJoinPlayerNames = List.of(".Bob");
        });
        assertTrue(shows("Zenus | aviso"), "strict: server notices toggle");
        assertFalse(shows("A Blood Moon começou"), "strict ignores alwaysShow");
        assertTrue(shows("+ Bob"), "strict: priority join player");
        assertFalse(shows("+ Carl"));

        configure(c -> c.selectedChatChannel = "clan");
        assertTrue(shows("[LF-Clans] Clan Lobos criado"), "channel filter term on a system line");
        assertFalse(shows("Zenus | aviso"), "isolated clan view");

        configure(c -> {
            c.selectedChatChannel = "tell";
            c.selectedChatChannelStrictFilterActive = false;
            c.chatFilterShowSystemMessagesInTell = true;
        });
        assertTrue(shows("Zenus | aviso"), "isolated tell view with system lines");
        assertFalse(shows("[g] Bob: oi"));

        configure(c -> c.selectedChatChannelFilterActive = false);
        assertTrue(shows("[g] Bob: oi"), "no filter shows everything");
    }

    @Test
    void typedTextGoesThroughTheSelectedChannelCommand() {
        configure(c -> c.selectedChatChannel = "local");
        say("oi");
        assertTrue(out().contains("[server] command l oi"), out().toString());

        configure(c -> c.chatChannelRoutingEnabled = false);
        say("oi");
        assertTrue(out().contains("[server] chat oi"), out().toString());
        configure(c -> c.chatChannelRoutingEnabled = true);
    }

    @Test
    void everyClearTargetRemovesItsLinesAndUnreadCounts() {
        configure(c -> {
            c.selectedChatChannel = "global";
            c.selectedChatChannelFilterActive = true;
            c.selectedChatChannelStrictFilterActive = false;
            c.chatFilterShowPrivateInOtherFilters = false;
        });
        String[][] targets = {
                {"global", "[g] Bob: oi global"}, {"local", "[l] Ana: oi local"}, {"clan", "[Clan][Lobos] Zed: oi clan"},
                {"private", "Mensagem de Bob: segredo"}, {"tell", "Mensagem para Bob: resposta"}, {"discord", "[Discord] Carl: oi"},
                {"server", "Zenus | Manutenção às 18h"}, {"event", "Eventos | Paintball já"}, {"bloodmoon", "A Blood Moon começou"},
                {"rewards", "Recompensas | Recebeste 100 moedas"}, {"restart", "Reinício diário | O servidor vai reiniciar em 10 minutos"},
                {"mcmmo", "[mcMMO] Super Breaker ativado"}, {"auction", "Leilão | Diamante por 100"}, {"pw", "PWs » Lista"},
                {"claims", "Terreno | Protegido"}, {"shop", "A loja abriu"}, {"storage", "LF-AdvancedStorage | Guardado"},
                {"treasures", "[Treasures] Achado"}, {"pvp", "PvP ativado na arena"}, {"pinhata", "[Pinhata] Apareceu"},
                {"chatgames", "Chat Games | Bob venceu"}, {"caixas", "Caixas | Bob abriu"}, {"clans", "[LF-Clans] Clan criado"},
                {"announcements", "[Anuncio] Nova temporada"}, {"teleport", "Pedido de teleporte de Bob"},
                {"welcome", "Alguns comandos úteis para começar: /ajudas"}, {"joins", "+ Steve"}
        };
        game("linha de controlo");
        for (String[] target : targets) {
            game(target[1]);
            assertTrue(inHistory(target[1]), target[1]);
            // Hidden player lines count as unread; the channel HUD shows the total.
            boolean counted = Set.of("local", "clan", "private", "tell").contains(target[0]);
            Out.clear();
            client.render();
            assertEquals(counted, shown("\"Global (1)\""), target[0] + " unread count");

            say("/chatclear " + target[0]);
            assertFalse(inHistory(target[1]), target[0]);
            assertTrue(inHistory("linha de controlo"), target[0]);
            Out.clear();
            client.render();
            assertFalse(shown("\"Global ("), target[0] + " unread count cleared");
        }
    }
}
