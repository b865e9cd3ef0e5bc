/*
 * Tests the AFK feature as a player meets it: /afk with a reason, tells received while AFK, and
 * auto AFK after afkAutoMinutes of idling. Each test rejoins, acts through chat, key presses and
 * ticks, and then checks out() and AfkManager. Idle time is faked by pushing AfkManager's static
 * lastActivityMillis into the past. Each 1.3 s sleep passes the first 1.2 s after going AFK,
 * during which input is ignored.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J20 tells while AFK, J42 /afk, J50 auto AFK. */
class AfkTest extends GameHarness {
    @BeforeAll
    static void start() {
        // The other automatic features are off so their chat lines stay out of out(); 1 minute
        // sits between the 50 s and 61 s idles used below.
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"autoReturnSurvivalEnabled\": false,"
                + " \"autoSkinUpdateEnabled\": false, \"afkAutoMinutes\": 1}");
    }

    /** A fresh connection per test: the disconnect resets the AFK state and the 5 s feedback de-duplication. */
    @BeforeEach
    void rejoin() {
        join();
        ticks(2);
    }

    /** Makes the last activity lie the given time in the past, as if the player had sat still that long. */
    private static void idleFor(long millis) throws ReflectiveOperationException {
        Field field = AfkManager.class.getDeclaredField("lastActivityMillis");
        field.setAccessible(true);
        // The field is static, so null is the target; now minus millis makes the next tick see
        // exactly that much idle time.
        field.setLong(null, System.currentTimeMillis() - millis);
    }

    @Test
    void afkCommandSetsReplacesAndClearsTheReason() {
        say("/afk (Motivo: jantar)");
        assertTrue(out().contains("[chat] [ZenusUtils] Estás agora AFK: jantar"), out().toString());
        // A second /afk with text while AFK replaces the reason instead of ending AFK; only the
        // bare /afk below ends it.
        say("/afk banho");
        assertEquals("banho", AfkManager.reason());
        say("/afk");
        assertFalse(AfkManager.isAfk());
        assertTrue(out().contains("[chat] [ZenusUtils] Já não estás AFK."), out().toString());

        // The flag is turned back on before the assertion so a failure cannot leave the AFK system
        // off for the remaining tests.
        config().afkSystemEnabled = false;
        say("/afk");
        config().afkSystemEnabled = true;
        assertTrue(out().contains("[chat] [ZenusUtils] Sistema AFK desativado."), out().toString());
    }

    @Test
    void afkTypedInAChatOpenedWhileAfkTurnsAfkOff() throws InterruptedException {
        say("/afk jantar");
        Thread.sleep(1300);
        // Opening chat after the grace must not end AFK by itself, otherwise the /afk below would
        // set it again and the assertion would fail.
        client.pressKey(GLFW.GLFW_KEY_T);
        ticks(1);
        say("/afk");
        assertFalse(AfkManager.isAfk(), out().toString());
    }

    @Test
    void tellsWhileAfkWarnOnceReplyOncePerSenderAndAreCountedOnReturn() throws InterruptedException {
        say("/afk jantar");
        game("Mensagem de Bob: oi");
        game("Mensagem de Bob: tudo bem?");
        Thread.sleep(300);
        game("Mensagem de Bob: oi");
        game("Mensagem de Tester: nota para mim");
        say("/afk");
        // Bob's three tells count as 3 while the line from Tester, the local name, is left out;
        // the warning and the auto-reply each appear once, the reply only to Bob.
        assertEquals(1, out().stream().filter(line -> line.equals("[chat] [ZenusUtils] Recebeste tell enquanto estavas AFK.")).count(), out().toString());
        assertEquals(1, out().stream().filter(line -> line.startsWith("[server] command tell ")).count(), out().toString());
        assertTrue(out().contains("[server] command tell Bob Este jogador esta AFK, motivo: jantar."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Recebeste 3 tells enquanto estavas AFK."), out().toString());
    }

    @Test
    void idlePlayerGoesAfkAndActivityAfterTheGraceEndsIt() throws ReflectiveOperationException, InterruptedException {
        idleFor(50_000);
        ticks(1);
        assertFalse(AfkManager.isAfk(), "afkAutoMinutes is 1");
        idleFor(61_000);
        ticks(1);
        assertTrue(out().contains("[chat] [ZenusUtils] Estás agora AFK."), out().toString());
        client.field_1724.setPos(101, 64, 101);
        ticks(1);
        assertTrue(AfkManager.isAfk(), "input within 1.2 s of going AFK must not end it");
        Thread.sleep(1300);
        client.field_1724.setRotation(90, 0);
        ticks(1);
        assertFalse(AfkManager.isAfk());
        assertTrue(out().contains("[chat] [ZenusUtils] Já não estás AFK."), out().toString());

        idleFor(61_000);
        ticks(1);
        // No sleep follows going AFK here, so a sent line ends AFK even inside the input grace.
        say("oi");
        assertFalse(AfkManager.isAfk(), "a sent line ends AFK");
    }

    @Test
    void aHotbarNumberKeyEndsAutoAfk() throws ReflectiveOperationException, InterruptedException {
        idleFor(61_000);
        ticks(1);
        assertTrue(AfkManager.isAfk());
        Thread.sleep(1300);
        client.pressKey(GLFW.GLFW_KEY_9);
        ticks(1);
        assertFalse(AfkManager.isAfk());
    }
}
