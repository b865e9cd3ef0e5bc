// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): receives vertex attributes, chained.
package net.minecraft;

public interface class_4588 {
    // vertex
    class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z);

    // color
    class_4588 method_39415(int argb);

    // texture
    class_4588 method_22913(float u, float v);

    // overlay
    class_4588 method_22922(int overlay);

    // light
    class_4588 method_60803(int light);

    // normal
    class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z);
}
