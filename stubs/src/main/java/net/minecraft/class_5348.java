// Stand-in for Minecraft's StringVisitable (intermediary class_5348): text that can be visited segment by segment.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder builder = new StringBuilder();
        method_27658((style, segment) -> {
            builder.append(segment);
            return Optional.empty();
        }, class_2583.field_24360);
        return builder.toString();
    }

    // StyledVisitor: called once per styled segment; a present result stops the visit.
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
