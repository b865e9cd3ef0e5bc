// Stand-in for Cloth Config's BooleanToggleBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.class_2561;

public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanListEntry, BooleanToggleBuilder> {
    /**
     * The default here is plain literal "Yes" or "No", while Cloth Config's default text is
     * translated.
     */
    private Function<Boolean, class_2561> yesNoTextSupplier = value -> class_2561.method_43470(value ? "Yes" : "No");

    public BooleanToggleBuilder(class_2561 resetButtonKey, class_2561 fieldName, boolean value) {
        super(resetButtonKey, fieldName, value);
    }

    public BooleanToggleBuilder setYesNoTextSupplier(Function<Boolean, class_2561> yesNoTextSupplier) {
        this.yesNoTextSupplier = yesNoTextSupplier;
        return this;
    }

    @Override
    public BooleanListEntry build() {
        return new BooleanListEntry(fieldName, resetButtonKey, value, defaultValue, tooltipSupplier, saveConsumer, yesNoTextSupplier);
    }
}
