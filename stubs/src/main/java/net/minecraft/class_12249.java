// Stand-in for Minecraft's RenderLayers (intermediary class_12249): makes render layers for a texture.
package net.minecraft;

public final class class_12249 {
    private class_12249() {
    }

    // entityTranslucent
    public static class_1921 method_75980(class_2960 texture, boolean affectsOutline) {
        return new class_1921(texture);
    }
}
