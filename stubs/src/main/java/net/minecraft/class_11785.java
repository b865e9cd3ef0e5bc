// Stand-in for Minecraft's RenderCommandQueue (intermediary class_11785): where renderers submit draw commands.
package net.minecraft;

public interface class_11785 {
    // submitText
    void method_73478(class_4587 matrices, float x, float y, class_5481 text, boolean dropShadow, class_327.class_6415 layerType, int light, int color, int backgroundColor, int outlineColor);

    // submitLabel
    void method_73482(class_4587 matrices, class_243 nameLabelPos, int y, class_2561 label, boolean notSneaking, int light, double squaredDistanceToCamera, class_12075 cameraState);

    // submitCustom
    void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 customRenderer);
}
