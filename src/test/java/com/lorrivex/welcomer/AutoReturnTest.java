package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class AutoReturnTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false}");
        join();
    }

    @Test
    void hubAfterJoinSendsTheReturnCommandUntilSurvivalIsConfirmed() {
        client.field_1724.setPos(0.5, 65.0, 0.5);
        ticks(1);
        assertTrue(out().contains("[chat] [ZenusUtils] Hub detetado. Auto Return agendado."), out().toString());
        assertTrue(out().contains("[server] command server survival"), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Auto Return: tentativa 1/5 para voltar ao Survival."), out().toString());

        game("Unable to connect you to Survival");
        assertTrue(out().contains("[chat] [ZenusUtils] Survival ainda indisponível. Nova tentativa em 30s."), out().toString());

        game("Bem-vindo ao Survival!");
        assertTrue(out().contains("[chat] [ZenusUtils] Entrada no Survival confirmada."), out().toString());
    }
}
