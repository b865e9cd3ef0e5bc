/*
 * Generates Mixin invokers for method_37063 and method_48265 of class_437, so other code can call
 * them on any instance cast to this interface.
 */
package com.lorrivex.welcomer.mixin;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_437.class)
public interface ScreenInvoker {

    @Invoker("method_37063")
    <T extends class_364 & class_4068 & class_6379> T zenusutils$addDrawableChild(T drawableChild);

    @Invoker("method_48265")
    void zenusutils$setInitialFocus(class_364 element);
}
