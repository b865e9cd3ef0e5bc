// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named binding to a GLFW key; counts presses
// (wasPressed) and tracks holding (isPressed). All bindings are kept by translation key, as in the game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();
    private final int code;
    private boolean pressed;
    private int timesPressed;

    // Every binding here uses GLFW key codes (the only InputUtil.Type), and the stand-in has no Controls screen to
    // list them by category, so neither is kept.
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
        KEYS_BY_ID.put(translationKey, this);
    }

    // wasPressed: true once per press.
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    // isPressed: true while held.
    public boolean method_1434() {
        return pressed;
    }

    // Host side: one press (key down and up) of this binding.
    public void press() {
        timesPressed++;
    }

    // Host side: hold or release this binding; holding counts as a press.
    public void setPressed(boolean down) {
        if (down && !pressed) {
            timesPressed++;
        }
        pressed = down;
    }

    // Host side: the binding with this translation key, or null.
    public static class_304 byId(String translationKey) {
        return KEYS_BY_ID.get(translationKey);
    }

    // Host side: a GLFW key went down or up; every binding on that key follows it (unbound ones never do).
    public static void onKey(int key, boolean down) {
        for (class_304 binding : KEYS_BY_ID.values()) {
            if (binding.code == key && key != GLFW.GLFW_KEY_UNKNOWN) {
                binding.setPressed(down);
            }
        }
    }

    // Category
    public record class_11900(class_2960 id) {
        // create
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
