// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a player with a profile and an inventory.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_11890 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(GameProfile profile) {
        super(profile.id());
        this.profile = profile;
    }

    // getInventory
    public class_1661 method_31548() {
        return inventory;
    }

    // getGameProfile
    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }
}
