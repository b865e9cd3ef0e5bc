// Stand-in for Minecraft's PlayerEntityRenderState (intermediary class_10055).
package net.minecraft;

public class class_10055 extends class_10042 {
    // playerName
    public class_2561 field_53525;
    // id (entity id)
    public int field_53528;
}
