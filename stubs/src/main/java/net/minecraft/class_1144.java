// Stand-in for Minecraft's SoundManager (intermediary class_1144): plays a registered sound (prints it).
package net.minecraft;

import standin.console.Out;

public class class_1144 {
    // play
    public class_1140.class_11518 method_4873(class_1113 sound) {
        if (class_7923.field_41172.method_17966(sound.method_4775()).isEmpty()) {
            return class_1140.class_11518.field_60956;
        }
        Out.line("[sound] " + sound.method_4775() + " volume=" + sound.getVolume() + " pitch=" + sound.getPitch());
        return class_1140.class_11518.field_60954;
    }
}
