// Stand-in for Minecraft's SignedMessage (intermediary class_7471): a player chat message with its signature.
package net.minecraft;

public class class_7471 {
    private final class_2561 content;
    private final class_7469 signature;

    public class_7471(class_2561 content, class_7469 signature) {
        this.content = content;
        this.signature = signature;
    }

    // getContent
    public class_2561 method_46291() {
        return content;
    }

    public class_7469 signature() {
        return signature;
    }
}
