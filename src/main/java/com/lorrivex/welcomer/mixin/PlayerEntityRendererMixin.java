/*
 * Adds a badge to a text field of a render-state object by injecting at the end of method_62604,
 * after that method has filled in the state. UserBadgeRegistry gets the current text, the player's
 * name as a string and the result of method_5667.
 */
package com.lorrivex.welcomer.mixin;

import com.lorrivex.welcomer.UserBadgeRegistry;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void zenusutils$addBadgeToNametag(
            class_11890 player,
            class_10055 state,
            float tickProgress,
            CallbackInfo ci
    ) {
        // A null field_53525 leaves nothing to decorate, so the state is returned unchanged and
        // the registry is never called.
        if (state.field_53525 == null) {
            return;
        }

        state.field_53525 = UserBadgeRegistry.decorateNametag(
                state.field_53525,
                player.method_5477().getString(),
                player.method_5667()
        );
    }
}
