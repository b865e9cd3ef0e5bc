// Stand-in for Minecraft's OrderedText (intermediary class_5481): one laid-out line of text.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    // Host side: the characters of the line.
    String asString();
}
