// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a non-positional ("master") sound.
package net.minecraft;

/**
 * Keeps only id, volume and pitch; the game's sound instance also carries a category, position and
 * attenuation.
 */
public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final float volume;
    private final float pitch;

    public class_1109(class_2960 id, float volume, float pitch) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
    }

    // master(sound, pitch, volume)
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.id(), volume, pitch);
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
