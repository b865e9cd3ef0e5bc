// Stand-in for Cloth Config's StringListBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;

import me.shedaniel.clothconfig2.gui.entries.StringListListEntry;
import net.minecraft.class_2561;

public class StringListBuilder extends FieldBuilder<List<String>, StringListListEntry, StringListBuilder> {
    public StringListBuilder(class_2561 resetButtonKey, class_2561 fieldName, List<String> value) {
        super(resetButtonKey, fieldName, value);
    }

    @Override
    public StringListListEntry build() {
        return new StringListListEntry(fieldName, resetButtonKey, value, defaultValue, tooltipSupplier, saveConsumer);
    }
}
