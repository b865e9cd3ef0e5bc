// Stand-in for Minecraft's KeyInput (intermediary class_11908): a key press with its GLFW key code.
package net.minecraft;

public record class_11908(int comp_4795) {
    // getKeycode
    public int method_74228() {
        return comp_4795;
    }
}
