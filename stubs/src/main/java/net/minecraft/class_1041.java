// Stand-in for Minecraft's Window (intermediary class_1041): the one window (handle 1) and its scaled size (480 x 270).
package net.minecraft;

public class class_1041 {
    // getHandle
    public long method_4490() {
        return 1L;
    }

    public int getScaledWidth() {
        return 480;
    }

    public int getScaledHeight() {
        return 270;
    }
}
