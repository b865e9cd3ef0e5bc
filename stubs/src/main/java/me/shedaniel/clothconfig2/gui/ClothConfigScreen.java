// Stand-in for Cloth Config's ClothConfigScreen (the screen ConfigBuilder.build() returns).
// Title, tabs (one per category, wrapping onto more rows), the selected category's entries as a scrollable list,
// Cancel / Save at the bottom. Clicks on list rows are tested against the rows drawn by the last render, as in the
// game, which draws a frame before any input.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.StringListListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ClothConfigScreen extends class_437 {
    private static final int TABS_TOP = 18, TAB_HEIGHT = 16, INDENT = 12, SCROLL_STEP = 20;

    private record Row(AbstractConfigEntry entry, int depth) {
    }

    private record Placed(AbstractConfigEntry entry, int x, int y, int width, int height) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + width && my >= y && my < y + height;
        }
    }

    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final boolean transparentBackground;
    private final boolean confirmSave;
    private final Runnable savingRunnable;
    private final List<Placed> drawnRows = new ArrayList<>();
    private int selectedCategory;
    private int scroll;
    private AbstractConfigEntry focused;
    private boolean confirming;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories,
                             boolean transparentBackground, boolean confirmSave, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.transparentBackground = transparentBackground;
        this.confirmSave = confirmSave;
        this.savingRunnable = savingRunnable;
    }

    // ---- layout ----

    private List<int[]> tabBounds() {
        List<int[]> bounds = new ArrayList<>();
        int x = 6, y = TABS_TOP;
        for (ConfigCategory category : categories) {
            int w = field_22793.method_27525(category.getTitle()) + 10;
            if (x + w > field_22789 - 6 && x > 6) {
                x = 6;
                y += TAB_HEIGHT + 2;
            }
            bounds.add(new int[]{x, y, w});
            x += w + 2;
        }
        return bounds;
    }

    private int listTop() {
        List<int[]> tabs = tabBounds();
        return (tabs.isEmpty() ? TABS_TOP : tabs.getLast()[1] + TAB_HEIGHT) + 4;
    }

    private int listBottom() {
        return field_22790 - 30;
    }

    private int[] cancelBounds() {
        return new int[]{field_22789 / 2 - 154, field_22790 - 25, 150};
    }

    private int[] saveBounds() {
        return new int[]{field_22789 / 2 + 4, field_22790 - 25, 150};
    }

    private static boolean inside(int[] b, int height, double mx, double my) {
        return mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + height;
    }

    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        if (!categories.isEmpty()) addRows(categories.get(selectedCategory).getEntries(), 0, rows);
        return rows;
    }

    private void addRows(List<? extends AbstractConfigEntry> entries, int depth, List<Row> rows) {
        for (AbstractConfigEntry entry : entries) {
            rows.add(new Row(entry, depth));
            if (entry instanceof SubCategoryListEntry sub && sub.isExpanded()) addRows(sub.getValue(), depth + 1, rows);
            if (entry instanceof StringListListEntry list && list.isExpanded()) addRows(list.getCells(), depth + 1, rows);
        }
    }

    // ---- drawing ----

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = field_22793;
        boolean inWorld = transparentBackground && field_22787.field_1687 != null;
        context.method_25294(0, 0, field_22789, field_22790, inWorld ? 0xA0101010 : 0xFF202020);
        context.method_27534(font, title, field_22789 / 2, 6, 0xFFFFFFFF);

        List<int[]> tabs = tabBounds();
        for (int i = 0; i < tabs.size(); i++) {
            int[] b = tabs.get(i);
            boolean selected = i == selectedCategory;
            context.method_25294(b[0], b[1], b[0] + b[2], b[1] + TAB_HEIGHT, selected ? 0xFF606060 : 0xFF303030);
            context.method_27535(font, categories.get(i).getTitle(), b[0] + 5, b[1] + 4, selected ? 0xFFFFFFFF : 0xFFA0A0A0);
        }

        int top = listTop(), bottom = listBottom(), left = 16, width = field_22789 - 32;
        List<Row> rows = rows();
        int content = 0;
        for (Row row : rows) content += row.entry().getItemHeight();
        int maxScroll = Math.max(0, content - (bottom - top));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        drawnRows.clear();
        Placed hovered = null;
        int y = top - scroll;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int h = row.entry().getItemHeight();
            if (y >= top && y + h <= bottom) {
                Placed placed = new Placed(row.entry(), left + row.depth() * INDENT, y, width - row.depth() * INDENT, h);
                boolean over = placed.contains(mouseX, mouseY);
                if (over) hovered = placed;
                row.entry().render(context, i, y, placed.x(), placed.width(), h, mouseX, mouseY, over, delta);
                drawnRows.add(placed);
            }
            y += h;
        }
        if (maxScroll > 0) {
            int track = bottom - top, thumb = Math.max(10, track * track / content);
            int thumbY = top + scroll * (track - thumb) / maxScroll;
            context.method_25294(field_22789 - 10, top, field_22789 - 6, bottom, 0xFF101010);
            context.method_25294(field_22789 - 10, thumbY, field_22789 - 6, thumbY + thumb, 0xFF909090);
        }

        // Both buttons carry fixed English labels, and Save is always active here; in Cloth Config
        // the save button is active only once an entry has been edited and no entry reports an
        // error.
        drawButton(context, font, cancelBounds(), class_2561.method_43470("Cancel"));
        drawButton(context, font, saveBounds(), class_2561.method_43470(confirming ? "Confirm save" : "Save"));

        if (hovered != null && hovered.entry() instanceof TooltipListEntry tooltipEntry) {
            Optional<class_2561[]> tooltip = tooltipEntry.getTooltip();
            tooltip.ifPresent(lines -> drawTooltip(context, font, lines, mouseX, mouseY));
        }
    }

    private static void drawButton(class_332 context, class_327 font, int[] b, class_2561 label) {
        context.method_25294(b[0], b[1], b[0] + b[2], b[1] + 20, 0xFF505050);
        context.method_27534(font, label, b[0] + b[2] / 2, b[1] + 6, 0xFFFFFFFF);
    }

    private void drawTooltip(class_332 context, class_327 font, class_2561[] lines, int mouseX, int mouseY) {
        List<String> wrapped = new ArrayList<>();
        for (class_2561 line : lines) {
            StringBuilder current = new StringBuilder();
            for (String word : line.getString().split(" ")) {
                if (!current.isEmpty() && font.method_1727(current + " " + word) > 230) {
                    wrapped.add(current.toString());
                    current.setLength(0);
                }
                current.append(current.isEmpty() ? "" : " ").append(word);
            }
            wrapped.add(current.toString());
        }
        int w = 0;
        for (String line : wrapped) w = Math.max(w, font.method_1727(line));
        w += 6;
        int h = wrapped.size() * 10 + 4;
        int x = mouseX + 12 + w > field_22789 ? Math.max(0, mouseX - 12 - w) : mouseX + 12;
        int y = Math.max(0, Math.min(mouseY - 12, field_22790 - h));
        context.method_25294(x, y, x + w, y + h, 0xF0100010);
        for (int i = 0; i < wrapped.size(); i++) context.method_25303(font, wrapped.get(i), x + 3, y + 3 + i * 10, 0xFFFFFFFF);
    }

    // ---- input ----

    private void setFocusedEntry(AbstractConfigEntry entry) {
        if (focused == entry) return;
        if (focused != null) focused.method_25365(false);
        focused = entry;
        if (entry != null) entry.method_25365(true);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        if (click.method_74245() != 0) return false;
        if (inside(saveBounds(), 20, mx, my)) {
            save();
            return true;
        }
        confirming = false;
        if (inside(cancelBounds(), 20, mx, my)) {
            method_25419();
            return true;
        }
        List<int[]> tabs = tabBounds();
        for (int i = 0; i < tabs.size(); i++) {
            if (inside(tabs.get(i), TAB_HEIGHT, mx, my)) {
                setFocusedEntry(null);
                selectedCategory = i;
                scroll = 0;
                drawnRows.clear();
                return true;
            }
        }
        for (Placed placed : List.copyOf(drawnRows)) {
            if (placed.contains(mx, my)) {
                AbstractConfigEntry entry = placed.entry();
                if (focused != entry) setFocusedEntry(null);
                boolean handled = entry.method_25402(click, doubled);
                boolean stillListed = rows().stream().anyMatch(row -> row.entry() == entry);
                setFocusedEntry(handled && stillListed ? entry : null);
                return handled;
            }
        }
        setFocusedEntry(null);
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return focused != null && focused.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseY < listTop() || mouseY >= listBottom()) return false;
        scroll = Math.max(0, scroll - (int) Math.round(verticalAmount * SCROLL_STEP));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Escape (not taken by the entry) closes through Screen's keyPressed.
        return focused != null && focused.method_25404(input) || super.method_25404(input);
    }

    @Override
    public boolean charTyped(char chr) {
        return focused != null && focused.charTyped(chr);
    }

    private void save() {
        setFocusedEntry(null);
        if (confirmSave && !confirming) {
            confirming = true;
            return;
        }
        confirming = false;
        for (ConfigCategory category : categories) {
            for (AbstractConfigEntry entry : category.getEntries()) entry.save();
        }
        if (savingRunnable != null) savingRunnable.run();
        field_22787.method_1507(parent);
    }

    // Cancel / Esc: back to the parent screen without saving.
    @Override
    public void method_25419() {
        setFocusedEntry(null);
        field_22787.method_1507(parent);
    }
}
