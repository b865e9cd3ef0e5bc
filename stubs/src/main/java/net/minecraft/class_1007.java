// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007): fills a player's render state.
package net.minecraft;

public class class_1007<T extends class_11890> extends class_897<T, class_10055> {
    // updateRenderState: id, name, height, distance to the camera (the local player); label within 64 blocks, never
    // on your own player.
    public void method_62604(T player, class_10055 state, float tickProgress) {
        class_1297 camera = class_310.method_1551().field_1724;
        state.field_53528 = player.getId();
        state.field_53525 = player.method_5477();
        state.field_53330 = 1.8F;
        state.field_53332 = player.method_5858(camera);
        state.field_53338 = new class_243(0.0, state.field_53330 + 0.5, 0.0);
        state.displayName = player != camera && state.field_53332 < 64.0 * 64.0 ? player.method_5477() : null;
    }
}
