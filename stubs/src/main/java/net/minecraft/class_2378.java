// Stand-in for Minecraft's Registry (intermediary class_2378): values by identifier.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    // getOptionalValue
    Optional<T> method_17966(class_2960 id);
}
