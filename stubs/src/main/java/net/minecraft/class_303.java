// Stand-in for Minecraft's ChatHudLine (intermediary class_303): one chat line with the tick it was added.
package net.minecraft;

public record class_303(int comp_892, class_2561 comp_893, class_7469 comp_915, class_7591 comp_894) {
}
