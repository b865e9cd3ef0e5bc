// Stand-in for Cloth Config's StringFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.StringListEntry;
import net.minecraft.class_2561;

public class StringFieldBuilder extends FieldBuilder<String, StringListEntry, StringFieldBuilder> {
    public StringFieldBuilder(class_2561 resetButtonKey, class_2561 fieldName, String value) {
        super(resetButtonKey, fieldName, value);
    }

    @Override
    public StringListEntry build() {
        return new StringListEntry(fieldName, resetButtonKey, value, defaultValue, tooltipSupplier, saveConsumer);
    }
}
