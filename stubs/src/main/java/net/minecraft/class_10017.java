// Stand-in for Minecraft's EntityRenderState (intermediary class_10017): what a renderer needs of an entity for one frame.
package net.minecraft;

public class class_10017 {
    // height
    public float field_53330;
    // squaredDistanceToCamera
    public double field_53332;
    // nameLabelPos
    public class_243 field_53338;
    // Host side: the name label to draw, or null for none.
    public class_2561 displayName;
}
