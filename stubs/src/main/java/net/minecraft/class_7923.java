// Stand-in for Minecraft's Registries (intermediary class_7923): the sound event registry, holding the vanilla
// sounds the mod names.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_7923 {
    /**
     * Holds only these nine vanilla sounds, unlike the game's sound event registry, which holds
     * all of them, so any other id is empty here.
     */
    public static final class_2378<class_3414> field_41172 = soundEvents(
        "entity.player.levelup", "ui.button.click", "ui.toast.challenge_complete", "ui.toast.in",
        "block.note_block.pling", "block.note_block.bell", "block.note_block.chime",
        "entity.experience_orb.pickup", "block.bubble_column.bubble_pop");

    private class_7923() {
    }

    private static class_2378<class_3414> soundEvents(String... paths) {
        Map<class_2960, class_3414> entries = new LinkedHashMap<>();
        for (String path : paths) {
            class_2960 id = class_2960.method_60655("minecraft", path);
            entries.put(id, new class_3414(id));
        }
        return id -> Optional.ofNullable(entries.get(id));
    }
}
