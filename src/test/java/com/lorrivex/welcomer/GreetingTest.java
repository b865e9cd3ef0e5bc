/*
 * Covers the welcome and join greetings. Incoming welcome and join lines gain a notice with
 * buttons while the original line stays, and the buttons suggest /zenusutils commands. Those
 * commands either fill the chat field or send a greeting through the global chat. All tests share
 * one game started without the tutorial or update check, so each uses its own player name to keep
 * one test's greeting memory out of another.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J7-J11: welcome and join greetings, their preview, suggest and send commands. */
class GreetingTest extends GameHarness {
    /**
     * %s takes the new player's name; the rest is the exact welcome text the mod has to recognise.
     */
    private static final String WELCOME = "Bem-vind@, [Membro]%s! Estamos felizes que você chegou. Alguns comandos úteis para começar: /ajudas /rtp Divirta-se e aproveite sua aventura!";

    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false}");
        join();
        ticks(3);
    }

    /**
     * The regex must match the whole output line after the "[server] command " prefix.
     */
    private static boolean sentCommand(String regex) {
        return out().stream().anyMatch(line -> line.matches("\\[server] command " + regex));
    }

    @Test
    void welcomeLineGetsButtonsAndItsButtonFillsTheGreeting() {
        game(WELCOME.formatted("Steve"));
        assertTrue(out().contains("[chat] Novo jogador detetado: Steve. Clique no botão para enviar as boas-vindas. [Enviar boas-vindas] [Ignorar]"), out().toString());
        assertTrue(out().contains("[chat] " + WELCOME.formatted("Steve")), out().toString());

        clickInChat("\"[Enviar boas-vindas]\" click=suggest_command:/zenusutils suggest Steve ");
        assertEquals("/zenusutils suggest Steve", chatField());
        // Pressing Enter on the suggested command runs it. After one tick the field must hold a /g
        // greeting that names Steve.
        client.pressKey(GLFW.GLFW_KEY_ENTER);
        ticks(1);
        assertTrue(chatField().matches("/g .*Steve.*"), chatField());
        client.method_1507(null);
    }

    @Test
    void aConfigSaveKeepsTheRepeatMemoryOfAWelcome() {
        game(WELCOME.formatted("Fred"));
        // The ignore command changes the config between two welcomes for Fred. The notice must
        // still appear only once, so the repeat memory has to survive that change.
        say("/zenusutils ignore Zed_99");
        game(WELCOME.formatted("Fred"));
        assertEquals(1, out().stream().filter(line -> line.startsWith("[chat] Novo jogador detetado: Fred.")).count(), out().toString());
    }

    @Test
    void joinLineGetsTheGreetButtonAndKeepsTheOriginal() {
        game("+ [VIP Head] Bob");
        assertTrue(out().contains("[chat] Jogador entrou: Bob. [Cumprimentar] [Ignorar]"), out().toString());
        assertTrue(out().contains("[chat] + [VIP Head] Bob"), out().toString());
        client.pressKey(GLFW.GLFW_KEY_T);
        client.field_1705.method_1743().printVisibleLines();
        assertTrue(shown("\"[Cumprimentar]\" click=suggest_command:/zenusutils suggestjoin Bob "), out().toString());
        client.method_1507(null);
    }

    @Test
    void previewShowsBothLinesWithoutSound() {
        say("/zenusutils preview Carl");
        say("/zenusutils previewjoin Carl");
        assertTrue(out().contains("[chat] Novo jogador detetado: Carl. Clique no botão para enviar as boas-vindas. [Enviar boas-vindas] [Ignorar]"), out().toString());
        assertTrue(out().contains("[chat] Jogador entrou: Carl. [Cumprimentar] [Ignorar]"), out().toString());
        // The preview must not write any [sound] line.
        assertFalse(shown("[sound]"), out().toString());
    }

    @Test
    void suggestOpensTheChatPrefilledAndKeepsASlashTemplate() {
        say("/zenusutils suggestjoin Dora");
        assertTrue(chatField().matches("/g .*Dora.*"), chatField());
        client.method_1507(null);

        List<String> templates = config().randomWelcomeMessageTemplates;
        // A template that starts with a slash is kept as a command, with %player% replaced by the
        // name. The original list is restored in finally.
        config().randomWelcomeMessageTemplates = new ArrayList<>(List.of("/tell %player% Olá"));
        try {
            say("/zenusutils suggest Dora");
            assertEquals("/tell Dora Olá", chatField());
        } finally {
            config().randomWelcomeMessageTemplates = templates;
            client.method_1507(null);
        }
    }

    @Test
    void sendCommandsSendTheGreetingAtOnce() {
        say("/zenusutils send Eva");
        assertTrue(sentCommand("g .*Eva.*"), out().toString());
    }
}
