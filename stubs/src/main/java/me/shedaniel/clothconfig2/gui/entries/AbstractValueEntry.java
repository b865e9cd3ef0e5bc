// Stand-in internal to the Cloth Config stand-in (no Cloth class of this name): base of the built value entries.
// Row: field name on the left; value box and reset button on the right. Typed text: click the box, type, Enter
// commits (leaving the entry commits too); text that does not parse is dropped.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_6379;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractValueEntry<T> extends TooltipListEntry<T> {
    private final class_2561 resetLabel;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    protected T value;
    // The text being typed, or null when the entry is not being edited.
    protected String editText;

    protected AbstractValueEntry(class_2561 fieldName, class_2561 resetLabel, T value, T defaultValue,
                                 Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<T> saveConsumer) {
        super(fieldName, tooltipSupplier, false);
        this.resetLabel = resetLabel;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.value = value;
    }

    // What the value box shows when nothing is being typed.
    protected abstract class_2561 valueText();

    // Whether the entry takes typed text.
    protected abstract boolean takesText();

    // A click in the value box: text entries start editing; buttons act.
    protected void boxClicked(double mouseX) {
        editText = valueText().getString();
    }

    // Typed text committed with Enter (or when the entry loses focus).
    protected void commitText(String text) {
    }

    protected void setValue(T value) {
        this.value = value;
    }

    protected boolean canReset() {
        return defaultValue != null && !Objects.equals(getValue(), defaultValue);
    }

    protected void reset() {
        setValue(defaultValue);
    }

    protected class_2561 label() {
        return getFieldName();
    }

    protected int boxWidth() {
        return 150;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public Optional<T> getDefaultValue() {
        return Optional.ofNullable(defaultValue);
    }

    @Override
    public void save() {
        super.save();
        if (saveConsumer != null) saveConsumer.accept(getValue());
    }

    @Override
    public int getItemHeight() {
        return 24;
    }

    protected static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    protected int resetWidth() {
        return font().method_27525(resetLabel) + 8;
    }

    protected int resetX() {
        return rowX + rowWidth - resetWidth();
    }

    protected int boxX() {
        return resetX() - 4 - boxWidth();
    }

    protected int boxY() {
        return rowY + (rowHeight - 20) / 2;
    }

    @Override
    public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float delta) {
        super.render(graphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
        class_327 font = font();
        class_2561 label = label();
        if (!label.getString().isEmpty()) graphics.method_27535(font, label, x, y + 6, getPreferredTextColor());
        renderBox(graphics, font, boxX(), boxY(), boxWidth());
        drawButton(graphics, font, resetX(), boxY(), resetWidth(), resetLabel, canReset());
    }

    protected void renderBox(class_332 graphics, class_327 font, int bx, int by, int bw) {
        if (!takesText()) {
            drawButton(graphics, font, bx, by, bw, valueText(), true);
            return;
        }
        graphics.method_25294(bx, by, bx + bw, by + 20, editText != null ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.method_25294(bx + 1, by + 1, bx + bw - 1, by + 19, 0xFF000000);
        String shown = editText != null ? tail(font, editText + "_", bw - 8) : font.method_27523(valueText().getString(), bw - 8);
        graphics.method_25303(font, shown, bx + 4, by + 6, 0xFFE0E0E0);
    }

    // The end of the text that fits, so what is typed stays in view.
    protected static String tail(class_327 font, String text, int width) {
        while (font.method_1727(text) > width) text = text.substring(text.offsetByCodePoints(0, 1));
        return text;
    }

    protected static void drawButton(class_332 graphics, class_327 font, int x, int y, int width, class_2561 label, boolean active) {
        graphics.method_25294(x, y, x + width, y + 20, active ? 0xFF505050 : 0xFF2C2C2C);
        graphics.method_27534(font, label, x + width / 2, y + 6, active ? 0xFFFFFFFF : 0xFF808080);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        int by = boxY();
        if (click.method_74245() != 0 || my < by || my >= by + 20) return false;
        if (mx >= resetX() && mx < resetX() + resetWidth()) {
            editText = null;
            if (canReset()) reset();
            return true;
        }
        if (mx >= boxX() && mx < boxX() + boxWidth()) {
            boxClicked(mx);
            return true;
        }
        return false;
    }

    /**
     * Only Enter and Backspace act on the typed text, and always at its end; the game's text field
     * that Cloth Config's text entries use also has a movable cursor, selection and paste.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        if (editText == null) return false;
        int key = input.method_74228();
        if (key == GLFW.GLFW_KEY_ENTER) {
            finishEditing();
        } else if (key == GLFW.GLFW_KEY_BACKSPACE && !editText.isEmpty()) {
            editText = editText.substring(0, editText.offsetByCodePoints(editText.length(), -1));
        }
        return key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_BACKSPACE;
    }

    @Override
    public boolean charTyped(char chr) {
        if (!takesText() || Character.isISOControl(chr)) return false;
        editText = (editText == null ? "" : editText) + chr;
        return true;
    }

    @Override
    public void method_25365(boolean focused) {
        if (!focused) finishEditing();
    }

    /**
     * The value changes only when typing ends, and text a subclass cannot parse is thrown away;
     * Cloth Config's text entries read the value from the text as it is typed and flag unparsable
     * text as an error instead.
     */
    private void finishEditing() {
        String text = editText;
        editText = null;
        if (text != null) commitText(text);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return List.of();
    }

    @Override
    public List<? extends class_6379> narratables() {
        return List.of();
    }
}
