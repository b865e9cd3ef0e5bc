// Stand-in for Minecraft's Items (intermediary class_1802): the item kinds the mod checks for.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8802 = new class_1792();
    public static final class_1792 field_8251 = new class_1792();
    public static final class_1792 field_8345 = new class_1792();
    public static final class_1792 field_8759 = new class_1792();
    public static final class_1792 field_8137 = new class_1792();
    public static final class_1792 field_8777 = new class_1792();
    public static final class_1792 field_8131 = new class_1792();
    public static final class_1792 field_8687 = new class_1792();

    private class_1802() {
    }
}
