// Stand-in for Minecraft's OtherClientPlayerEntity (intermediary class_745): another player seen by this client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(GameProfile profile) {
        super(profile);
    }
}
