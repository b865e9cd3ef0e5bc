// Stand-in for Minecraft's EntityLike (intermediary class_5568): declares getUuid.
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
    // getUuid
    UUID method_5667();
}
