// Stand-in for Minecraft's ItemStack (intermediary class_1799): only the empty stack exists here (no item is ever given).
package net.minecraft;

public class class_1799 {
    public static final class_1799 EMPTY = new class_1799();

    // isOf: the empty stack is of no item.
    public boolean method_31574(class_1792 item) {
        return false;
    }
}
