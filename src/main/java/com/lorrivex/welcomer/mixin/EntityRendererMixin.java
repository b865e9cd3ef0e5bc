/*
 * Adds user badges to player nametags and draws talk balloons over players while entities render.
 * The HEAD hook stores the render state in a thread-local when it is a class_10055. The ModifyArg
 * hook reads that state to decorate the text passed to method_73482, and the TAIL hook draws
 * balloons and clears the thread-local. All three hooks are on method_3936 and rely on this order
 * on one thread.
 */
package com.lorrivex.welcomer.mixin;

import com.lorrivex.welcomer.TalkBalloonRenderer;
import com.lorrivex.welcomer.UserBadgeRegistry;

import net.minecraft.class_10017;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    // Player state of the entity currently being rendered, used to decorate its nametag.
    @Unique
    private static final ThreadLocal<class_10055> ZENUSUTILS_RENDERING_PLAYER_STATE = new ThreadLocal<>();

    @Inject(
        method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
        at = @At("HEAD")
    )
    private void zenusutils$captureRenderedPlayerState(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState, CallbackInfo callbackInfo) {
        // A state that is not a class_10055 clears the thread-local, so an earlier player's state
        // is never applied to this entity.
        if (state instanceof class_10055 playerState) {
            ZENUSUTILS_RENDERING_PLAYER_STATE.set(playerState);
        } else {
            ZENUSUTILS_RENDERING_PLAYER_STATE.remove();
        }
    }

    @ModifyArg(
        method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_11659;method_73482(Lnet/minecraft/class_4587;Lnet/minecraft/class_243;ILnet/minecraft/class_2561;ZIDLnet/minecraft/class_12075;)V"
        ),
        index = 3,
        require = 0
    )
    private class_2561 zenusutils$decorateSubmittedNametag(class_2561 original) {
        class_10055 state = ZENUSUTILS_RENDERING_PLAYER_STATE.get();
        // With no stored player state, or a null field_53525, the text is left unchanged.
        if (state == null || state.field_53525 == null) {
            return original;
        }
        // field_53525 already carries the badge PlayerEntityRendererMixin added, so its text no longer
        // matches a tab name; the player's own name and UUID come from the entity instead.
        class_310 client = class_310.method_1551();
        // The entity is looked up in field_1687 by field_53528. If field_1687 is missing or no
        // entity is found, the original text is kept.
        class_1297 entity = client.field_1687 == null ? null : client.field_1687.method_8469(state.field_53528);
        return entity == null ? original : UserBadgeRegistry.decorateNametag(original, entity.method_5477().getString(), entity.method_5667());
    }

    @Inject(
        method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
        at = @At("TAIL")
    )
    private void zenusutils$renderTalkBalloons(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState, CallbackInfo callbackInfo) {
        if (state instanceof class_10055 playerState) {
            TalkBalloonRenderer.render(playerState, matrices, queue, cameraState);
        }
        // Cleared after every render, so the state never outlives the call that set it.
        ZENUSUTILS_RENDERING_PLAYER_STATE.remove();
    }
}
