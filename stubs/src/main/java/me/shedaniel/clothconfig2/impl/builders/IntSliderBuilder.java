// Stand-in for Cloth Config's IntSliderBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.class_2561;

public class IntSliderBuilder extends FieldBuilder<Integer, IntegerSliderEntry, IntSliderBuilder> {
    private final int min;
    private final int max;
    private Function<Integer, class_2561> textGetter = value -> class_2561.method_43470(String.valueOf(value));

    public IntSliderBuilder(class_2561 resetButtonKey, class_2561 fieldName, int value, int min, int max) {
        super(resetButtonKey, fieldName, value);
        this.min = min;
        this.max = max;
    }

    public IntSliderBuilder setTextGetter(Function<Integer, class_2561> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    @Override
    public IntegerSliderEntry build() {
        return new IntegerSliderEntry(fieldName, resetButtonKey, value, min, max, defaultValue, tooltipSupplier, saveConsumer, textGetter);
    }
}
