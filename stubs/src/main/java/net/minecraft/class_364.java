// Stand-in for Minecraft's Element (intermediary class_364): something on a screen that takes mouse and keys.
package net.minecraft;

public interface class_364 {
    // mouseClicked
    default boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    // mouseReleased
    default boolean method_25406(class_11909 click) {
        return false;
    }

    // mouseDragged
    default boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    // mouseScrolled
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    // keyPressed
    default boolean method_25404(class_11908 input) {
        return false;
    }

    // setFocused
    default void method_25365(boolean focused) {
    }

    // Host side: a typed character (the game's charTyped).
    default boolean charTyped(char chr) {
        return false;
    }

    // Host side: whether the point lies on this element.
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
