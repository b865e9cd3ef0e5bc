// Stand-in for Minecraft's OrderedRenderCommandQueue (intermediary class_11659); Custom draws its own vertices.
package net.minecraft;

public interface class_11659 extends class_11785 {
    // Custom
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 matricesEntry, class_4588 vertexConsumer);
    }
}
