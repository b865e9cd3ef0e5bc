// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a positioned widget with a message that
// reacts to left clicks on itself.
package net.minecraft;

/**
 * Reacts only to left clicks inside its bounds and has no active flag, so unlike the game's widget
 * it cannot be disabled while it is shown. A release only reports whether the left button was
 * used, with no onRelease callback.
 */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected class_2561 message;
    protected boolean visible = true;
    protected boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    // setMessage
    public void method_25355(class_2561 newMessage) {
        this.message = newMessage;
    }

    // setDimensionsAndPosition
    public void method_55444(int newWidth, int newHeight, int newX, int newY) {
        this.width = newWidth;
        this.height = newHeight;
        this.x = newX;
        this.y = newY;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (visible) {
            renderWidget(context, mouseX, mouseY, delta);
        }
    }

    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);

    @Override
    public void method_25365(boolean newFocused) {
        this.focused = newFocused;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != 0 || !isMouseOver(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        playDownSound();
        onClick(click, doubled);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (click.method_74245() != 0) {
            return false;
        }
        onDrag(click, offsetX, offsetY);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return click.method_74245() == 0;
    }

    // The button click sound, as the game plays it.
    protected void playDownSound() {
        class_7923.field_41172.method_17966(class_2960.method_60655("minecraft", "ui.button.click"))
            .ifPresent(sound -> class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, 1.0F, 1.0F)));
    }

    protected void onClick(class_11909 click, boolean doubled) {
    }

    protected void onDrag(class_11909 click, double offsetX, double offsetY) {
    }
}
