// Stand-in for Minecraft's GameOptions (intermediary class_315): the 8 vanilla key bindings the mod reads, and the
// perspective (F5) the host renders by.
// Attack and use are mouse buttons in the game; here they are unbound and can be held by binding id.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "movement"));
    private static final class_304.class_11900 GAMEPLAY = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "gameplay"));
    private static final class_304.class_11900 MISC = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "misc"));
    public final class_304 field_1894 = key("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final class_304 field_1913 = key("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final class_304 field_1881 = key("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final class_304 field_1849 = key("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final class_304 field_1903 = key("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final class_304 field_1832 = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final class_304 field_1886 = key("key.attack", GLFW.GLFW_KEY_UNKNOWN, GAMEPLAY);
    public final class_304 field_1904 = key("key.use", GLFW.GLFW_KEY_UNKNOWN, GAMEPLAY);
    // Host side: F5 toggles the camera between first and third person (the game cycles perspectives); in third
    // person the game also renders your own player.
    public final class_304 togglePerspective = key("key.togglePerspective", GLFW.GLFW_KEY_F5, MISC);
    public boolean thirdPerson;

    private static class_304 key(String id, int code, class_304.class_11900 category) {
        return new class_304(id, class_3675.class_307.field_1668, code, category);
    }
}
