// Stand-in for Minecraft's MutableText (intermediary class_5250): a literal with a style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal) {
        this.literal = literal;
    }

    // append
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    // fillStyle: the given style's set attributes override this text's style.
    public class_5250 method_27696(class_2583 styleOverride) {
        style = styleOverride.withParent(style);
        return this;
    }

    // copy: same literal, style and siblings.
    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parentStyle) {
        class_2583 combined = style.withParent(parentStyle);
        if (!literal.isEmpty()) {
            Optional<T> result = visitor.accept(combined, literal);
            if (result.isPresent()) {
                return result;
            }
        }
        for (class_2561 sibling : siblings) {
            Optional<T> result = sibling.method_27658(visitor, combined);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5250 text && literal.equals(text.literal) && style.equals(text.style) && siblings.equals(text.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, style, siblings);
    }

    @Override
    public String toString() {
        // This gives the plain concatenated string, whereas Minecraft's MutableText.toString
        // describes the structure: content, siblings and style.
        return getString();
    }
}
