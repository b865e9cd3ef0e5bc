// Stand-in for Fabric API's KeyBindingHelper: registers a mod key binding. The stand-in KeyBinding already joins the
// host's list of bindings when it is created, so registering only hands it back.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return keyBinding;
    }
}
