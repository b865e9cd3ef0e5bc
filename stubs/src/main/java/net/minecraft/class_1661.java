// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): the nine hotbar stacks (slots 0-8, the only
// ones the mod reads) and the selected hotbar slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] hotbar = new class_1799[9];
    private int selectedSlot;

    public class_1661() {
        Arrays.fill(hotbar, class_1799.EMPTY);
    }

    // getSelectedSlot
    public int method_67532() {
        return selectedSlot;
    }

    // getStack
    public class_1799 method_5438(int slot) {
        return hotbar[slot];
    }

    // Host side: a hotbar number key selects that slot (0-8).
    public void setSelectedSlot(int slot) {
        selectedSlot = slot;
    }

    // Host side: the server puts a stack into a hotbar slot (0-8).
    public void setStack(int slot, class_1799 stack) {
        hotbar[slot] = stack;
    }
}
