// Stand-in for Cloth Config's ConfigCategoryImpl: a tab title and its entries in insertion order.
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;

@SuppressWarnings("rawtypes")
public final class ConfigCategoryImpl implements ConfigCategory {
    private final class_2561 title;
    private final List<AbstractConfigListEntry> entries = new ArrayList<>();

    ConfigCategoryImpl(class_2561 title) {
        this.title = title;
    }

    @Override
    public ConfigCategory addEntry(AbstractConfigListEntry entry) {
        entries.add(entry);
        return this;
    }

    public class_2561 getTitle() {
        return title;
    }

    public List<AbstractConfigListEntry> getEntries() {
        return entries;
    }
}
