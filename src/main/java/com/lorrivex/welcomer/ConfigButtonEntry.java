/*
 * A Cloth Config list entry that holds no value, showing its field name on the left and a
 * fixed-size button on the right that runs an action when pressed. The button label comes from a
 * supplier that is read again on every render, so it can change while the screen is open. The
 * button is returned as the only child and the only narratable, which is how input and narration
 * reach it.
 */
package com.lorrivex.welcomer;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_6379;

public final class ConfigButtonEntry extends TooltipListEntry<Object> {
    private static final int HEIGHT = 24;
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;

    private final class_4185 button;
    private final Supplier<class_2561> buttonText;

    public ConfigButtonEntry(class_2561 fieldName, class_2561 buttonText, class_2561 tooltip, Runnable action) {
        // Fixed text is wrapped in a supplier that always returns the same component.
        this(fieldName, () -> buttonText, tooltip, action);
    }

    public ConfigButtonEntry(class_2561 fieldName, Supplier<class_2561> buttonText, class_2561 tooltip, Runnable action) {
        // The tooltip supplier always yields a tooltip of one line; the last argument is passed as
        // false.
        super(fieldName, () -> Optional.of(new class_2561[]{tooltip}), false);
        this.buttonText = buttonText;
        // The press callback ignores its argument and runs the action; the label given here is
        // replaced on each render.
        this.button = class_4185.method_46430(buttonText.get(), ignored -> action.run())
                .method_46437(BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431();
    }

    @Override
    public void render(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
        super.render(context, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, tickDelta);

        context.method_51439(
                class_310.method_1551().field_1772,
                getFieldName(),
                x,
                y + 6,
                getPreferredTextColor(),
                false
        );

        this.button.method_25355(this.buttonText.get());
        // Placed again on every frame, flush with the entry's right edge and 2 px below its top,
        // which leaves 2 px spare in the 24 px row.
        this.button.method_55444(BUTTON_WIDTH, BUTTON_HEIGHT, x + entryWidth - BUTTON_WIDTH, y + 2);
        this.button.method_25394(context, mouseX, mouseY, tickDelta);
    }

    @Override
    public Object getValue() {
        // The entry carries no value, so this returns null and there is no default.
        return null;
    }

    @Override
    public Optional<Object> getDefaultValue() {
        return Optional.empty();
    }

    @Override
    public int getItemHeight() {
        return HEIGHT;
    }

    @Override
    public List<? extends class_364> method_25396() {
        return List.of(this.button);
    }

    @Override
    public List<? extends class_6379> narratables() {
        return List.of(this.button);
    }
}
