// Stand-in for Minecraft's AbstractInput (intermediary class_11907): common interface of the input records.
package net.minecraft;

public interface class_11907 {
    // getKeycode
    int method_74228();
}
