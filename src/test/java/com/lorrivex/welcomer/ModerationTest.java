/*
 * Exercises the ignore list, the chat block list, the [Bloquear] button added to player lines and
 * the [TP] button added to warp visit lines. All tests share one game started with the tutorial,
 * update checker and auto return turned off. Each test feeds server lines with game, runs commands
 * with say, and checks the printed chat, the chat history or the config.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J15-J18: ignore list, chat block list, the [Bloquear] button and the PW [TP] button. */
class ModerationTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"autoReturnSurvivalEnabled\": false}");
        join();
        ticks(3);
    }

    @Test
    void ignoredPlayerGetsNoJoinLineAndHisTellsAreHidden() {
        // Listing before anyone is ignored gives the empty-list message. The second ignore, in
        // lower case, is rejected as already present, so names are compared without case.
        say("/zenusutils ignored");
        say("/zenusutils ignore Ivo");
        say("/zenusutils ignore ivo");
        // While Ivo is ignored, both his join line and his tell must stay hidden.
        game("+ Ivo");
        game("Mensagem de Ivo: oi");
        say("/zenusutils ignored");
        assertTrue(out().contains("[chat] [ZenusUtils] Não há jogadores ignorados."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador ignorado: Ivo."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador já estava ignorado ou o nome é inválido."), out().toString());
        assertFalse(shown("Jogador entrou: Ivo") || shown("Mensagem de Ivo"), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Ignorados: Ivo [Remover]"), out().toString());

        // Clicking [Remover] removes Ivo, so the typed unignore that follows reports that he is
        // not on the list.
        clickInChat("click=run_command:/zenusutils unignore Ivo");
        say("/zenusutils unignore Ivo");
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador removido da lista de ignorados: Ivo."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador não está na lista de ignorados."), out().toString());
        assertFalse(config().isIgnoredPlayer("Ivo"));
    }

    @Test
    void blockedPlayerChatVanishesOldAndNewUntilUnblocked() {
        // This line arrives before the block. Blocking still removes it from the chat history, and
        // unblocking brings it back with its button.
        game("[g] [VIP] Bob: olá");
        say("/zenusutils blockchat Bob");
        game("[g] Bob: nova");
        // Blocking the same player twice gives the duplicate message instead of adding a second
        // entry.
        say("/zenusutils blockchat Bob");
        say("/zenusutils blockedchat");
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador bloqueado no chat: Bob."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador ja estava bloqueado ou o nome e invalido."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Bloqueados no chat: Bob [Desbloquear]"), out().toString());
        assertFalse(shown("[chat] [g] Bob: nova"), out().toString());
        assertTrue(chatLines().stream().noneMatch(line -> line.contains("Bob: olá")), chatLines().toString());

        say("/zenusutils unblockchat Bob");
        // The second unblock reports that Bob is not blocked, and the list then reports that it is
        // empty.
        say("/zenusutils unblockchat Bob");
        say("/zenusutils blockedchat");
        assertTrue(chatLines().contains("[g] [VIP] Bob: olá [Bloquear]"), chatLines().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador nao esta bloqueado no chat."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Nao ha jogadores bloqueados no chat."), out().toString());
    }

    @Test
    void playerChatLinesGetABlockButtonExceptOwnAndUnseparatedLines() {
        // Any line with a name followed by ": " gets the button, whatever tags come before the
        // name. The ".tester" line, treated as the player's own, gets none, and neither does the
        // line without ": ".
        game("[g] [VIP] Ana: olá");
        game("[Clan][Leader] Ana: clã");
        game("[l] .tester: meu");
        game("[g] Ana sem separador");
        assertTrue(out().contains("[chat] [g] [VIP] Ana: olá [Bloquear]"), out().toString());
        assertTrue(out().contains("[chat] [Clan][Leader] Ana: clã [Bloquear]"), out().toString());
        assertTrue(out().contains("[chat] [l] .tester: meu"), out().toString());
        assertTrue(out().contains("[chat] [g] Ana sem separador"), out().toString());

        // The button suggests the command rather than running it, so it only fills the chat field
        // with the blockchat command for Ana.
        clickInChat("click=suggest_command:/zenusutils blockchat Ana");
        assertEquals("/zenusutils blockchat Ana", chatField());
        client.method_1507(null);
    }

    @Test
    void pwVisitLineGetsATeleportButtonOnce() {
        // The second line already ends in [TP], so no second button may be added. The first line
        // gains a button whose click runs /pw go with the warp name.
        game("PWs » Ana visitou a pw minhabase!");
        game("PWs » Ana visitou a pw outra! [TP]");
        assertTrue(out().contains("[chat] PWs » Ana visitou a pw minhabase! [TP]"), out().toString());
        assertTrue(out().contains("[chat] PWs » Ana visitou a pw outra! [TP]"), out().toString());

        clickInChat("click=run_command:/pw go minhabase");
        assertTrue(out().contains("[server] command pw go minhabase"), out().toString());
        client.method_1507(null);
    }
}
