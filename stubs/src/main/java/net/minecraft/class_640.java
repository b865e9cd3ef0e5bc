// Stand-in for Minecraft's PlayerListEntry (intermediary class_640): a tab list entry holding a player's profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    // getProfile
    public GameProfile method_2966() {
        return profile;
    }
}
