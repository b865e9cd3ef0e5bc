// Stand-in for Cloth Config's IntegerSliderEntry (an int slider kept within [min, max]).
// Click or drag on the track sets the value, Left/Right step by 1, typed digits + Enter set it too.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

public class IntegerSliderEntry extends AbstractValueEntry<Integer> {
    private final int min;
    private final int max;
    private final Function<Integer, class_2561> textGetter;

    public IntegerSliderEntry(class_2561 fieldName, class_2561 resetLabel, Integer value, int min, int max, Integer defaultValue,
                              Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<Integer> saveConsumer,
                              Function<Integer, class_2561> textGetter) {
        super(fieldName, resetLabel, value, defaultValue, tooltipSupplier, saveConsumer);
        this.min = min;
        this.max = max;
        this.textGetter = textGetter;
    }

    @Override
    protected class_2561 valueText() {
        return textGetter.apply(value);
    }

    @Override
    protected boolean takesText() {
        return true;
    }

    private int clamp(int v) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void boxClicked(double mouseX) {
        double fraction = (mouseX - boxX() - 4) / (boxWidth() - 8);
        value = clamp(min + (int) Math.round(fraction * (max - min)));
    }

    /**
     * Typed numbers are an addition in this stub; Cloth Config's slider takes only the mouse and
     * the arrow keys.
     */
    @Override
    protected void commitText(String text) {
        try {
            value = clamp(Integer.parseInt(text.trim()));
        } catch (NumberFormatException notANumber) {
            // not a number: the value stays as it was
        }
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        boxClicked(click.comp_4798());
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.method_74228();
        if (editText == null && (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_LEFT)) {
            value = clamp(value + (key == GLFW.GLFW_KEY_RIGHT ? 1 : -1));
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    protected void renderBox(class_332 graphics, class_327 font, int bx, int by, int bw) {
        graphics.method_25294(bx, by, bx + bw, by + 20, editText != null ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.method_25294(bx + 1, by + 1, bx + bw - 1, by + 19, 0xFF303030);
        int knob = bx + 4 + (int) ((long) (value - min) * (bw - 8) / (max - min));
        graphics.method_25294(knob - 4, by, knob + 4, by + 20, 0xFFC0C0C0);
        class_2561 text = editText != null ? class_2561.method_43470(editText + "_") : valueText();
        graphics.method_27534(font, text, bx + bw / 2, by + 6, 0xFFFFFFFF);
    }
}
