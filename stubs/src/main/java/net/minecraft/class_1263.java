// Stand-in for Minecraft's Inventory (intermediary class_1263): declares getStack.
package net.minecraft;

public interface class_1263 {
    // getStack
    class_1799 method_5438(int slot);
}
