// Stand-in for LWJGL's GLFW: the key constants the mod and host use, and glfwGetKey answering from the
// stand-in keyboard state (the real one needs a window).
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Declares only these key constants, whereas GLFW defines every key, such as F1, so a name missing
 * here has no field.
 */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_UNKNOWN = -1;
    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_SLASH = 47;
    public static final int GLFW_KEY_1 = 49;
    public static final int GLFW_KEY_9 = 57;
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_D = 68;
    public static final int GLFW_KEY_F = 70;
    public static final int GLFW_KEY_S = 83;
    public static final int GLFW_KEY_T = 84;
    public static final int GLFW_KEY_W = 87;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_BACKSPACE = 259;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_F5 = 294;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_LEFT_ALT = 342;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;
    public static final int GLFW_KEY_RIGHT_CONTROL = 345;
    public static final int GLFW_KEY_RIGHT_ALT = 346;

    private static final Set<Integer> HELD_KEYS = ConcurrentHashMap.newKeySet();

    private GLFW() {
    }

    /**
     * Ignores the window and answers from keys set through setKeyHeld, unlike GLFW, which reports
     * that window's last key state.
     */
    public static int glfwGetKey(long window, int key) {
        return HELD_KEYS.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    // Host side: the stand-in keyboard state that glfwGetKey answers from.
    public static void setKeyHeld(int key, boolean held) {
        if (held) {
            HELD_KEYS.add(key);
        } else {
            HELD_KEYS.remove(key);
        }
    }
}
