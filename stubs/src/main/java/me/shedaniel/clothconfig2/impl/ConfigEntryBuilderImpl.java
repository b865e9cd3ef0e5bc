// Stand-in for Cloth Config's ConfigEntryBuilderImpl: each field builder takes the reset label set at its start.
package me.shedaniel.clothconfig2.impl;

import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.ColorFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringListBuilder;
import net.minecraft.class_2561;

public final class ConfigEntryBuilderImpl implements ConfigEntryBuilder {
    private class_2561 resetButtonKey = class_2561.method_43470("Reset");

    @Override
    public ConfigEntryBuilder setResetButtonKey(class_2561 resetButtonKey) {
        this.resetButtonKey = resetButtonKey;
        return this;
    }

    @Override
    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value) {
        return new BooleanToggleBuilder(resetButtonKey, fieldName, value);
    }

    @Override
    public StringListBuilder startStrList(class_2561 fieldName, List<String> value) {
        return new StringListBuilder(resetButtonKey, fieldName, value);
    }

    @Override
    public StringFieldBuilder startStrField(class_2561 fieldName, String value) {
        return new StringFieldBuilder(resetButtonKey, fieldName, value);
    }

    @Override
    public IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max) {
        return new IntSliderBuilder(resetButtonKey, fieldName, value, min, max);
    }

    @Override
    public IntFieldBuilder startIntField(class_2561 fieldName, int value) {
        return new IntFieldBuilder(resetButtonKey, fieldName, value);
    }

    @Override
    public ColorFieldBuilder startColorField(class_2561 fieldName, int value) {
        return new ColorFieldBuilder(resetButtonKey, fieldName, value);
    }

    @Override
    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(resetButtonKey, fieldName, clazz, value);
    }
}
