// Stand-in for Cloth Config's ColorEntry: a hex text field (#RRGGBB) with a colour swatch.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class ColorEntry extends AbstractValueEntry<Integer> {
    public ColorEntry(class_2561 fieldName, class_2561 resetLabel, Integer value, Integer defaultValue,
                      Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<Integer> saveConsumer) {
        super(fieldName, resetLabel, value, defaultValue, tooltipSupplier, saveConsumer);
    }

    @Override
    protected class_2561 valueText() {
        return class_2561.method_43470(String.format("#%06X", value & 0xFFFFFF));
    }

    @Override
    protected boolean takesText() {
        return true;
    }

    @Override
    protected void commitText(String text) {
        String hex = text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        else if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
        // Anything but six hex digits is silently dropped here, while Cloth Config keeps the text
        // and reports it as an error.
        if (hex.matches("[0-9a-fA-F]{6}")) value = Integer.parseInt(hex, 16);
    }

    @Override
    protected void renderBox(class_332 graphics, class_327 font, int bx, int by, int bw) {
        super.renderBox(graphics, font, bx, by, bw);
        graphics.method_25294(bx + bw - 16, by + 4, bx + bw - 4, by + 16, 0xFF000000 | value);
    }
}
