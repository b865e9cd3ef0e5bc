// Stand-in for Cloth Config's EnumListEntry: a click on the value button selects the next constant (wrapping).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;

@SuppressWarnings("rawtypes")
public class EnumListEntry<T extends Enum<?>> extends AbstractValueEntry<T> {
    private final T[] constants;
    private final Function<Enum, class_2561> enumNameProvider;

    public EnumListEntry(class_2561 fieldName, class_2561 resetLabel, Class<T> clazz, T value, T defaultValue,
                         Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<T> saveConsumer,
                         Function<Enum, class_2561> enumNameProvider) {
        super(fieldName, resetLabel, value, defaultValue, tooltipSupplier, saveConsumer);
        this.constants = clazz.getEnumConstants();
        this.enumNameProvider = enumNameProvider;
    }

    @Override
    protected class_2561 valueText() {
        return enumNameProvider.apply(value);
    }

    @Override
    protected boolean takesText() {
        return false;
    }

    @Override
    protected void boxClicked(double mouseX) {
        value = constants[(value.ordinal() + 1) % constants.length];
    }
}
