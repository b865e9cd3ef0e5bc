// Stand-in for Cloth Config's TooltipListEntry: an entry with tooltip lines, shown by the screen while the row is hovered.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public abstract class TooltipListEntry<T> extends AbstractConfigListEntry<T> {
    private Supplier<Optional<class_2561[]>> tooltipSupplier;

    // requiresRestart: the stand-in has no restart prompt (the mod always passes false).
    public TooltipListEntry(class_2561 fieldName, Supplier<Optional<class_2561[]>> tooltipSupplier, boolean requiresRestart) {
        super(fieldName);
        this.tooltipSupplier = tooltipSupplier;
    }

    public void setTooltipSupplier(Supplier<Optional<class_2561[]>> tooltipSupplier) {
        this.tooltipSupplier = tooltipSupplier;
    }

    public Optional<class_2561[]> getTooltip() {
        return tooltipSupplier.get();
    }
}
