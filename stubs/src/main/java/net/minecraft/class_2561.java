// Stand-in for Minecraft's Text (intermediary class_2561): styled text; its segments are its own literal
// followed by its siblings, each styled on top of its parent's style.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    class_5250 method_27661();

    @Override
    default String getString() {
        return class_5348.super.getString();
    }
}
