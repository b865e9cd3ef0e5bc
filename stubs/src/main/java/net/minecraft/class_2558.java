// Stand-in for Minecraft's ClickEvent (intermediary class_2558): an interface with one record per action.
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    // CopyToClipboard
    record class_10606(String value) implements class_2558 {
    }

    // OpenUrl
    record class_10608(URI uri) implements class_2558 {
    }

    // RunCommand
    record class_10609(String command) implements class_2558 {
    }

    // SuggestCommand
    record class_10610(String command) implements class_2558 {
    }
}
