// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of position matrices (JOML).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    public class_4665 peek() {
        return stack.peek();
    }

    // push
    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().position)));
    }

    // pop
    public void method_22909() {
        stack.pop();
    }

    // translate
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().position.translate(x, y, z);
    }

    // scale
    public void method_22905(float x, float y, float z) {
        // Only the position matrix changes, whereas Minecraft's entry also carries a normal matrix
        // that scaling and rotation update.
        stack.peek().position.scale(x, y, z);
    }

    // multiply
    public void method_22907(Quaternionf rotation) {
        stack.peek().position.rotate(rotation);
    }

    // Entry
    public record class_4665(Matrix4f position) {
    }
}
