// Stand-in for Cloth Config's BooleanListEntry: a click on the value button flips it.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;

public class BooleanListEntry extends AbstractValueEntry<Boolean> {
    private final Function<Boolean, class_2561> yesNoTextSupplier;

    public BooleanListEntry(class_2561 fieldName, class_2561 resetLabel, Boolean value, Boolean defaultValue,
                            Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<Boolean> saveConsumer,
                            Function<Boolean, class_2561> yesNoTextSupplier) {
        super(fieldName, resetLabel, value, defaultValue, tooltipSupplier, saveConsumer);
        this.yesNoTextSupplier = yesNoTextSupplier;
    }

    @Override
    protected class_2561 valueText() {
        return yesNoTextSupplier.apply(value);
    }

    @Override
    protected boolean takesText() {
        return false;
    }

    @Override
    protected void boxClicked(double mouseX) {
        value = !value;
    }
}
