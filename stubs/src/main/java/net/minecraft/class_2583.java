// Stand-in for Minecraft's Style (intermediary class_2583): immutable colour, bold, italic, click/hover events
// and font; unset attributes are inherited from the parent style.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    public final Integer color;
    public final Boolean bold;
    public final Boolean italic;
    public final class_2558 clickEvent;
    public final class_2568 hoverEvent;
    public final class_11719 font;

    private class_2583(Integer color, Boolean bold, Boolean italic, class_2558 clickEvent, class_2568 hoverEvent, class_11719 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10982(Boolean newBold) {
        return new class_2583(color, newBold, italic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10978(Boolean newItalic) {
        return new class_2583(color, bold, newItalic, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10958(class_2558 newClickEvent) {
        return new class_2583(color, bold, italic, newClickEvent, hoverEvent, font);
    }

    public class_2583 method_10949(class_2568 newHoverEvent) {
        return new class_2583(color, bold, italic, clickEvent, newHoverEvent, font);
    }

    public class_2583 method_27704(class_11719 newFont) {
        return new class_2583(color, bold, italic, clickEvent, hoverEvent, newFont);
    }

    // Host side: this style with its unset attributes taken from parent.
    public class_2583 withParent(class_2583 parent) {
        if (this == field_24360) {
            return parent;
        }
        if (parent == field_24360) {
            return this;
        }
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
            italic != null ? italic : parent.italic, clickEvent != null ? clickEvent : parent.clickEvent,
            hoverEvent != null ? hoverEvent : parent.hoverEvent, font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2583 style && Objects.equals(color, style.color) && Objects.equals(bold, style.bold)
            && Objects.equals(italic, style.italic) && Objects.equals(clickEvent, style.clickEvent)
            && Objects.equals(hoverEvent, style.hoverEvent) && Objects.equals(font, style.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, clickEvent, hoverEvent, font);
    }
}
