// Stand-in for Cloth Config's IntFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;
import net.minecraft.class_2561;

public class IntFieldBuilder extends FieldBuilder<Integer, IntegerListEntry, IntFieldBuilder> {
    public IntFieldBuilder(class_2561 resetButtonKey, class_2561 fieldName, int value) {
        super(resetButtonKey, fieldName, value);
    }

    @Override
    public IntegerListEntry build() {
        // Unlike Cloth Config, this builder offers no setMin or setMax bounds.
        return new IntegerListEntry(fieldName, resetButtonKey, value, defaultValue, tooltipSupplier, saveConsumer);
    }
}
