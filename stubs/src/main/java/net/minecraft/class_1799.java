// Stand-in for Minecraft's ItemStack (intermediary class_1799): a stack of one item kind; the empty stack holds none.
package net.minecraft;

public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null);
    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    // isOf
    public boolean method_31574(class_1792 item) {
        return this.item == item;
    }
}
