// Stand-in for Cloth Config's SubCategoryListEntry (collapsible section; clicking its label calls setExpanded(!expanded)).
// While expanded, the screen lists its entries below the label row.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_6379;

@SuppressWarnings("rawtypes")
public class SubCategoryListEntry extends TooltipListEntry<List<AbstractConfigListEntry>> {
    private final List<AbstractConfigListEntry> entries;
    private boolean expanded;

    public SubCategoryListEntry(class_2561 categoryName, List<AbstractConfigListEntry> entries, boolean defaultExpanded) {
        super(categoryName, Optional::empty, false);
        this.entries = entries;
        this.expanded = defaultExpanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<AbstractConfigListEntry> getValue() {
        return entries;
    }

    @Override
    public Optional<List<AbstractConfigListEntry>> getDefaultValue() {
        return Optional.empty();
    }

    // The label row only: the screen lists the entries as rows of their own.
    @Override
    public int getItemHeight() {
        // Unlike Cloth Config, whose getItemHeight adds the heights of the entries while the
        // section is expanded, this always gives 24.
        return 24;
    }

    @Override
    public void save() {
        for (AbstractConfigListEntry entry : entries) entry.save();
    }

    // The label row: drawn over the whole row width.
    @Override
    public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float delta) {
        super.render(graphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
        graphics.method_25294(x, y + 2, x + entryWidth, y + 22, hovered ? 0xFF3A3A4A : 0xFF2A2A34);
        graphics.method_27535(class_310.method_1551().field_1772,
                class_2561.method_43470((expanded ? "▼ " : "▶ ") + getFieldName().getString()), x + 4, y + 8, getPreferredTextColor());
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        if (click.method_74245() != 0 || mx < rowX || mx >= rowX + rowWidth || my < rowY || my >= rowY + 24) return false;
        setExpanded(!expanded);
        return true;
    }

    @Override
    public List<? extends class_364> method_25396() {
        return entries;
    }

    @Override
    public List<? extends class_6379> narratables() {
        return List.of();
    }
}
