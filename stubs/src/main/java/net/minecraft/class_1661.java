// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 41 slots and the selected hotbar slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
    private final class_1799[] stacks = new class_1799[41];
    private int selectedSlot;

    public class_1661() {
        Arrays.fill(stacks, class_1799.EMPTY);
    }

    // getSelectedSlot
    public int method_67532() {
        return selectedSlot;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.EMPTY;
    }

    // Host side: puts a stack in a slot.
    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    // Host side: selects a hotbar slot.
    public void setSelectedSlot(int slot) {
        selectedSlot = slot;
    }
}
