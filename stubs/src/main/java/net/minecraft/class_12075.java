// Stand-in for Minecraft's CameraRenderState (intermediary class_12075): the camera's orientation for a frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    public Quaternionf field_63081;
}
