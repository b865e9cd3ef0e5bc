// Stand-in for Minecraft's SoundInstance (intermediary class_1113): a sound to play, with volume and pitch.
package net.minecraft;

public interface class_1113 {
    // getId
    class_2960 method_4775();

    float getVolume();

    float getPitch();
}
