// Stand-in for Cloth Config's FieldBuilder: the settings every field builder shares (default, tooltip, save consumer).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public abstract class FieldBuilder<T, A extends AbstractConfigListEntry<T>, SELF extends FieldBuilder<T, A, SELF>> {
    protected final class_2561 resetButtonKey;
    protected final class_2561 fieldName;
    protected final T value;
    protected T defaultValue;
    protected Supplier<Optional<class_2561[]>> tooltipSupplier = Optional::empty;
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(class_2561 resetButtonKey, class_2561 fieldName, T value) {
        this.resetButtonKey = resetButtonKey;
        this.fieldName = fieldName;
        this.value = value;
    }

    /**
     * Takes only a plain value, while Cloth Config's builders also accept a Supplier for the
     * default.
     */
    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setTooltip(class_2561... tooltip) {
        this.tooltipSupplier = () -> Optional.of(tooltip);
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public abstract A build();

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }
}
