// Stand-in for Cloth Config's ConfigCategory: one tab of the config screen, a title and its entries in insertion order.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

@SuppressWarnings("rawtypes")
public final class ConfigCategory {
    private final class_2561 title;
    private final List<AbstractConfigListEntry> entries = new ArrayList<>();

    ConfigCategory(class_2561 title) {
        this.title = title;
    }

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
