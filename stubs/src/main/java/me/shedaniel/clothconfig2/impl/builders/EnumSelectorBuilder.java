// Stand-in for Cloth Config's EnumSelectorBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;
import net.minecraft.class_2561;

@SuppressWarnings("rawtypes")
public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumListEntry<T>, EnumSelectorBuilder<T>> {
    private final Class<T> clazz;
    /**
     * The default here shows the constant's toString() as literal text; Cloth Config's default
     * instead translates it, using the key of a Translatable constant.
     */
    private Function<Enum, class_2561> enumNameProvider = value -> class_2561.method_43470(value.toString());

    public EnumSelectorBuilder(class_2561 resetButtonKey, class_2561 fieldName, Class<T> clazz, T value) {
        super(resetButtonKey, fieldName, value);
        this.clazz = clazz;
    }

    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum, class_2561> enumNameProvider) {
        this.enumNameProvider = enumNameProvider;
        return this;
    }

    @Override
    public EnumListEntry<T> build() {
        return new EnumListEntry<>(fieldName, resetButtonKey, clazz, value, defaultValue, tooltipSupplier, saveConsumer, enumNameProvider);
    }
}
