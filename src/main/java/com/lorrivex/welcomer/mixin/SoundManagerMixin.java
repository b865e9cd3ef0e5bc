/*
 * Intercepts method_4873 of class_1144 at its start so some sound instances are dropped. When
 * BoasVindasButtonClient.shouldBlockTellLevelUpSound accepts the instance, the method returns a
 * fixed result constant.
 */
package com.lorrivex.welcomer.mixin;

import com.lorrivex.welcomer.BoasVindasButtonClient;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1144.class)
public abstract class SoundManagerMixin {

    @Inject(
            method = "method_4873(Lnet/minecraft/class_1113;)Lnet/minecraft/class_1140$class_11518;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void zenusutils$blockTellLevelUpSound(
            class_1113 soundInstance,
            CallbackInfoReturnable<class_1140.class_11518> cir
    ) {
        if (BoasVindasButtonClient.shouldBlockTellLevelUpSound(soundInstance)) {
            // Setting a return value in a cancellable HEAD injection cancels the call, so the
            // original body never runs for this sound; other sounds pass through unchanged.
            cir.setReturnValue(class_1140.class_11518.field_60956);
        }
    }
}
