package com.lorrivex.welcomer;

import net.minecraft.class_303;
import net.minecraft.class_338;
import net.minecraft.class_408;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** J15-J18: ignore list, chat block list, the [Bloquear] button and the PW [TP] button. */
class ModerationTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"autoReturnSurvivalEnabled\": false}");
        join();
        ticks(3);
    }

    /** The texts of the chat lines the HUD keeps on display (the list the mod filters). */
    @SuppressWarnings("unchecked")
    private static List<String> displayed() throws ReflectiveOperationException {
        Field field = class_338.class.getDeclaredField("field_2061");
        field.setAccessible(true);
        return ((List<class_303>) field.get(client.field_1705.method_1743())).stream().map(line -> line.comp_893().getString()).toList();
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
    void ignoredPlayerGetsNoJoinLineAndHisTellsAreHidden() {
        say("/zenusutils ignored");
        say("/zenusutils ignore Ivo");
        say("/zenusutils ignore ivo");
        game("+ Ivo");
        game("Mensagem de Ivo: oi");
        say("/zenusutils ignored");
        assertTrue(out().contains("[chat] [ZenusUtils] Não há jogadores ignorados."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador ignorado: Ivo."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador já estava ignorado ou o nome é inválido."), out().toString());
        assertFalse(shown("Jogador entrou: Ivo") || shown("Mensagem de Ivo"), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Ignorados: Ivo [Remover]"), out().toString());

        clickInChat("click=run_command:/zenusutils unignore Ivo");
        say("/zenusutils unignore Ivo");
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador removido da lista de ignorados: Ivo."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador não está na lista de ignorados."), out().toString());
        assertFalse(config().isIgnoredPlayer("Ivo"));
    }

    @Test
    void blockedPlayerChatVanishesOldAndNewUntilUnblocked() throws ReflectiveOperationException {
        game("[g] [VIP] Bob: olá");
        say("/zenusutils blockchat Bob");
        game("[g] Bob: nova");
        say("/zenusutils blockchat Bob");
        say("/zenusutils blockedchat");
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador bloqueado no chat: Bob."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador ja estava bloqueado ou o nome e invalido."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Bloqueados no chat: Bob [Desbloquear]"), out().toString());
        assertFalse(shown("[chat] [g] Bob: nova"), out().toString());
        assertTrue(displayed().stream().noneMatch(line -> line.contains("Bob: olá")), displayed().toString());

        say("/zenusutils unblockchat Bob");
        say("/zenusutils unblockchat Bob");
        say("/zenusutils blockedchat");
        assertTrue(displayed().contains("[g] [VIP] Bob: olá [Bloquear]"), displayed().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse jogador nao esta bloqueado no chat."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Nao ha jogadores bloqueados no chat."), out().toString());
    }

    @Test
    void playerChatLinesGetABlockButtonExceptOwnAndUnseparatedLines() {
        game("[g] [VIP] Ana: olá");
        game("[Clan][Leader] Ana: clã");
        game("[g] [VIP] Tester: meu");
        game("[l] .tester » meu também");
        game("[g] Ana sem separador");
        assertTrue(out().contains("[chat] [g] [VIP] Ana: olá [Bloquear]"), out().toString());
        assertTrue(out().contains("[chat] [Clan][Leader] Ana: clã [Bloquear]"), out().toString());
        assertTrue(out().contains("[chat] [g] [VIP] Tester: meu"), out().toString());
        assertTrue(out().contains("[chat] [l] .tester » meu também"), out().toString());
        assertTrue(out().contains("[chat] [g] Ana sem separador"), out().toString());

        clickInChat("click=suggest_command:/zenusutils blockchat Ana");
        assertEquals("/zenusutils blockchat Ana", ((class_408) client.field_1755).getChatField().method_1882());
        client.pressKey(GLFW.GLFW_KEY_ENTER);
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador bloqueado no chat: Ana."), out().toString());
        say("/zenusutils unblockchat Ana");
    }

    @Test
    void pwVisitLineGetsATeleportButtonOnce() {
        game("PWs » Ana visitou a pw minhabase!");
        game("PWs » Ana visitou a pw outra! [TP]");
        assertTrue(out().contains("[chat] PWs » Ana visitou a pw minhabase! [TP]"), out().toString());
        assertTrue(out().contains("[chat] PWs » Ana visitou a pw outra! [TP]"), out().toString());

        clickInChat("click=run_command:/pw go minhabase");
        assertTrue(out().contains("[server] command pw go minhabase"), out().toString());
        client.method_1507(null);
    }
}
