// Stand-in for Minecraft's Items (intermediary class_1802): the item kinds the mod checks for, by registry id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1802 {
    private static final Map<class_2960, class_1792> BY_ID = new HashMap<>();
    public static final class_1792 field_8802 = item("diamond_sword");
    public static final class_1792 field_8251 = item("compass");
    public static final class_1792 field_8345 = item("blue_dye");
    public static final class_1792 field_8759 = item("lapis_lazuli");
    public static final class_1792 field_8137 = item("nether_star");
    public static final class_1792 field_8777 = item("slime_ball");
    public static final class_1792 field_8131 = item("lime_dye");
    public static final class_1792 field_8687 = item("emerald");

    private class_1802() {
    }

    // Host side: the item with this id (e.g. minecraft:compass), or null.
    public static class_1792 byId(class_2960 id) {
        return BY_ID.get(id);
    }

    private static class_1792 item(String path) {
        class_1792 item = new class_1792();
        BY_ID.put(class_2960.method_60655("minecraft", path), item);
        return item;
    }
}
