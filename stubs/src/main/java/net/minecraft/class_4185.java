// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a button that runs its PressAction.
package net.minecraft;

public class class_4185 extends class_4264 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    // builder
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    // PressAction
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    // Builder (default size 150 x 20)
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        // dimensions
        public class_7840 method_46434(int newX, int newY, int newWidth, int newHeight) {
            this.x = newX;
            this.y = newY;
            return method_46437(newWidth, newHeight);
        }

        // size
        public class_7840 method_46437(int newWidth, int newHeight) {
            this.width = newWidth;
            this.height = newHeight;
            return this;
        }

        // build
        public class_4185 method_46431() {
            // Minecraft's builder also passes a narration supplier and can set a tooltip, while
            // this one builds from position, size, message and action only.
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
