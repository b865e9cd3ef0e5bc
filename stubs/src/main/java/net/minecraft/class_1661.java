// Stand-in for Minecraft's PlayerInventory (intermediary class_1661). Nothing in the stand-in game gives items or
// changes the hotbar, so every slot holds the empty stack and the first hotbar slot stays selected.
package net.minecraft;

public class class_1661 {
    // getSelectedSlot
    public int method_67532() {
        return 0;
    }

    // getStack
    public class_1799 method_5438(int slot) {
        return class_1799.EMPTY;
    }
}
