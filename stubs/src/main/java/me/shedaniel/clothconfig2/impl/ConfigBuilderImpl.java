// Stand-in for Cloth Config's ConfigBuilderImpl: keeps categories by title text, in the order they were first asked for.
package me.shedaniel.clothconfig2.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class ConfigBuilderImpl implements ConfigBuilder {
    private final Map<String, ConfigCategoryImpl> categories = new LinkedHashMap<>();
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private boolean transparentBackground;
    private boolean confirmSave;
    private Runnable savingRunnable;

    @Override
    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigBuilder transparentBackground() {
        this.transparentBackground = true;
        return this;
    }

    // The stand-in scrolls at once (no animation), so the smooth-scroll choices change nothing.
    @Override
    public ConfigBuilder setShouldListSmoothScroll(boolean smooth) {
        return this;
    }

    @Override
    public ConfigBuilder setShouldTabsSmoothScroll(boolean smooth) {
        return this;
    }

    @Override
    public ConfigBuilder setDoesConfirmSave(boolean confirmSave) {
        this.confirmSave = confirmSave;
        return this;
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilderImpl();
    }

    @Override
    public ConfigCategory getOrCreateCategory(class_2561 title) {
        return categories.computeIfAbsent(title.getString(), key -> new ConfigCategoryImpl(title));
    }

    @Override
    public class_437 build() {
        return new ClothConfigScreen(parent, title, List.copyOf(categories.values()), transparentBackground, confirmSave, savingRunnable);
    }
}
