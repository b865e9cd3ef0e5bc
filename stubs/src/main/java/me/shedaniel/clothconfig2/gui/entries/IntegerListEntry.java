// Stand-in for Cloth Config's IntegerListEntry: a text field holding a whole number.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;

public class IntegerListEntry extends AbstractValueEntry<Integer> {
    public IntegerListEntry(class_2561 fieldName, class_2561 resetLabel, Integer value, Integer defaultValue,
                            Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<Integer> saveConsumer) {
        super(fieldName, resetLabel, value, defaultValue, tooltipSupplier, saveConsumer);
    }

    @Override
    protected class_2561 valueText() {
        return class_2561.method_43470(String.valueOf(value));
    }

    @Override
    protected boolean takesText() {
        return true;
    }

    @Override
    protected void commitText(String text) {
        try {
            value = Integer.parseInt(text.trim());
        } catch (NumberFormatException notANumber) {
            // not a number: the value stays as it was
        }
    }
}
