// Stand-in for Cloth Config's ColorFieldBuilder (RGB, no alpha).
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.ColorEntry;
import net.minecraft.class_2561;

public class ColorFieldBuilder extends FieldBuilder<Integer, ColorEntry, ColorFieldBuilder> {
    public ColorFieldBuilder(class_2561 resetButtonKey, class_2561 fieldName, int value) {
        super(resetButtonKey, fieldName, value);
    }

    @Override
    public ColorEntry build() {
        return new ColorEntry(fieldName, resetButtonKey, value, defaultValue, tooltipSupplier, saveConsumer);
    }
}
