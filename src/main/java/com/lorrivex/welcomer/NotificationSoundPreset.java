/*
 * Lists the selectable notification sounds, each a display label paired with a sound ID, with
 * static helpers over that list. normalizeSoundId underlies the others: it trims, maps the two
 * removed IDs, or anything method_12829 returns null for, to DEFAULT_SOUND_ID, and otherwise
 * returns the parsed identifier's toString(). displayLabel and nextSoundId compare normalized
 * input with the presets, so an ID outside the list shows the custom label and cycles back to the
 * default.
 */
package com.lorrivex.welcomer;

import java.util.Arrays;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public enum NotificationSoundPreset {
    SOFT_CLICK("Clique suave", "minecraft:ui.button.click"),
    CHALLENGE("Conquista", "minecraft:ui.toast.challenge_complete"),
    PLING("Pling", "minecraft:block.note_block.pling"),
    BELL("Sino", "minecraft:block.note_block.bell"),
    AMETHYST("Ametista", "minecraft:block.note_block.chime"),
    ORB("XP leve", "minecraft:entity.experience_orb.pickup"),
    LEVEL_UP("Subir nível", "minecraft:entity.player.levelup");

    /**
     * The default is the first constant, SOFT_CLICK.
     */
    public static final String DEFAULT_SOUND_ID = SOFT_CLICK.soundId;

    public static final String REMOVED_POP_SOUND_ID = "minecraft:block.bubble_column.bubble_pop";
	public static final String REMOVED_TOAST_SOUND_ID = "minecraft:ui.toast.in";

    /**
     * Built once in declaration order, which is the order nextSoundId cycles through.
     */
    private static final String[] SOUND_IDS = Arrays.stream(values())
        .map(NotificationSoundPreset::soundId)
        .toArray(String[]::new);

    private final String label;
    private final String soundId;

    NotificationSoundPreset(String label, String soundId) {
        this.label = label;
        this.soundId = soundId;
    }

    public String label() {
        return this.label;
    }

    public String soundId() {
        return this.soundId;
    }

    public static String[] soundIds() {
        // Returns a copy so callers cannot reorder or overwrite the cycle array.
        return SOUND_IDS.clone();
    }

    public static class_2561 displayName(String soundId) {
        return class_2561.method_43470(displayLabel(soundId));
    }

    public static String displayLabel(String soundId) {
        String normalizedSoundId = normalizeSoundId(soundId);
        for (NotificationSoundPreset preset : values()) {
            if (preset.soundId.equals(normalizedSoundId)) {
                return preset.label;
            }
        }
        // Label for IDs that normalize to something outside the presets.
        return "Personalizado";
    }

    public static String nextSoundId(String soundId) {
        String normalizedSoundId = normalizeSoundId(soundId);
        for (int index = 0; index < SOUND_IDS.length; index++) {
            if (SOUND_IDS[index].equals(normalizedSoundId)) {
                // The modulo wraps the cycle: from LEVEL_UP at index 6 of 7, (6 + 1) % 7 = 0 gives
                // SOFT_CLICK.
                return SOUND_IDS[(index + 1) % SOUND_IDS.length];
            }
        }
        return DEFAULT_SOUND_ID;
    }

    public static class_2561 tooltip(String soundId) {
        return class_2561.method_43470(normalizeSoundId(soundId));
    }

    public static String normalizeSoundId(String soundId) {
        String cleanSoundId = soundId == null ? "" : soundId.trim();
		// Checked before parsing, so stored removed IDs resolve to the default even though they
		// would parse.
		if (cleanSoundId.equals(REMOVED_POP_SOUND_ID) || cleanSoundId.equals(REMOVED_TOAST_SOUND_ID)) {
			return DEFAULT_SOUND_ID;
		}
		class_2960 identifier = class_2960.method_12829(cleanSoundId);
		// A null parse result yields the default, so this method never returns null.
		return identifier == null ? DEFAULT_SOUND_ID : identifier.toString();
	}
}
