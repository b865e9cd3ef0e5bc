// Stand-in for Cloth Config's ConfigEntryBuilder: starts the field builders of the config entries.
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

public interface ConfigEntryBuilder {
    ConfigEntryBuilder setResetButtonKey(class_2561 resetButtonKey);

    BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value);

    StringListBuilder startStrList(class_2561 fieldName, List<String> value);

    StringFieldBuilder startStrField(class_2561 fieldName, String value);

    IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max);

    IntFieldBuilder startIntField(class_2561 fieldName, int value);

    ColorFieldBuilder startColorField(class_2561 fieldName, int value);

    <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> clazz, T value);
}
