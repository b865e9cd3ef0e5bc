// Stand-in for Minecraft's EntityRenderer (intermediary class_897): render submits the name label when there is one.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    // render
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        if (state.displayName != null) {
            queue.method_73482(matrices, state.field_53338, 0, state.displayName, true, 0xF000F0, state.field_53332, cameraState);
        }
    }
}
