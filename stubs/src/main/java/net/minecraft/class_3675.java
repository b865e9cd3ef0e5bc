// Stand-in for Minecraft's InputUtil (intermediary class_3675); Type says what kind of code a key binding uses.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    // Type: KEYSYM (GLFW key codes)
    public enum class_307 {
        field_1668
    }
}
