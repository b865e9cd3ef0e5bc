// Stand-in for Minecraft's MessageType (intermediary class_2556); Parameters decorates a player chat message.
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    // Parameters: the sender's name; the vanilla chat decoration is "<name> content".
    public record class_7602(class_2561 name) {
        public class_2561 applyChatDecoration(class_2561 content) {
            return class_2561.method_43470("<" + name.getString() + "> ").method_10852(content);
        }
    }
}
