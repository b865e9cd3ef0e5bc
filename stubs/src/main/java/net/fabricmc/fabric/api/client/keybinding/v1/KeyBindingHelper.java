// Stand-in for Fabric API's KeyBindingHelper: registers a mod key binding in the host's list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> MOD_KEY_BINDINGS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        MOD_KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    // Host side: the bindings mods registered.
    public static List<class_304> registered() {
        return List.copyOf(MOD_KEY_BINDINGS);
    }
}
