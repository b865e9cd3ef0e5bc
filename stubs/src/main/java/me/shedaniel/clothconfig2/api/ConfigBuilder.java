// Stand-in for Cloth Config's ConfigBuilder: collects categories and settings and builds the config screen.
// Categories are kept by title text, in the order they were first asked for.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private boolean transparentBackground;
    private boolean confirmSave;
    private Runnable savingRunnable;

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder transparentBackground() {
        this.transparentBackground = true;
        return this;
    }

    // The stand-in scrolls at once (no animation), so the smooth-scroll choices change nothing.
    public ConfigBuilder setShouldListSmoothScroll(boolean smooth) {
        return this;
    }

    public ConfigBuilder setShouldTabsSmoothScroll(boolean smooth) {
        return this;
    }

    public ConfigBuilder setDoesConfirmSave(boolean confirmSave) {
        this.confirmSave = confirmSave;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public ConfigCategory getOrCreateCategory(class_2561 title) {
        return categories.computeIfAbsent(title.getString(), key -> new ConfigCategory(title));
    }

    public class_437 build() {
        return new ClothConfigScreen(parent, title, List.copyOf(categories.values()), transparentBackground, confirmSave, savingRunnable);
    }
}
