// Stand-in for Cloth Config's StringListListEntry (a collapsible list of text cells).
// Clicking the label row opens or closes it; "+" puts an empty cell on top and starts editing it (typed text goes
// there until Enter); each cell is a text field with an "x" that removes it.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;

public class StringListListEntry extends AbstractValueEntry<List<String>> {
    private final List<Cell> cells = new ArrayList<>();
    private boolean expanded;
    // The cell "+" created, while it is still being typed into.
    private Cell adding;

    public StringListListEntry(class_2561 fieldName, class_2561 resetLabel, List<String> value, List<String> defaultValue,
                               Supplier<Optional<class_2561[]>> tooltipSupplier, Consumer<List<String>> saveConsumer) {
        super(fieldName, resetLabel, new ArrayList<>(value), defaultValue, tooltipSupplier, saveConsumer);
        setValue(value);
    }

    public boolean isExpanded() {
        return expanded;
    }

    // The cells, listed by the screen below this row while the list is expanded.
    public List<Cell> getCells() {
        return cells;
    }

    @Override
    public List<String> getValue() {
        List<String> values = new ArrayList<>();
        for (Cell cell : cells) values.add(cell.getValue());
        return values;
    }

    @Override
    protected void setValue(List<String> value) {
        cells.clear();
        for (String text : value) cells.add(new Cell(text));
    }

    @Override
    protected class_2561 label() {
        return class_2561.method_43470((expanded ? "▼ " : "▶ ") + getFieldName().getString() + " (" + cells.size() + ")");
    }

    @Override
    protected class_2561 valueText() {
        return class_2561.method_43470("+");
    }

    @Override
    protected boolean takesText() {
        return false;
    }

    @Override
    protected int boxWidth() {
        return 20;
    }

    @Override
    protected void boxClicked(double mouseX) {
        adding = new Cell("");
        adding.editText = "";
        cells.add(0, adding);
        expanded = true;
    }

    private boolean typingNewCell() {
        return adding != null && adding.editText != null && cells.contains(adding);
    }

    @Override
    public boolean charTyped(char chr) {
        return typingNewCell() && adding.charTyped(chr);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        return typingNewCell() && adding.method_25404(input);
    }

    @Override
    public void method_25365(boolean focused) {
        if (!focused && adding != null) {
            adding.method_25365(false);
            adding = null;
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) return true;
        double mx = click.comp_4798(), my = click.comp_4799();
        if (click.method_74245() != 0 || mx < rowX || mx >= boxX() || my < rowY || my >= rowY + 24) return false;
        expanded = !expanded;
        return true;
    }

    // A text field with no name whose reset button ("x") removes it.
    public final class Cell extends StringListEntry {
        private Cell(String text) {
            super(class_2561.method_43470(""), class_2561.method_43470("x"), text, null, Optional::empty, null);
        }

        @Override
        public int getItemHeight() {
            return 22;
        }

        @Override
        protected int boxWidth() {
            return rowWidth - resetWidth() - 4;
        }

        @Override
        protected boolean canReset() {
            return true;
        }

        @Override
        protected void reset() {
            cells.remove(this);
        }
    }
}
