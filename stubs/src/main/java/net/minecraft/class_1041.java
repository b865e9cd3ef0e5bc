// Stand-in for Minecraft's Window (intermediary class_1041): a window handle and the scaled size (480 x 270).
package net.minecraft;

public class class_1041 {
    private final long handle;

    public class_1041(long handle) {
        this.handle = handle;
    }

    // getHandle
    public long method_4490() {
        return handle;
    }

    public int getScaledWidth() {
        return 480;
    }

    public int getScaledHeight() {
        return 270;
    }
}
