// Stand-in for Cloth Config's ConfigEntryBuilder: starts the field builders of the config entries; each field
// builder takes the reset label set at its start.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.ColorFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringListBuilder;
import net.minecraft.class_2561;

public final class ConfigEntryBuilder {
    /**
     * The default reset label is the fixed English literal "Reset" here, whereas Cloth Config
     * defaults it to the translatable key text.cloth-config.reset_value.
     */
    private class_2561 resetButtonKey = class_2561.method_43470("Reset");

    ConfigEntryBuilder() {
    }

    public ConfigEntryBuilder setResetButtonKey(class_2561 resetButtonKey) {
        this.resetButtonKey = resetButtonKey;
        return this;
    }

    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value) {
        return new BooleanToggleBuilder(resetButtonKey, fieldName, value);
    }

    public StringListBuilder startStrList(class_2561 fieldName, List<String> value) {
        return new StringListBuilder(resetButtonKey, fieldName, value);
    }

    public StringFieldBuilder startStrField(class_2561 fieldName, String value) {
        return new StringFieldBuilder(resetButtonKey, fieldName, value);
    }

    public IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max) {
        return new IntSliderBuilder(resetButtonKey, fieldName, value, min, max);
    }

    public IntFieldBuilder startIntField(class_2561 fieldName, int value) {
        return new IntFieldBuilder(resetButtonKey, fieldName, value);
    }

    public ColorFieldBuilder startColorField(class_2561 fieldName, int value) {
        return new ColorFieldBuilder(resetButtonKey, fieldName, value);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(resetButtonKey, fieldName, clazz, value);
    }
}
