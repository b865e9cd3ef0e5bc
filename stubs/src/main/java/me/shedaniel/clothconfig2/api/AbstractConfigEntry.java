// Stand-in for Cloth Config's AbstractConfigEntry (a row of the config list: value, drawing, clicks to children).
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_6379;

public abstract class AbstractConfigEntry<T> implements class_4069 {
    // Where the last render drew this row; clicks are tested against what was drawn.
    protected int rowX, rowY, rowWidth, rowHeight;

    public abstract T getValue();

    public abstract Optional<T> getDefaultValue();

    public abstract int getItemHeight();

    public abstract List<? extends class_6379> narratables();

    public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float delta) {
        rowX = x;
        rowY = y;
        rowWidth = entryWidth;
        rowHeight = entryHeight;
    }

    // Entries that hold a value write it through their save consumer; a bare entry has nothing to write.
    public void save() {
    }

    public boolean isEdited() {
        return false;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : method_25396()) {
            if (child.method_25402(click, doubled)) return true;
        }
        return false;
    }
}
