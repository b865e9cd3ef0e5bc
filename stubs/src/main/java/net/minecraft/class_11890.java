// Stand-in for Minecraft's PlayerLikeEntity (intermediary class_11890).
package net.minecraft;

import java.util.UUID;

public abstract class class_11890 extends class_1297 {
    protected class_11890(UUID uuid) {
        super(uuid);
    }
}
