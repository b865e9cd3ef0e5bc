// Stand-in for Minecraft's StyleSpriteSource (intermediary class_11719); Font names a font by id.
package net.minecraft;

public interface class_11719 {
    // Font
    record class_11721(class_2960 id) implements class_11719 {
    }
}
