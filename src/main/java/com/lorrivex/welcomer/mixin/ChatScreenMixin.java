/*
 * Adds an inline search field, a channel selector and channel routing to the target screen. The
 * init hook builds a search field, hidden until Ctrl+F, that sends its text to
 * BoasVindasButtonClient.setInlineChatSearchQuery; Escape or removing the screen clears that
 * query. The render, click and key hooks hand input to ChatChannelSelector and consume it whenever
 * the selector reports it was handled. Sent text is rewritten by applySelectedChannel and re-sent
 * through the same method, with a thread-local flag so the re-send is not routed a second time.
 * The TAIL hook then reports the text that was actually sent to AfkManager and TalkBalloonManager.
 */
package com.lorrivex.welcomer.mixin;

import com.lorrivex.welcomer.AfkManager;
import com.lorrivex.welcomer.BoasVindasButtonClient;
import com.lorrivex.welcomer.ChatChannelSelector;
import com.lorrivex.welcomer.TalkBalloonManager;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class ChatScreenMixin {
    // Guards against re-routing a message that is already being re-sent with a channel prefix.
    @Unique
    private static final ThreadLocal<Boolean> WELCOMER_REROUTING_MESSAGE = ThreadLocal.withInitial(() -> false);

    /**
     * The screen's own input field, which regains focus when the search is hidden.
     */
    @Shadow
    protected class_342 field_2382;

    /**
     * Null until the first init. Each later init replaces it.
     */
    @Unique
    private class_342 zenusutils$searchField;

    /**
     * Kept across re-inits, so a resize does not hide an open search.
     */
    @Unique
    private boolean zenusutils$searchVisible;

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void zenusutils$initInlineSearch(CallbackInfo callbackInfo) {
        class_408 screen = (class_408)(Object)this;
        ScreenInvoker screenInvoker = (ScreenInvoker)screen;
        // A resize runs this again: the new field takes over the old one's query.
        String searchQuery = zenusutils$searchField == null ? "" : zenusutils$searchField.method_1882();
        // For example, a value of 200 gives 152, 400 is capped at 230, and 120 is raised to the
        // floor of 100.
        int searchWidth = Math.min(230, Math.max(100, screen.field_22789 - 48));
        zenusutils$searchField = new class_342(
            screen.method_64506(),
            24,
            screen.field_22790 - 39,
            searchWidth,
            14,
            class_2561.method_43470("Search")
        );
        zenusutils$searchField.method_47404(class_2561.method_43470("Search..."));
        zenusutils$searchField.method_1880(256);
        // Every text change in the field is pushed to the client-wide search query, which filters
        // the chat.
        zenusutils$searchField.method_1863(BoasVindasButtonClient::setInlineChatSearchQuery);
        zenusutils$searchField.method_1852(searchQuery);
        // Starts hidden until Ctrl+F is pressed, and stays shown across a resize.
        zenusutils$searchField.method_1862(zenusutils$searchVisible);
        // The field must be added as a drawable child, or it is neither drawn nor given input.
        screenInvoker.zenusutils$addDrawableChild(zenusutils$searchField);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void welcomer$renderChannelSelector(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo) {
        class_408 screen = (class_408)(Object)this;
        // Drawn at TAIL, so the selector appears above the rest of the screen.
        ChatChannelSelector.render(context, screen.method_64506(), screen.field_22789, screen.field_22790, mouseX, mouseY);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void welcomer$handleChannelSelectorClick(class_11909 click, boolean doubleClick, CallbackInfoReturnable<Boolean> callbackInfo) {
        class_408 screen = (class_408)(Object)this;
        class_327 textRenderer = screen.method_64506();
        // Setting a return value cancels the screen's own click handling for clicks the selector
        // consumed.
        if (ChatChannelSelector.handleClick(click.comp_4798(), click.comp_4799(), click.method_74245(), screen.field_22789, screen.field_22790, textRenderer)) {
            callbackInfo.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void welcomer$toggleSelectedChannelFilter(class_11908 keyInput, CallbackInfoReturnable<Boolean> callbackInfo) {
        // Ctrl+F is checked first, so it never reaches the selector's normal key handling as a
        // plain F.
        if (keyInput.method_74228() == GLFW.GLFW_KEY_F && zenusutils$isControlDown()) {
            // The selector sees the F too, so releasing Ctrl afterwards does not toggle the filter.
            ChatChannelSelector.handleKeyPressed(keyInput.method_74228());
            zenusutils$toggleInlineSearch();
            callbackInfo.setReturnValue(true);
            return;
        }
        // Escape is only intercepted while the search is visible. Otherwise it reaches the screen
        // as usual.
        if (zenusutils$searchVisible && keyInput.method_74228() == GLFW.GLFW_KEY_ESCAPE) {
            zenusutils$hideInlineSearch();
            callbackInfo.setReturnValue(true);
            return;
        }
        // Any other key is offered to the selector and consumed only when it reports that it
        // handled it.
        if (ChatChannelSelector.handleKeyPressed(keyInput.method_74228())) {
            callbackInfo.setReturnValue(true);
        }
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void zenusutils$clearInlineSearchOnClose(CallbackInfo callbackInfo) {
        // Removing the screen (Esc, Enter or another screen) clears the query, so chat is
        // unfiltered afterwards.
        BoasVindasButtonClient.setInlineChatSearchQuery("");
    }

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true)
    private void welcomer$routeSelectedChannel(String chatText, boolean addToHistory, CallbackInfo callbackInfo) {
        // The re-sent call skips routing and runs the original method.
        if (Boolean.TRUE.equals(WELCOMER_REROUTING_MESSAGE.get())) {
            return;
        }

        String routedText = ChatChannelSelector.applySelectedChannel(chatText);
        // Unchanged text is sent normally, with no cancel and no re-send.
        if (routedText.equals(chatText)) {
            return;
        }

        // The original call is cancelled and the routed text goes through the same method. Only
        // the inner call reaches the TAIL hook, so that hook sees the routed text once.
        callbackInfo.cancel();
        WELCOMER_REROUTING_MESSAGE.set(true);
        try {
            ((class_408)(Object)this).method_44056(routedText, addToHistory);
        } finally {
            // Cleared in finally, so a failed send cannot leave routing switched off on this
            // thread.
            WELCOMER_REROUTING_MESSAGE.set(false);
        }
    }

    @Inject(method = "method_44056", at = @At("TAIL"))
    private void zenusutils$showOwnTalkBalloon(String chatText, boolean addToHistory, CallbackInfo callbackInfo) {
        // Runs only for calls that were not cancelled, so it receives the text in the form that
        // was actually sent.
        AfkManager.markMessageSent(chatText);
        TalkBalloonManager.handleLocalOutgoingMessage(chatText);
    }

    @Unique
    private void zenusutils$toggleInlineSearch() {
        if (zenusutils$searchVisible) {
            zenusutils$hideInlineSearch();
            return;
        }

        // The field is shown, focused and made the screen's initial focus, so typing goes straight
        // into it.
        zenusutils$searchVisible = true;
        zenusutils$searchField.method_1862(true);
        zenusutils$searchField.method_25365(true);
        ((ScreenInvoker)this).zenusutils$setInitialFocus(zenusutils$searchField);
    }

    @Unique
    private void zenusutils$hideInlineSearch() {
        zenusutils$searchVisible = false;
        // The field is emptied and the query is also cleared explicitly, so the chat filter is
        // dropped either way. Focus goes back to field_2382.
        zenusutils$searchField.method_1852("");
        zenusutils$searchField.method_1862(false);
        zenusutils$searchField.method_25365(false);
        field_2382.method_25365(true);
        ((ScreenInvoker)this).zenusutils$setInitialFocus(field_2382);
        BoasVindasButtonClient.setInlineChatSearchQuery("");
    }

    @Unique
    private boolean zenusutils$isControlDown() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return false;
        }
        // The live GLFW state of either Ctrl key is read from the window handle. With no client or
        // window, the result is false.
        long handle = client.method_22683().method_4490();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
            || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
    }
}
