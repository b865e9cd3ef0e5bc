/*
 * After method_1759 finishes, draws the selected chat channel through
 * ChatChannelSelector.renderHud and, while field_1755 is null, the closed-chat notifications, both
 * sized by the context's method_51421 and method_51443. Nothing is drawn until both the client and
 * field_1772 are available.
 */
package com.lorrivex.welcomer.mixin;

import com.lorrivex.welcomer.ChatChannelSelector;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
    @Inject(
        method = "method_1759",
        at = @At("TAIL")
    )
    private void zenusutils$renderSelectedChatChannel(class_332 context, class_9779 tickCounter, CallbackInfo callbackInfo) {
        class_310 client = class_310.method_1551();
        // Both calls need field_1772, so a missing value skips all drawing for this frame.
        if (client == null || client.field_1772 == null) {
            return;
        }
        ChatChannelSelector.renderHud(context, client.field_1772, context.method_51421(), context.method_51443());
        // Notifications are only drawn while no screen is open.
        if (client.field_1755 == null) {
            ChatChannelSelector.renderClosedChatNotifications(context, client.field_1772, context.method_51421(), context.method_51443());
        }
    }
}
