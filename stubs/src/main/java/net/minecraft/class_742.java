// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player in the client world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(GameProfile profile) {
        super(profile);
    }
}
