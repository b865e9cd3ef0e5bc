/*
 * Keeps a master history of captured chat lines, zenusutils$allMessages, beside the target's own
 * line list field_2061, and rewrites field_2061 whenever a channel filter, a blocked-player list
 * or a search query is active, so filtered-out lines can return when the filter changes. An
 * incoming message passes through four hooks in order: the HEAD hook, which may cancel it; the
 * line hook, which adds badges and emoji; the capture hook, which records the stored line; and the
 * TAIL hook, which drops that line from view if it fails the filter. While no filter is active,
 * the master history is rebuilt from field_2061 on demand, and zenusutils$viewWasFiltered records
 * which of the two lists is authoritative.
 */
package com.lorrivex.welcomer.mixin;

import com.lorrivex.welcomer.BoasVindasButtonClient;
import com.lorrivex.welcomer.ChatCategory;
import com.lorrivex.welcomer.ChatChannelSelector;
import com.lorrivex.welcomer.ChatHistoryEntry;
import com.lorrivex.welcomer.ChatMessageClassifier;
import com.lorrivex.welcomer.ChestShopMessageFilter;
import com.lorrivex.welcomer.EmojiRegistry;
import com.lorrivex.welcomer.FilteredChatHud;
import com.lorrivex.welcomer.UserBadgeRegistry;
import com.lorrivex.welcomer.WelcomeButtonConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_338.class)
public abstract class ChatHudMixin implements FilteredChatHud {
    @Shadow
    private List<class_303> field_2061;

    @Shadow
    private int field_2066;

    @Shadow
    private boolean field_2067;

    @Shadow
    public abstract void method_1820();

    @Shadow
    public abstract void method_1802(int offset);

    @Shadow
    private void method_44813() {
    }

    /**
     * Newest line first, because the capture hook adds at the front and trimming removes from the
     * end. While zenusutils$viewWasFiltered is false it may lag behind field_2061 and is re-copied
     * before use.
     */
    @Unique
    private final Deque<class_303> zenusutils$allMessages = new ArrayDeque<>();

    /**
     * Set for the whole of applyChannelFilter, so the capture and TAIL hooks ignore lines written
     * during a filter pass and a nested call returns at once.
     */
    @Unique
    private boolean zenusutils$applyingFilter;

    /**
     * True when field_2061 holds a filtered subset. Copying it back into the master history would
     * then lose the hidden lines.
     */
    @Unique
    private boolean zenusutils$viewWasFiltered;

    /**
     * Always trimmed and lower-cased. A blank value means no search filter.
     */
    @Unique
    private String zenusutils$searchQuery = "";

    /**
     * Reset at HEAD, so the TAIL hook only sees a line captured during the same message.
     */
    @Unique
    private class_303 zenusutils$lastCapturedLine;

    /**
     * Scroll position and unread flag saved at HEAD. The TAIL hook restores them when it hides the
     * new line, so a filtered-out message does not move the view.
     */
    @Unique
    private int zenusutils$scrollBeforeIncoming;

    @Unique
    private boolean zenusutils$unreadBeforeIncoming;

    @Inject(
        method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void zenusutils$beforeDisplayedMessage(class_2561 message, class_7469 signatureData, class_7591 indicator, CallbackInfo callbackInfo) {
        // The reset happens before either cancel check, so a cancelled message leaves no stale
        // line behind for the next call.
        zenusutils$lastCapturedLine = null;
        zenusutils$scrollBeforeIncoming = field_2066;
        zenusutils$unreadBeforeIncoming = field_2067;

        // When the chest-shop filter hides a message, the welcome-button handler never sees it.
        if (ChestShopMessageFilter.shouldHide(message)) {
            callbackInfo.cancel();
            return;
        }

        // A true result means the handler consumed the message, so it is never added to the chat.
        if (BoasVindasButtonClient.handleDisplayedMessage(message)) {
            callbackInfo.cancel();
        }
    }

    @ModifyVariable(
        method = "method_1815(Lnet/minecraft/class_303;)V",
        at = @At("HEAD"),
        argsOnly = true
    )
    private class_303 zenusutils$renderChatEmojis(class_303 line) {
        if (line == null) {
            return line;
        }
        // Badges are applied first, then emoji tokens are replaced in the badged text.
        class_2561 decorated = UserBadgeRegistry.decorateChatMessage(line.comp_893());
        decorated = EmojiRegistry.replaceTokens(decorated);
        // This is an identity check. Only when both calls return the very same object is the
        // original line kept; otherwise a new line is built with the same other components.
        if (decorated == line.comp_893()) {
            return line;
        }
        return new class_303(line.comp_892(), decorated, line.comp_915(), line.comp_894());
    }

    @Inject(
        method = "method_58744(Lnet/minecraft/class_303;)V",
        at = @At("TAIL")
    )
    private void zenusutils$captureNativeMessage(class_303 line, CallbackInfo callbackInfo) {
        // Lines re-added during a filter pass are already in the master history and must not be
        // recorded twice.
        if (zenusutils$applyingFilter || line == null) {
            return;
        }

        zenusutils$lastCapturedLine = line;
        zenusutils$allMessages.addFirst(line);
        zenusutils$trimMasterHistory();
    }

    @Inject(
        method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
        at = @At("TAIL")
    )
    private void zenusutils$afterDisplayedMessage(class_2561 message, class_7469 signatureData, class_7591 indicator, CallbackInfo callbackInfo) {
        if (zenusutils$applyingFilter || message == null) {
            return;
        }

        // The channel selector sees every displayed message, including ones the filter is about to
        // hide.
        ChatChannelSelector.handleDisplayedChatMessage(message);

        // The master history already holds the line from the capture hook, so only the visible
        // copy is removed. The `==` test removes that exact instance and leaves equal-looking
        // older lines in place.
        if (zenusutils$isAnyFilterActive()) {
            zenusutils$viewWasFiltered = true;
            class_303 incomingLine = zenusutils$lastCapturedLine;
            if (incomingLine != null && !zenusutils$shouldDisplay(incomingLine)) {
                field_2061.removeIf(line -> line == incomingLine);
                zenusutils$refreshPreservingScroll(zenusutils$scrollBeforeIncoming, zenusutils$unreadBeforeIncoming);
            }
            return;
        }

        // With no filter active, both lists are made identical by copying field_2061 into the
        // master history.
        zenusutils$viewWasFiltered = false;
        zenusutils$synchronizeUnfilteredHistory();
    }

    @Inject(
        method = "method_1808",
        at = @At("TAIL")
    )
    private void zenusutils$clearMasterHistory(boolean clearHistory, CallbackInfo callbackInfo) {
        // The master history is cleared on every call, whatever the clearHistory flag is.
        zenusutils$allMessages.clear();
        zenusutils$lastCapturedLine = null;
        zenusutils$viewWasFiltered = false;
    }

    @Inject(
        method = "method_44812",
        at = @At("TAIL")
    )
    private void zenusutils$removeSignedMessageFromMasterHistory(class_7469 signatureData, CallbackInfo callbackInfo) {
        if (signatureData == null) {
            return;
        }
        // Every stored line whose signature equals the removed one is dropped. A null signature
        // matches nothing and is skipped.
        zenusutils$allMessages.removeIf(line -> signatureData.equals(line.comp_915()));
    }

    @Override
    public void zenusutils$refreshChannelFilter() {
        // A channel change always scrolls back to the newest line.
        zenusutils$applyChannelFilter(true);
    }

    @Override
    public void zenusutils$clearAllChatHistory() {
        // Both lists are emptied before the refresh. Clearing only field_2061 would let the next
        // filter pass restore the old lines.
        zenusutils$allMessages.clear();
        zenusutils$lastCapturedLine = null;
        zenusutils$viewWasFiltered = false;
        field_2061.clear();
        zenusutils$refreshResettingScroll();
    }

    @Override
    public void zenusutils$clearChatCategories(Set<String> categoryIds) {
        if (categoryIds == null || categoryIds.isEmpty()) {
            return;
        }

        // Ids are canonicalised so they compare equal to the ids returned by
        // classifyMessageChannelId.
        Set<String> normalizedIds = categoryIds.stream()
            .map(ChatCategory::canonicalId)
            .collect(Collectors.toSet());

        // When the view is unfiltered, the master history is first refreshed from field_2061, so
        // recent lines are included before the removal.
        if (!zenusutils$viewWasFiltered) {
            zenusutils$synchronizeUnfilteredHistory();
        }
        zenusutils$allMessages.removeIf(line -> normalizedIds.contains(ChatChannelSelector.classifyMessageChannelId(line.comp_893())));
        // field_2061 still holds the removed lines, so it must not be copied back.
        zenusutils$viewWasFiltered = true;
        zenusutils$applyChannelFilter(true);
    }

    @Override
    public List<ChatHistoryEntry> zenusutils$getChatHistorySnapshot() {
        // The same refresh as in zenusutils$clearChatCategories, so the snapshot includes every
        // currently visible line.
        if (!zenusutils$viewWasFiltered) {
            zenusutils$synchronizeUnfilteredHistory();
        }

        // Newest first and unmodifiable. The player name is "" when none can be extracted.
        List<ChatHistoryEntry> snapshot = new ArrayList<>(zenusutils$allMessages.size());
        for (class_303 line : zenusutils$allMessages) {
            String rawMessage = line.comp_893().getString();
            snapshot.add(new ChatHistoryEntry(
                line.comp_893(),
                ChatChannelSelector.classifyMessageChannelId(line.comp_893()),
                ChatMessageClassifier.extractPlayerName(rawMessage).orElse(""),
                line.comp_892()
            ));
        }
        return List.copyOf(snapshot);
    }

    @Override
    public void zenusutils$setSearchQuery(String query) {
        // For example, "  Hello " becomes "hello", and null becomes "", which turns the search
        // off.
        zenusutils$searchQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        zenusutils$applyChannelFilter(true);
    }

    /**
     * Returns the value unchanged. require = 0 lets Mixin load even if the constant is not found.
     */
    @ModifyConstant(method = "<init>", constant = @Constant(intValue = 100), require = 0)
    private int zenusutils$initialChatHistoryLimit(int originalLimit) {
        return originalLimit;
    }

    /**
     * Each stored or sent limit of 100 is replaced by the configured limit. With require = 0, a
     * missing constant does not fail the mixin.
     */
    @ModifyConstant(method = "method_1815(Lnet/minecraft/class_303;)V", constant = @Constant(intValue = 100), require = 0)
    private int zenusutils$visibleChatHistoryLimit(int originalLimit) {
        return BoasVindasButtonClient.resolveChatHistoryLimit();
    }

    @ModifyConstant(method = "method_58744(Lnet/minecraft/class_303;)V", constant = @Constant(intValue = 100), require = 0)
    private int zenusutils$storedChatHistoryLimit(int originalLimit) {
        return BoasVindasButtonClient.resolveChatHistoryLimit();
    }

    @ModifyConstant(method = "method_1803(Ljava/lang/String;)V", constant = @Constant(intValue = 100), require = 0)
    private int zenusutils$sentChatHistoryLimit(int originalLimit) {
        return BoasVindasButtonClient.resolveChatHistoryLimit();
    }

    @Unique
    private void zenusutils$applyChannelFilter(boolean resetScroll) {
        // This stops a refresh that would be triggered from within a running filter pass.
        if (zenusutils$applyingFilter) {
            return;
        }

        zenusutils$applyingFilter = true;
        try {
            // The master history is only rebuilt from field_2061 while the view is unfiltered;
            // otherwise field_2061 is a subset and the master history is already complete.
            if (!zenusutils$viewWasFiltered) {
                zenusutils$synchronizeUnfilteredHistory();
            }

            boolean filterActive = zenusutils$isAnyFilterActive();
            // The filtered list keeps the master order, newest first. The unfiltered case copies
            // the whole master history back.
            List<class_303> replacement = filterActive
                ? zenusutils$allMessages.stream().filter(this::zenusutils$shouldDisplay).toList()
                : List.copyOf(zenusutils$allMessages);

            zenusutils$replaceDisplayedMessages(replacement, resetScroll);
            // After the filter is cleared this becomes false, so later refreshes treat field_2061
            // as complete again.
            zenusutils$viewWasFiltered = filterActive;
        } finally {
            // Cleared in finally, so an exception cannot leave capturing switched off.
            zenusutils$applyingFilter = false;
        }
    }

    @Unique
    private boolean zenusutils$isAnyFilterActive() {
        // Any one of the three conditions is enough to make field_2061 a subset of the master
        // history.
        return ChatChannelSelector.isSelectedChannelFilterActive()
            || zenusutils$hasBlockedChatPlayers()
            || !zenusutils$searchQuery.isBlank();
    }

    @Unique
    private boolean zenusutils$shouldDisplay(class_303 line) {
        if (line == null) {
            return false;
        }
        // Checks run in order: blocked player, then channel filter, then search. Blocked players
        // are hidden even when no channel filter is selected.
        if (zenusutils$isBlockedChatPlayerLine(line.comp_893())) {
            return false;
        }
        if (ChatChannelSelector.isSelectedChannelFilterActive()
            && !ChatChannelSelector.shouldShowInActiveFilter(line.comp_893())) {
            return false;
        }
        return zenusutils$searchQuery.isBlank() || zenusutils$matchesSearch(line.comp_893());
    }

    @Unique
    private boolean zenusutils$hasBlockedChatPlayers() {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        // A null config or a null or empty list means there are no blocked players.
        return config != null && config.blockedChatPlayers != null && !config.blockedChatPlayers.isEmpty();
    }

    @Unique
    private boolean zenusutils$isBlockedChatPlayerLine(class_2561 message) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (config == null || message == null) {
            return false;
        }

        String rawMessage = message.getString();
        String categoryId = ChatMessageClassifier.classify(rawMessage);
        // Only lines classified as player chat can be blocked. A line with no extractable name
        // stays visible.
        if (!ChatMessageClassifier.isPlayerChatCategory(categoryId)) {
            return false;
        }

        return ChatMessageClassifier.extractPlayerName(rawMessage)
            .map(config::isBlockedChatPlayer)
            .orElse(false);
    }

    @Unique
    private boolean zenusutils$matchesSearch(class_2561 message) {
        String rawMessage = message == null ? "" : message.getString();
        String lowerMessage = rawMessage.toLowerCase(Locale.ROOT);
        String categoryId = ChatChannelSelector.classifyMessageChannelId(message).toLowerCase(Locale.ROOT);
        String playerName = ChatMessageClassifier.extractPlayerName(rawMessage).orElse("").toLowerCase(Locale.ROOT);
        // The line matches if its text, its channel id or its player name contains the query. For
        // example, "Hello World" lowercases to "hello world", which contains the query "world".
        // The channel id is compared with the canonical form of the query.
        return lowerMessage.contains(zenusutils$searchQuery)
            || categoryId.contains(ChatCategory.canonicalId(zenusutils$searchQuery))
            || playerName.contains(zenusutils$searchQuery);
    }

    @Unique
    private void zenusutils$synchronizeUnfilteredHistory() {
        zenusutils$allMessages.clear();
        // field_2061 is copied in its own order, which the trimming step treats as newest first.
        zenusutils$allMessages.addAll(field_2061);
        zenusutils$trimMasterHistory();
    }

    @Unique
    private void zenusutils$trimMasterHistory() {
        int limit = BoasVindasButtonClient.resolveChatHistoryLimit();
        // Drops the oldest lines from the end. For example, with a limit of 100 and 103 lines,
        // three are removed.
        while (zenusutils$allMessages.size() > limit) {
            zenusutils$allMessages.removeLast();
        }
    }

    @Unique
    private void zenusutils$replaceDisplayedMessages(List<class_303> replacement, boolean resetScroll) {
        // An equal list skips the rebuild, but method_1820 still runs when a scroll reset was
        // requested.
        if (field_2061.equals(replacement)) {
            if (resetScroll) {
                method_1820();
            }
            return;
        }

        // The scroll state is read before the list changes, so the preserving refresh can restore
        // it.
        int previousScroll = field_2066;
        boolean previousUnread = field_2067;

        field_2061.clear();
        field_2061.addAll(replacement);

        if (resetScroll) {
            zenusutils$refreshResettingScroll();
        } else {
            zenusutils$refreshPreservingScroll(previousScroll, previousUnread);
        }
    }

    @Unique
    private void zenusutils$refreshResettingScroll() {
        // Both values are zeroed before method_44813 and method_1820 run.
        field_2066 = 0;
        field_2067 = false;
        method_44813();
        method_1820();
    }

    // Rebuilds the visible lines, then restores the previous scroll position and unread flag.
    @Unique
    private void zenusutils$refreshPreservingScroll(int previousScroll, boolean previousUnread) {
        // Scroll and unread are zeroed before method_44813 rebuilds the lines, then written back.
        // A negative saved scroll is clamped to 0 before method_1802(0) runs.
        field_2066 = 0;
        field_2067 = false;
        method_44813();
        field_2066 = Math.max(0, previousScroll);
        method_1802(0);
        // The unread flag is written last, so this is the value left once method_1802 has run.
        field_2067 = previousUnread;
    }
}
