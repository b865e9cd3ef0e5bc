// Stand-in for Minecraft's DrawContext (intermediary class_332): prints each draw call through Out, with the
// coordinates passed through the current Matrix3x2fStack transform.
package net.minecraft;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import standin.console.Out;

/**
 * Prints each draw call as one line instead of rendering it, after passing its points through the
 * 2D matrix stack; the shadow flag and the text renderer argument are ignored, so shadowed and
 * plain text print the same.
 */
public class class_332 {
    private final int width;
    private final int height;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    // fill
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
        Out.line("[draw] fill " + Math.round(Math.min(a.x, b.x)) + " " + Math.round(Math.min(a.y, b.y)) + " "
            + Math.round(Math.max(a.x, b.x)) + " " + Math.round(Math.max(a.y, b.y)) + " " + hex(color));
    }

    // drawCenteredTextWithShadow
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawString(text.getString(), centerX - textRenderer.method_27525(text) / 2, y, color);
    }

    // drawTextWithShadow (String)
    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        drawString(text, x, y, color);
    }

    // drawTextWithShadow (Text)
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        drawString(text.getString(), x, y, color);
    }

    // drawText
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        drawString(text.getString(), x, y, color);
    }

    // Fully transparent text is not drawn, as in the game.
    private void drawString(String text, int x, int y, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        Vector2f at = matrices.transformPosition(x, y, new Vector2f());
        Out.line("[draw] text " + Math.round(at.x) + " " + Math.round(at.y) + " " + hex(color) + " \"" + text + "\"");
    }

    public static String hex(int color) {
        return String.format("#%08X", color);
    }
}
