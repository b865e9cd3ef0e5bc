// Stand-in for Minecraft's Screen (intermediary class_437): a titled screen holding widgets; Escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 extends class_362 implements class_4068 {
    protected final class_2561 title;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    // Host side: the game's Screen.init(client, width, height): sizes the screen and builds its widgets.
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    // init
    protected void method_25426() {
    }

    // clearAndInit
    protected void method_41843() {
        children.clear();
        drawables.clear();
        setFocused(null);
        method_25426();
    }

    // addDrawableChild
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    // setInitialFocus
    protected void method_48265(class_364 element) {
        setFocused(element);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Escape always closes here, while Minecraft first asks shouldCloseOnEsc, and there is no
        // Tab or arrow-key focus navigation as in Minecraft, so every other key goes straight to
        // the focused child.
        if (input.method_74228() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return super.method_25404(input);
    }

    // close
    public void method_25419() {
        field_22787.method_1507(null);
    }

    // removed
    public void method_25432() {
    }

    // getTextRenderer
    public class_327 method_64506() {
        return field_22793;
    }
}
