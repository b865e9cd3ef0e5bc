/*
 * Toggles streamer mode with its key binding. While the mode is on, chat lines containing a
 * blocked term must be hidden and the state must be written to the saved config. After toggling it
 * off, such lines must pass again.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J19: streamer mode toggled by its key binding hides private-looking lines while on. */
class StreamerModeTest extends GameHarness {
    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"autoReturnSurvivalEnabled\": false}");
        join();
        ticks(3);
    }

    @Test
    void streamerKeyHidesLinesWithBlockedTermsAndIsSaved() {
        key("key.welcomer.toggle_streamer");
        assertTrue(out().contains("[chat] [ZenusUtils] Modo streamer ativado."), out().toString());
        assertTrue(savedConfig().contains("\"streamerModeEnabled\": true"));
        // A blank term (as a hand-edited list may hold) must not match every line.
        List<String> terms = new ArrayList<>(config().streamerBlockedChatTerms);
        terms.add(" ");
        config().streamerBlockedChatTerms = terms;
        // The only term added here is blank, so this tell must be caught by the terms already in
        // the config. The global line must pass despite the blank term.
        game("Bob -> Tu: segredo");
        game("[g] Bob: nada a esconder");
        assertFalse(shown("segredo"), out().toString());
        assertTrue(shown("[chat] [g] Bob: nada a esconder"), out().toString());

        // After toggling off, a line of the same kind is printed unchanged.
        key("key.welcomer.toggle_streamer");
        game("Bob -> Tu: outro segredo");
        assertTrue(out().contains("[chat] [ZenusUtils] Modo streamer desativado."), out().toString());
        assertTrue(out().contains("[chat] Bob -> Tu: outro segredo"), out().toString());
    }
}
