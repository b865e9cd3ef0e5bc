// Stand-in for Cloth Config's AbstractConfigListEntry: a config entry with a field name.
package me.shedaniel.clothconfig2.api;

import net.minecraft.class_2561;

public abstract class AbstractConfigListEntry<T> extends AbstractConfigEntry<T> {
    private final class_2561 fieldName;

    public AbstractConfigListEntry(class_2561 fieldName) {
        this.fieldName = fieldName;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    // The stand-in's entries never hold an invalid value (bad typed text is not committed), so names draw white.
    public final int getPreferredTextColor() {
        return 0xFFFFFFFF;
    }
}
