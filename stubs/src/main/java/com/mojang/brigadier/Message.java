// Stand-in for brigadier's Message: a text that can be shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
