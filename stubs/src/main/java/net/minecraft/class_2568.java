// Stand-in for Minecraft's HoverEvent (intermediary class_2568): an interface; ShowText is the only action used.
package net.minecraft;

public interface class_2568 {
    // ShowText
    record class_10613(class_2561 value) implements class_2568 {
    }
}
