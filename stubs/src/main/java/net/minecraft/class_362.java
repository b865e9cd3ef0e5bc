// Stand-in for Minecraft's AbstractParentElement (intermediary class_362): passes input on to its children and
// keeps the focused and dragging state.
package net.minecraft;

public abstract class class_362 implements class_4069 {
    private class_364 focused;
    private boolean dragging;

    // Host side: moves focus to element (the game's ParentElement.setFocused(Element)).
    public void setFocused(class_364 element) {
        if (focused != null && focused != element) {
            focused.method_25365(false);
        }
        if (element != null) {
            element.method_25365(true);
        }
        focused = element;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : method_25396()) {
            if (child.isMouseOver(click.comp_4798(), click.comp_4799()) && child.method_25402(click, doubled)) {
                setFocused(child);
                if (click.method_74245() == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && dragging) {
            dragging = false;
            if (focused != null) {
                return focused.method_25406(click);
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return focused != null && dragging && click.method_74245() == 0 && focused.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each hovered child is tried in turn until one accepts the scroll, whereas Minecraft
        // offers the scroll only to the first hovered child.
        for (class_364 child : method_25396()) {
            if (child.isMouseOver(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        return focused != null && focused.method_25404(input);
    }

    @Override
    public boolean charTyped(char chr) {
        return focused != null && focused.charTyped(chr);
    }
}
