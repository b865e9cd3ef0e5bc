/*
 * Tests AutoReturnManager, which after a join notices the hub and sends the survival return
 * command, shown as "[server] command server survival". The hub is recognised from the position of
 * client.field_1724, from three hotbar items, or by a join fallback within about 3 s. Chat lines
 * then confirm Survival, schedule a retry or hold the return. Before each test the static
 * instantJoinSuppressedUntilMillis is zeroed and the client rejoins, so each test starts with a
 * fresh on-join return.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_1802;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AutoReturnTest extends GameHarness {
    @BeforeAll
    static void start() {
        // Auto return is left at its default, which these tests need to be on.
        startGame("{\"firstJoinTutorialEnabled\": false}");
    }

    /**
     * A fresh connection per test: the disconnect resets the return state, and the join arms the on-join return. A join
     * within 15 s of a return command counts as that transfer, so the last test's command is forgotten first.
     */
    @BeforeEach
    void rejoin() throws ReflectiveOperationException {
        Field field = AutoReturnManager.class.getDeclaredField("instantJoinSuppressedUntilMillis");
        field.setAccessible(true);
        // Zero lies in the past, so the join below is not taken for a transfer caused by the
        // previous test's command.
        field.setLong(null, 0L);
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
        // An outage reply after a sent command schedules the next of the five tries 30 s later.
        assertTrue(out().contains("[chat] [ZenusUtils] Survival ainda indisponível. Nova tentativa em 30s."), out().toString());

        game("Bem-vindo ao Survival!");
        assertTrue(out().contains("[chat] [ZenusUtils] Entrada no Survival confirmada."), out().toString());
    }

    @Test
    void connectedToTheSurvivalServerLineConfirmsEntry() {
        client.field_1724.setPos(0.5, 65.0, 0.5);
        ticks(1);
        assertTrue(out().contains("[server] command server survival"), out().toString());

        game("Você está conectado ao servidor Survival");
        assertTrue(out().contains("[chat] [ZenusUtils] Entrada no Survival confirmada."), out().toString());
    }

    @Test
    void hubHotbarAfterJoinSendsTheReturnCommand() {
        client.setHotbarItem(0, class_1802.field_8802);
        client.setHotbarItem(4, class_1802.field_8251);
        client.setHotbarItem(8, class_1802.field_8777);
        ticks(1);
        assertTrue(out().contains("[chat] [ZenusUtils] Hub detetado. Auto Return agendado."), out().toString());
        assertTrue(out().contains("[server] command server survival"), out().toString());
    }

    @Test
    void restartWarningHoldsTheReturnOnJoin() {
        String warning = "Reinício diário | O servidor vai reiniciar em 5 minutos";
        game(warning);
        // The first wait shows the warning does not stop the join fallback; after a rejoin with
        // the warning repeated, even the hub position sends no command.
        assertTrue(tickUntil(() -> shown("Hub detetado"), 3_000), "the join fallback");
        join();
        game(warning);
        client.field_1724.setPos(0.5, 65.0, 0.5);
        ticks(1);
        assertFalse(shown("[server] command server survival"), out().toString());
    }

    @Test
    void outageLineRightAfterJoinHoldsTheReturn() {
        game("Unable to connect you to Survival");
        assertTrue(tickUntil(() -> shown("Hub detetado"), 3_000), "the join fallback");
        // The hub is still announced, but the outage line keeps the command from being sent.
        assertFalse(shown("[server] command server survival"), out().toString());
    }

    @Test
    void survivalLineRightAfterJoinStopsTheJoinFallback() {
        game("Bem-vindo ao Survival!");
        assertFalse(tickUntil(() -> shown("Hub detetado"), 3_000), out().toString());
        assertFalse(shown("[server] command server survival"), out().toString());
    }
}
