// Stand-in for Minecraft's RenderLayer (intermediary class_1921): how something is drawn; here, its texture.
package net.minecraft;

public class class_1921 {
    private final class_2960 texture;

    public class_1921(class_2960 texture) {
        this.texture = texture;
    }

    public class_2960 texture() {
        return texture;
    }
}
