package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ModStartTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{}");
        join();
    }

    @Test
    void reloadCommandAnswersThroughTheChatScreen() {
        say("/zenusutils reload");
        assertTrue(out().contains("[chat] [ZenusUtils] Config recarregada."), out().toString());
    }

    @Test
    void welcomeLineFromTheServerGetsTheGreetingButtons() {
        game("Bem-vind@, [Membro]Steve! Estamos felizes que você chegou. Alguns comandos úteis para começar: /ajudas /rtp Divirta-se e aproveite sua aventura!");
        assertTrue(out().contains("[chat] Novo jogador detetado: Steve. Clique no botão para enviar as boas-vindas. [Enviar boas-vindas] [Ignorar]"), out().toString());
        // The chat HUD's mixin keeps every shown line in its master history.
        assertTrue(((FilteredChatHud) client.field_1705.method_1743()).zenusutils$getChatHistorySnapshot().stream()
                .anyMatch(entry -> entry.message().getString().startsWith("Novo jogador detetado: Steve.")));
    }
}
