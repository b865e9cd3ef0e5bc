/*
 * Rewrites the text that method_1918 returns for a tab-list entry in two passes. UserBadgeRegistry
 * decorates the original return value, AfkManager then decorates that result, and the final text
 * replaces the return value.
 */
package com.lorrivex.welcomer.mixin;

import com.lorrivex.welcomer.AfkManager;
import com.lorrivex.welcomer.UserBadgeRegistry;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public abstract class PlayerListHudMixin {

    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void zenusutils$addBadgeToTab(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        class_2561 decoratedName = UserBadgeRegistry.decorateTabName(cir.getReturnValue(), entry);
        // AfkManager receives the badge-decorated text rather than the original, so its output is
        // what callers get.
        cir.setReturnValue(AfkManager.decorateTabName(decoratedName, entry));
    }
}
