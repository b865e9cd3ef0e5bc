// Stand-in for Minecraft's PressableWidget (intermediary class_4264): a widget pressed by click, Enter or Space.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void onClick(class_11909 click, boolean doubled) {
        onPress();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.method_74228();
        // Only visible is checked and keypad Enter is ignored, whereas Minecraft also requires the
        // widget to be active and accepts keypad Enter.
        if (visible && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE)) {
            playDownSound();
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF6F6F6F);
        context.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
