// Stand-in for Cloth Config's StringListEntry: a one-line text field.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;

public class StringListEntry extends AbstractValueEntry<String> {
    public StringListEntry(class_2561 fieldName, class_2561 resetLabel, String value, String defaultValue,
                           Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<String> saveConsumer) {
        super(fieldName, resetLabel, value, defaultValue, tooltipSupplier, saveConsumer);
    }

    @Override
    protected class_2561 valueText() {
        return class_2561.method_43470(value);
    }

    @Override
    protected boolean takesText() {
        return true;
    }

    @Override
    protected void commitText(String text) {
        value = text;
    }
}
