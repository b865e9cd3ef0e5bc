// Stand-in for Minecraft's SoundSystem (intermediary class_1140); only its PlayResult enum is used.
package net.minecraft;

public final class class_1140 {
    private class_1140() {
    }

    // PlayResult: STARTED, NOT_STARTED
    public enum class_11518 {
        field_60954,
        field_60956
    }
}
