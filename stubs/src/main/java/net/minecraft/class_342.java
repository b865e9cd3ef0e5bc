// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): an editable single-line text box (cursor
// kept at the end); typing needs it visible and focused.
package net.minecraft;

import java.util.function.Consumer;
import org.lwjgl.glfw.GLFW;

/**
 * Edits only at the end of the text: typing appends and backspace removes one code point. The
 * game's text field also moves the cursor, selects, deletes and uses the clipboard. There is no
 * text predicate here, so setText takes any string, cut to maxLength.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    // setPlaceholder
    public void method_47404(class_2561 newPlaceholder) {
        this.placeholder = newPlaceholder;
    }

    // setMaxLength
    public void method_1880(int newMaxLength) {
        this.maxLength = newMaxLength;
        if (text.length() > newMaxLength) {
            text = text.substring(0, newMaxLength);
            onChanged();
        }
    }

    // setText
    public void method_1852(String newText) {
        text = newText.length() > maxLength ? newText.substring(0, maxLength) : newText;
        onChanged();
    }

    // setChangedListener
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    // setVisible
    public void method_1862(boolean newVisible) {
        this.visible = newVisible;
    }

    // getText
    public String method_1882() {
        return text;
    }

    private void onChanged() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    private boolean isActive() {
        return visible && focused;
    }

    @Override
    public boolean charTyped(char chr) {
        if (!isActive() || chr < ' ' || chr == 127 || text.length() >= maxLength) {
            return false;
        }
        text = text + chr;
        onChanged();
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!isActive()) {
            return false;
        }
        if (input.method_74228() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!text.isEmpty()) {
                text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
                onChanged();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void playDownSound() {
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        if (text.isEmpty() && placeholder != null) {
            context.method_27535(textRenderer, placeholder, x + 4, y + (height - 8) / 2, 0xFF707070);
        } else {
            context.method_25303(textRenderer, textRenderer.method_27523(text, width - 8), x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
        }
    }
}
