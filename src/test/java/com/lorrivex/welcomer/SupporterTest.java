/*
 * Checks the supporter commands and the supporter section of the Badges tab, both limited to the
 * owner UUID. The game starts once with no role assignments. playAs swaps in a new client for
 * another account on the same game dir, so each test first chooses who is playing and then sees
 * the config earlier tests left. Supporters are stored as "uuid|SUPPORTER" entries in
 * badgeRoleAssignments.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SupporterTest extends GameHarness {
    /** The owner UUID UserBadgeRegistry names. */
    private static final UUID OWNER = UUID.fromString("00000000-0000-4000-8000-000000000001");
    private static final UUID BOB = UUID.fromString("0000000b-0000-4000-8000-00000000000b");
    private static final UUID ALEX = UUID.fromString("0000000a-0000-4000-8000-00000000000a");

    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"badgeRoleAssignments\": []}", "Owner", OWNER);
    }

    /** Another account on the same game dir: a new client for that player (the mod stays loaded), joined. */
    private static void playAs(String name, UUID uuid) {
        // The old client is disconnected only when the check finds it still in use.
        if (client.method_1562() != null) {
            client.disconnect(false);
        }
        // Replaces the shared client field that the harness helpers act on.
        client = new class_310(gameDir, name, uuid);
        join();
    }

    /** Opens the settings menu on the Badges tab, scrolled to its end. */
    private static void openBadgesTab() {
        say("/zenusutils");
        clickText("Badges");
        // A scroll of ten notches is meant to reach the end of the tab.
        client.scroll(240, 150, -10);
    }

    @Test
    void ownerAddsListsAndRemovesSupporters() {
        playAs("Owner", OWNER);
        client.addPlayer("Bob", BOB, 102, 64, 100);
        // Four attempts in a row: a malformed UUID, the owner's own protected UUID, a name absent
        // from the tab list, and Bob, who is in it.
        say("/zenusutils supporter add nope");
        say("/zenusutils supporter add " + OWNER);
        say("/zenusutils supporter addonline Ghost");
        say("/zenusutils supporter addonline Bob");
        assertTrue(out().contains("[chat] [ZenusUtils] UUID invalido. Usa /zenusutils supporter add <uuid>."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Esse UUID ja e OWNER protegido."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Jogador online nao encontrado no TAB: Ghost. Usa /zenusutils supporter add <uuid>."), out().toString());
        assertTrue(out().contains("[chat] [ZenusUtils] Supporter adicionado: Bob (" + BOB + ")."), out().toString());
        assertTrue(config().badgeRoleAssignments.contains(BOB + "|SUPPORTER"));

        say("/zenusutils supporter");
        // The [Remover] button is matched by its command with Bob's UUID followed by a space,
        // which picks Bob's entry.
        clickInChat("\"[Remover]\" click=run_command:/zenusutils supporter remove " + BOB + " ");
        assertTrue(out().contains("[chat] [ZenusUtils] Supporter removido: " + BOB + "."), out().toString());
        client.method_1507(null);
        assertFalse(config().badgeRoleAssignments.contains(BOB + "|SUPPORTER"));
    }

    @Test
    void otherPlayersCannotRunTheSupporterCommands() {
        // PLAYER_UUID is not the owner UUID, so the supporter command fails to parse with an
        // incorrect-argument error.
        playAs("Steve", PLAYER_UUID);
        say("/zenusutils supporter add " + BOB);
        assertTrue(shown("[error] Incorrect argument for command"), out().toString());
        assertFalse(shown("Supporter adicionado"), out().toString());
        assertFalse(config().badgeRoleAssignments.contains(BOB + "|SUPPORTER"));
    }

    @Test
    void ownerEditsSupportersInTheMenuThatOthersDoNotSee() {
        playAs("Steve", PLAYER_UUID);
        // A non-owner sees the ordinary badge settings but no supporter section.
        openBadgesTab();
        client.render();
        assertTrue(shown("\"Tamanho no chat\""), out().toString());
        assertFalse(shown("Gestão de supporters"), out().toString());
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);

        playAs("Owner", OWNER);
        openBadgesTab();
        clickText("▶ Gestão de supporters");
        client.scroll(240, 150, -10);
        // "+" adds an empty list entry, which the typed text and Enter fill before the menu is
        // saved.
        clickText("+");
        client.typeChars(ALEX + "|SUPPORTER");
        client.pressKey(GLFW.GLFW_KEY_ENTER);
        clickText("Save");
        clickText("Confirm save");
        assertTrue(out().contains("[chat] [ZenusUtils] Config guardada."), out().toString());
        assertTrue(config().badgeRoleAssignments.contains(ALEX + "|SUPPORTER"));
    }
}
