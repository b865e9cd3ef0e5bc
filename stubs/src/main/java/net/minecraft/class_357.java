// Stand-in for Minecraft's SliderWidget (intermediary class_357): a 0..1 value set by clicking, dragging or arrow keys.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    // updateMessage
    protected abstract void method_25346();

    // applyValue
    protected abstract void method_25344();

    private void setValue(double newValue) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, newValue));
        if (old != field_22753) {
            method_25344();
        }
        method_25346();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (x + 4)) / (double) (width - 8));
    }

    @Override
    protected void onClick(class_11909 click, boolean doubled) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    protected void onDrag(class_11909 click, double offsetX, double offsetY) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.method_74228();
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT) {
            setValue(field_22753 + (key == GLFW.GLFW_KEY_LEFT ? -1.0 : 1.0) / (width - 8));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        // Flat filled rectangles stand in for the textured background and handle that Minecraft
        // draws for a slider.
        context.method_25294(x, y, x + width, y + height, 0xFF3F3F3F);
        int knob = x + (int) (field_22753 * (width - 8));
        context.method_25294(knob, y, knob + 8, y + height, 0xFFC0C0C0);
        context.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
