/*
 * Checks which sounds the mod plays, reading the harness output lines of the form "[sound] id
 * volume=… pitch=…". The tests cover greeting sounds with a fallback for an id that names no
 * sound, the preview command, cycling sound presets in the settings menu, and the level-up sound
 * after tells and mentions, which streamer mode silences. All tests share one game, started with
 * the server's level-up after a tell muted in streamer mode. Tests that change the config or
 * toggle the streamer key restore them in finally blocks.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J45-J49: greeting sounds, sound preview, sound presets in the menu, the level-up after a tell, mention sounds. */
class SoundTest extends GameHarness {
    private static final String LEVEL_UP = "minecraft:entity.player.levelup";

    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"streamerBlockTellLevelUpSound\": true}");
        join();
        ticks(3);
    }

    private static List<String> sounds() {
        // Keeps only the sound lines from the captured output, in the order they were played.
        return out().stream().filter(line -> line.startsWith("[sound] ")).toList();
    }

    @Test
    void greetingLinesPlayTheirSoundAndAnUnplayableOneFallsBackToTheClick() {
        // The new-player id names no sound, so the welcome line must fall back to the click. The
        // join line uses the valid bell id.
        config().newPlayerNotificationSoundId = "minecraft:foo.bar";
        config().joinNotificationSoundId = "minecraft:block.note_block.bell";
        try {
            game("Bem-vind@, [Membro]Alex! Estamos felizes que você chegou. Alguns comandos úteis para começar: /ajudas /rtp Divirta-se e aproveite sua aventura!");
            // Sounds the mod plays itself come at volume 0.35 and pitch 1.25, unlike the menu's
            // button click at 1.0 and 1.0.
            assertEquals(List.of("[sound] minecraft:ui.button.click volume=0.35 pitch=1.25"), sounds());
            game("+ Alex");
            assertEquals("[sound] minecraft:block.note_block.bell volume=0.35 pitch=1.25", sounds().getLast());
        } finally {
            config().newPlayerNotificationSoundId = NotificationSoundPreset.DEFAULT_SOUND_ID;
            config().joinNotificationSoundId = NotificationSoundPreset.DEFAULT_SOUND_ID;
        }
    }

    @Test
    void previewSoundPlaysAKnownSoundAndRejectsAnUnknownOne() {
        // An id without a namespace is completed with "minecraft:", both in the sound played and
        // in the chat reply. The same happens for the rejected foo.bar.
        say("/zenusutils previewsound block.note_block.bell");
        assertEquals(List.of("[sound] minecraft:block.note_block.bell volume=0.35 pitch=1.25"), sounds());
        assertTrue(out().contains("[chat] [ZenusUtils] Preview do som: minecraft:block.note_block.bell."), out().toString());
        say("/zenusutils previewsound foo.bar");
        assertTrue(out().contains("[chat] [ZenusUtils] Som inválido ou não encontrado: minecraft:foo.bar."), out().toString());
    }

    @Test
    void menuPresetCyclesPlaysAndIsSavedAndARetiredIdStartsAtTheDefault() {
        // A retired id in the config is expected to start at the default in the menu, and the
        // default is what gets saved back.
        config().joinNotificationSoundId = NotificationSoundPreset.REMOVED_TOAST_SOUND_ID;
        say("/zenusutils");
        ticks(1);
        clickText("Notificações");
        clickText("▶ Sons");
        // Each click on a preset button plays the button click at full volume, moves to the next
        // preset and previews it. "Clique suave" moves to the challenge sound, shown as
        // "Conquista", and clicking that moves on to pling.
        clickText("Clique suave");
        clickText("Conquista");
        assertEquals(List.of("[sound] minecraft:ui.button.click volume=1.0 pitch=1.0", "[sound] minecraft:ui.toast.challenge_complete volume=0.35 pitch=1.25",
            "[sound] minecraft:ui.button.click volume=1.0 pitch=1.0", "[sound] minecraft:block.note_block.pling volume=0.35 pitch=1.25"), sounds());
        // Clearing the output leaves only the preview's sound to check.
        standin.console.Out.clear();
        clickText("Pré-visualizar");
        assertEquals("[sound] minecraft:block.note_block.pling volume=0.35 pitch=1.25", sounds().getLast());
        clickText("Save");
        clickText("Confirm save");
        // The cycled button set the new-player sound. The join sound is saved as the default
        // because its retired id started there.
        assertEquals("minecraft:block.note_block.pling", config().newPlayerNotificationSoundId);
        assertEquals(NotificationSoundPreset.DEFAULT_SOUND_ID, config().joinNotificationSoundId);
        config().newPlayerNotificationSoundId = NotificationSoundPreset.DEFAULT_SOUND_ID;
    }

    @Test
    void inStreamerModeTheServersLevelUpRightAfterATellIsSilentButTheModsOwnPlays() {
        key("key.welcomer.toggle_streamer");
        try {
            game("Mensagem de Bob: segredo");
            // Plays the level-up the way a server sound arrives, at 1.0 and 1.0, right after the
            // tell. Streamer mode must drop it.
            client.method_1483().method_4873(new class_1109(class_2960.method_12829(LEVEL_UP), 1.0F, 1.0F));
            assertFalse(out().contains("[sound] " + LEVEL_UP + " volume=1.0 pitch=1.0"), out().toString());
            // The preview is the mod's own sound, recognised by its 0.35 and 1.25 levels, and it
            // still plays.
            say("/zenusutils previewsound entity.player.levelup");
            assertEquals("[sound] " + LEVEL_UP + " volume=0.35 pitch=1.25", sounds().getLast());
        } finally {
            key("key.welcomer.toggle_streamer");
        }
    }

    @Test
    void tellsAndMentionsPlayTheLevelUpUnlessStreamerModeSilencesThem() {
        game("Mensagem de Bob: oi");
        assertEquals(List.of("[sound] " + LEVEL_UP + " volume=0.35 pitch=1.25"), sounds());
        // A local line containing the player's name counts as a mention and adds a second
        // level-up.
        game("[l] Bob: oi Tester");
        assertEquals(2, sounds().size(), out().toString());
        key("key.welcomer.toggle_streamer");
        try {
            // With streamer mode on, the same kind of mention adds no sound.
            game("[l] Bob: Tester, estás aí?");
            assertEquals(2, sounds().size(), out().toString());
        } finally {
            key("key.welcomer.toggle_streamer");
        }
    }
}
