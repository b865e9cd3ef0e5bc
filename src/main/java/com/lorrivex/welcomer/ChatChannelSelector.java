package com.lorrivex.welcomer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;

/**
 * The selected chat channel and its filter, unread counts and notifications for lines the filter
 * hides, routing of typed text through the channel's command, and the four HUD elements the HUD
 * editor places. Channels use ChatChannel ids ("tell"); chat lines use ChatCategory ids
 * ("private"); categoriesForChannel maps one to the other.
 */
public final class ChatChannelSelector {
    /**
     * Same margin as ChatNotificationHudEditorScreen, so live positions clamp like the editor's.
     */
    private static final int SAFE_MARGIN = 4;
    private static final int ROW_HEIGHT = 12;
    private static final int CHIP_HEIGHT = 11;
    private static final int CHIP_PADDING = 4;
    private static final int CHIP_GAP = 2;
    static final int BOX_HEIGHT = 12;
    static final int BADGE_HEIGHT = 8;
    static final int NOTIFICATION_HEIGHT = BADGE_HEIGHT + BOX_HEIGHT;
    static final int FILTER_STATUS_HEIGHT = 9;
    /**
     * Boxes have a 2 px colour stripe and 4 px padding before the text, and 4 px after it.
     */
    private static final int BOX_TEXT_X = 6;
    private static final int BOX_EXTRA_WIDTH = 10;
    private static final int PANEL_COLOR = 0xA00F151D;
    private static final int ACTIVE_PANEL_COLOR = 0xC0283241;
    private static final int HOVER_PANEL_COLOR = 0xA0283241;
    private static final int TELL_COLOR = 0xFFFF7AD9;
    private static final int ACCENT_COLOR = 0xFFFFD36A;
    private static final String NOTIFICATION_SAMPLE = "\u2709 Steve: Ol\u00e1!";
    private static final WelcomeButtonConfig DEFAULTS = new WelcomeButtonConfig();
    private static final Set<String> GLOBAL_CATEGORIES = Set.of(ChatCategory.GLOBAL, ChatCategory.DISCORD_GLOBAL);

    private static final Map<String, Integer> UNREAD_COUNTS = new HashMap<>();
    private static final List<Notification> NOTIFICATIONS = new ArrayList<>();

    /**
     * Runtime copy of the three saved filter fields. Every change is also written into the live
     * config at once, because TalkBalloonManager reads the selected channel from there and every
     * other save in the mod saves the live config or a copy of it. stateConfig is the config they
     * were read from; null reads them again on the next access.
     */
    private static WelcomeButtonConfig stateConfig;
    private static String selectedChannelId = "";
    private static boolean filterActive;
    private static boolean strictActive;
    private static boolean stateChanged;

    private static boolean temporaryShowAll;
    private static boolean filterKeyPending;
    /**
     * What the chat view was last refreshed for. The tick refreshes again when either differs,
     * since nothing else re-filters the chat after a config save or a server change.
     */
    private static WelcomeButtonConfig viewConfig;
    private static boolean viewFilterActive;
    private static Resolved resolved;

    private ChatChannelSelector() {
    }

    /**
     * The top-left corner on screen, where the live element and the editor's preview translate to.
     */
    public record HudBounds(int x, int y) {
    }

    /**
     * y is the origin of the notification body; the badge strip sits above it.
     */
    public record NotificationBounds(int x, int y) {
    }

    public static void loadSavedFilterState() {
        syncedConfig();
    }

    public static void persistFilterState() {
        WelcomeButtonConfig config = syncedConfig();
        // Every change was already written through to the live config; only the file is behind.
        if (config != null && stateChanged) {
            stateChanged = false;
            BoasVindasButtonClient.saveConfigSilently(config);
        }
    }

    public static void clearRuntimeState() {
        clearUnreadState();
        temporaryShowAll = false;
        filterKeyPending = false;
        // The next access reads the filter state from the live config again, because
        // loadSavedFilterState runs only at startup.
        stateConfig = null;
    }

    public static Set<String> categoryIdsForCurrentFilter() {
        syncedConfig();
        return selectedChannelId.isEmpty() ? Set.of() : categoriesForChannel(selectedChannelId);
    }

    public static void clearUnreadForCategories(Set<String> categoryIds) {
        markRead(categoryIds.stream().map(ChatCategory::canonicalId).collect(Collectors.toSet()));
    }

    public static Set<String> allKnownCategoryIds() {
        return Set.copyOf(resolved(configOrDefaults()).categories().keySet());
    }

    /**
     * Uses ChatCategory ids: ChatChannel's canonicalId would turn "server" into "server_only" and
     * leave "discord" as is, and neither matches a line. "global" does not include Discord, which
     * has its own target.
     */
    public static Set<String> categoryIdsForClearTarget(String target) {
        String categoryId = ChatCategory.canonicalId(target);
        return ChatCategory.ALL.equals(categoryId) ? allKnownCategoryIds() : Set.of(categoryId);
    }

    public static void tickTemporaryShowAll(class_310 client) {
        WelcomeButtonConfig config = syncedConfig();
        temporaryShowAll = config != null
                && client.field_1687 != null
                && config.chatShowAllWhileHeldEnabled
                && isKeyHeld(client, BoasVindasButtonClient.keyCode(config.chatShowAllWhileHeldKey));

        // The chat-screen filter key toggles on release, and only if no other key was pressed in
        // between. Otherwise Ctrl+C, Ctrl+V or Ctrl+A would also toggle the filter.
        if (filterKeyPending && (config == null || !isKeyHeld(client, BoasVindasButtonClient.keyCode(config.chatChannelFilterKey)))) {
            filterKeyPending = false;
            if (config != null && client.field_1755 instanceof class_408) {
                toggleFilter(config);
            }
        }

        if (BoasVindasButtonClient.getConfig() != viewConfig || isSelectedChannelFilterActive() != viewFilterActive) {
            refreshChatView();
        }
    }

    public static void toggleSelectedFilterFromKeybind() {
        WelcomeButtonConfig config = syncedConfig();
        if (config != null) {
            toggleFilter(config);
        }
    }

    public static void selectNextChannelFromKeybind() {
        WelcomeButtonConfig config = syncedConfig();
        if (config == null || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return;
        }

        List<ChatChannel> channels = resolved(config).channels();
        if (channels.isEmpty()) {
            return;
        }

        int current = selectedChannel().map(channels::indexOf).orElse(-1);
        ChatChannel next = channels.get((current + 1) % channels.size());
        selectChannel(config, next);
        showToggleFeedback(config, "Canal do chat: " + next.label() + ".");
    }

    public static void toggleTellIsolationFromKeybind() {
        WelcomeButtonConfig config = syncedConfig();
        if (config == null || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return;
        }

        config.tellIsolationEnabled = !config.tellIsolationEnabled;
        BoasVindasButtonClient.saveConfigSilently(config);
        refreshChatView();
        BoasVindasButtonClient.showFeedback(config.tellIsolationEnabled ? "Tells isolados ativados." : "Tells isolados desativados.");
    }

    public static void toggleStrictFilterFromKeybind() {
        WelcomeButtonConfig config = syncedConfig();
        if (config == null || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return;
        }

        Optional<ChatChannel> selected = selectedChannel();
        if (selected.isEmpty()) {
            return;
        }

        strictActive = !strictActive;
        // Strict may only be on while the channel filter is, as normalized() also enforces.
        filterActive = filterActive || strictActive;
        writeFilterState(config);
        refreshChatView();
        showToggleFeedback(config, strictActive
                ? "Filtro Custom ativo: " + selected.get().label() + "."
                : "Filtro Custom desativado.");
    }

    public static void markAllMessagesRead() {
        clearUnreadState();
        BoasVindasButtonClient.showFeedback("Mensagens marcadas como lidas.");
    }

    public static String classifyMessageChannelId(class_2561 message) {
        return ChatCategory.canonicalId(ChatMessageClassifier.classify(message));
    }

    /**
     * Uses the classifier only. The tell filter terms ("->", "tell", ...) would also match ordinary
     * lines, which streamer mode, AFK and the ignored-tell block would then treat as tells.
     */
    public static boolean isTellMessage(String rawMessage) {
        return ChatCategory.PRIVATE.equals(ChatMessageClassifier.classify(rawMessage));
    }

    public static boolean isSelectedChannelFilterActive() {
        return syncedConfig() != null
                && filterActive
                && !temporaryShowAll
                && !selectedChannelId.isEmpty()
                && BoasVindasButtonClient.isFeatureActiveOnCurrentServer();
    }

    /**
     * Has no side effects: it runs for every stored line on each re-filter, and for received lines
     * that may never be shown.
     */
    public static boolean shouldShowInActiveFilter(class_2561 message) {
        if (!isSelectedChannelFilterActive()) {
            return true;
        }

        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        String channelId = selectedChannelId;
        String categoryId = classifyMessageChannelId(message);
        String rawMessage = message == null ? "" : message.getString();
        boolean playerChat = ChatMessageClassifier.isPlayerChatCategory(categoryId);
        if (categoriesForChannel(channelId).contains(categoryId)) {
            return true;
        }
        // Limited to non-player lines, so the term "local" cannot pull a global line into Local.
        if (!playerChat && containsFilterTerm(config, channelId, rawMessage)) {
            return true;
        }
        if ("tell".equals(channelId) && config.tellIsolationEnabled) {
            return !playerChat && config.chatFilterShowSystemMessagesInTell;
        }
        if ("clan".equals(channelId) && config.isolateClanChannel) {
            return false;
        }
        if (ChatCategory.PRIVATE.equals(categoryId)) {
            return config.chatFilterShowPrivateInOtherFilters;
        }
        if (playerChat) {
            return false;
        }

        ChatCategory category = category(config, categoryId);
        if (!category.enabled()) {
            return false;
        }
        // alwaysShow is not consulted here: event and unknown default to it, which would make
        // their strict toggles meaningless.
        if (strictActive) {
            return isStrictException(config, categoryId, rawMessage);
        }
        return config.chatFilterShowSystemMessages || category.alwaysShow();
    }

    /**
     * Counts and notifies only lines the active filter hides; ChatHudMixin re-filters right after.
     */
    public static void handleDisplayedChatMessage(class_2561 message) {
        if (shouldShowInActiveFilter(message)) {
            return;
        }

        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        String categoryId = classifyMessageChannelId(message);
        String rawMessage = message.getString();
        if (category(config, categoryId).showUnreadCounter()) {
            UNREAD_COUNTS.merge(categoryId, 1, Integer::sum);
        }

        if (ChatCategory.PRIVATE.equals(categoryId)) {
            if (config.tellNotificationsEnabled) {
                NOTIFICATIONS.add(new Notification(categoryId, notificationText("\u2709 ", rawMessage)));
                BoasVindasButtonClient.playMentionTellSound();
            }
            return;
        }

        if (config.chatFilterMentionAlertsEnabled
                && ChatMessageClassifier.mentionsLocalPlayer(message)
                && !isFromLocalPlayer(rawMessage)) {
            NOTIFICATIONS.add(new Notification(categoryId, notificationText("@ ", rawMessage)));
            BoasVindasButtonClient.playMentionTellSound();
        }
    }

    /**
     * Only arms the toggle; tickTemporaryShowAll performs it when the key is released.
     */
    public static boolean handleKeyPressed(int keyCode) {
        WelcomeButtonConfig config = syncedConfig();
        boolean filterKey = config != null
                && config.chatChannelCtrlFilterEnabled
                && keyCode != GLFW.GLFW_KEY_UNKNOWN
                && keyCode == BoasVindasButtonClient.keyCode(config.chatChannelFilterKey)
                && !selectedChannelId.isEmpty()
                && BoasVindasButtonClient.isFeatureActiveOnCurrentServer();
        // Any other key cancels a pending toggle, because the filter key was part of a shortcut.
        filterKeyPending = filterKey;
        return filterKey;
    }

    public static String applySelectedChannel(String chatText) {
        if (chatText == null || chatText.isBlank() || chatText.trim().startsWith("/")) {
            return chatText;
        }

        WelcomeButtonConfig config = syncedConfig();
        if (config == null || !config.chatChannelRoutingEnabled || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return chatText;
        }

        Optional<ChatChannel> selected = selectedChannel();
        String prefix = selected.map(ChatChannel::commandPrefix).orElse("");
        // The server's anti-bot check runs in the hub, and its answer must reach the server as
        // typed, without a channel command in front.
        if (prefix.isEmpty() || config.antiBotMapRoutingBypassEnabled && AutoReturnManager.isInHub()) {
            return chatText;
        }
        return prefix + chatText;
    }

    public static void render(class_332 context, class_327 textRenderer, int screenWidth, int screenHeight, int mouseX, int mouseY) {
        WelcomeButtonConfig config = syncedConfig();
        if (!isSelectorShown(config)) {
            return;
        }

        int scalePercent = config.chatChannelSelectorScalePercent;
        HudBounds bounds = resolveSelectorBounds(textRenderer, screenWidth, screenHeight);
        SelectorLayout layout = layoutSelector(textRenderer, screenWidth, scalePercent);
        float scale = ChatNotificationHudEditorScreen.scale(scalePercent);
        double localMouseX = (mouseX - bounds.x()) / scale;
        double localMouseY = (mouseY - bounds.y()) / scale;
        ChatNotificationHudEditorScreen.drawScaled(context, bounds.x(), bounds.y(), scalePercent, () ->
                drawSelector(context, textRenderer, layout, 0, 0, localMouseX, localMouseY)
        );
    }

    public static boolean handleClick(double mouseX, double mouseY, int button, int screenWidth, int screenHeight, class_327 textRenderer) {
        WelcomeButtonConfig config = syncedConfig();
        if (button != 0 || !isSelectorShown(config)) {
            return false;
        }

        int scalePercent = config.chatChannelSelectorScalePercent;
        HudBounds bounds = resolveSelectorBounds(textRenderer, screenWidth, screenHeight);
        float scale = ChatNotificationHudEditorScreen.scale(scalePercent);
        double localX = (mouseX - bounds.x()) / scale;
        double localY = (mouseY - bounds.y()) / scale;
        for (Chip chip : layoutSelector(textRenderer, screenWidth, scalePercent).chips()) {
            if (chip.contains(localX, localY)) {
                selectChannel(config, chip.channel());
                return true;
            }
        }
        return false;
    }

    public static void renderHud(class_332 context, class_327 textRenderer, int screenWidth, int screenHeight) {
        // The HUD editor draws its own previews at the positions being edited; the live elements
        // would show underneath at the old positions.
        if (class_310.method_1551().field_1755 instanceof ChatNotificationHudEditorScreen) {
            return;
        }

        WelcomeButtonConfig config = syncedConfig();
        if (config == null || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer() || selectedChannel().isEmpty()) {
            return;
        }

        if (config.chatChannelHudEnabled) {
            HudBounds bounds = resolveCompactHudBounds(textRenderer, screenWidth, screenHeight);
            ChatNotificationHudEditorScreen.drawScaled(context, bounds.x(), bounds.y(), config.chatChannelHudScalePercent, () ->
                    renderCompactHudEditorPreview(context, textRenderer, 0, 0)
            );
        }
        // Also drawn while show-all suspends the filter, which the status then says.
        if (filterActive) {
            HudBounds bounds = resolveFilterStatusBounds(textRenderer, screenWidth, screenHeight);
            ChatNotificationHudEditorScreen.drawScaled(context, bounds.x(), bounds.y(), config.chatFilterStatusScalePercent, () ->
                    renderFilterStatusEditorPreview(context, textRenderer, 0, 0)
            );
        }
    }

    public static void renderClosedChatNotifications(class_332 context, class_327 textRenderer, int screenWidth, int screenHeight) {
        WelcomeButtonConfig config = syncedConfig();
        if (config == null
                || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()
                || NOTIFICATIONS.isEmpty() && totalUnread() == 0) {
            return;
        }

        NotificationBounds bounds = resolveNotificationHudBounds(textRenderer, screenWidth, screenHeight);
        ChatNotificationHudEditorScreen.drawScaled(context, bounds.x(), bounds.y(), config.chatNotificationHudScalePercent, () ->
                renderNotificationEditorPreview(context, textRenderer, 0, 0)
        );
    }

    public static HudBounds resolveSelectorBounds(class_327 textRenderer, int screenWidth, int screenHeight) {
        WelcomeButtonConfig config = configOrDefaults();
        int scalePercent = config.chatChannelSelectorScalePercent;
        SelectorLayout layout = layoutSelector(textRenderer, screenWidth, scalePercent);
        int width = ChatNotificationHudEditorScreen.scaledSize(layout.width(), scalePercent);
        int height = ChatNotificationHudEditorScreen.scaledSize(layout.height(), scalePercent);
        if (config.chatChannelSelectorCustomPosition) {
            return hudBounds(percentToPixel(config.chatChannelSelectorXPercent, screenWidth),
                    percentToPixel(config.chatChannelSelectorYPercent, screenHeight), width, height, screenWidth, screenHeight);
        }
        // Just above the chat input line, at its left edge, below the inline search field, which
        // ends 25 px above the bottom.
        return hudBounds(SAFE_MARGIN, screenHeight - 13 - height, width, height, screenWidth, screenHeight);
    }

    public static HudBounds resolveCompactHudBounds(class_327 textRenderer, int screenWidth, int screenHeight) {
        WelcomeButtonConfig config = configOrDefaults();
        int scalePercent = config.chatChannelHudScalePercent;
        int width = ChatNotificationHudEditorScreen.scaledSize(resolveCompactHudPreviewWidth(textRenderer), scalePercent);
        int height = ChatNotificationHudEditorScreen.scaledSize(BOX_HEIGHT, scalePercent);
        if (config.chatChannelHudCustomPosition) {
            return hudBounds(percentToPixel(config.chatChannelHudXPercent, screenWidth),
                    percentToPixel(config.chatChannelHudYPercent, screenHeight), width, height, screenWidth, screenHeight);
        }

        // The hotbar is 182 px wide, centred, in the bottom 22 px; the box is centred on it
        // vertically.
        int y = screenHeight - 11 - height / 2;
        int x = config.chatChannelHudPosition == WelcomeButtonConfig.HudPosition.RIGHT
                ? screenWidth - width - SAFE_MARGIN
                : screenWidth / 2 + 91 + 6;
        return hudBounds(x, y, width, height, screenWidth, screenHeight);
    }

    public static NotificationBounds resolveNotificationHudBounds(class_327 textRenderer, int screenWidth, int screenHeight) {
        WelcomeButtonConfig config = configOrDefaults();
        int scalePercent = config.chatNotificationHudScalePercent;
        int width = ChatNotificationHudEditorScreen.scaledSize(resolveNotificationPreviewWidth(textRenderer), scalePercent);
        int height = ChatNotificationHudEditorScreen.scaledSize(NOTIFICATION_HEIGHT, scalePercent);
        int badgeHeight = ChatNotificationHudEditorScreen.scaledSize(BADGE_HEIGHT, scalePercent);
        WelcomeButtonConfig position = config.chatNotificationHudCustomPosition ? config : DEFAULTS;
        int x = ChatNotificationHudEditorScreen.clamp(percentToPixel(position.chatNotificationHudXPercent, screenWidth), SAFE_MARGIN, maxStart(screenWidth, width));
        // The badge sits above y, so y starts a badge height lower, as in the editor.
        int y = ChatNotificationHudEditorScreen.clamp(percentToPixel(position.chatNotificationHudYPercent, screenHeight), SAFE_MARGIN + badgeHeight, maxStart(screenHeight, height));
        return new NotificationBounds(x, y);
    }

    public static HudBounds resolveFilterStatusBounds(class_327 textRenderer, int screenWidth, int screenHeight) {
        WelcomeButtonConfig config = configOrDefaults();
        int scalePercent = config.chatFilterStatusScalePercent;
        int width = ChatNotificationHudEditorScreen.scaledSize(resolveFilterStatusPreviewWidth(textRenderer), scalePercent);
        int height = ChatNotificationHudEditorScreen.scaledSize(FILTER_STATUS_HEIGHT, scalePercent);
        WelcomeButtonConfig position = config.chatFilterStatusCustomPosition ? config : DEFAULTS;
        return hudBounds(percentToPixel(position.chatFilterStatusXPercent, screenWidth),
                percentToPixel(position.chatFilterStatusYPercent, screenHeight), width, height, screenWidth, screenHeight);
    }

    public static void renderSelectorEditorPreview(class_332 context, class_327 textRenderer, int screenWidth, int scalePercent, int x, int y) {
        drawSelector(context, textRenderer, layoutSelector(textRenderer, screenWidth, scalePercent), x, y, Double.NaN, Double.NaN);
    }

    /**
     * Also draws the live compact HUD. Without a selected channel it shows a Global sample.
     */
    public static void renderCompactHudEditorPreview(class_332 context, class_327 textRenderer, int x, int y) {
        Optional<ChatChannel> selected = selectedChannel();
        int color = selected.map(channel -> channel.color() | 0xFF000000).orElse(0xFFFFFFFF);
        // The stripe takes the channel colour while the filter is on, grey while it is off.
        String text = compactText(selected);
        drawBox(context, textRenderer, x, y, textRenderer.method_1727(text) + BOX_EXTRA_WIDTH, text, filterActive ? color : 0xFFAAB2BD, color);
    }

    /**
     * Also draws the live notification HUD. With nothing pending it shows a sample.
     */
    public static void renderNotificationEditorPreview(class_332 context, class_327 textRenderer, int x, int y) {
        int unread = totalUnread();
        String badge = Integer.toString(unread > 0 ? unread : Math.max(1, NOTIFICATIONS.size()));
        String body = NOTIFICATION_SAMPLE;
        int accent = TELL_COLOR;
        if (!NOTIFICATIONS.isEmpty()) {
            Notification newest = NOTIFICATIONS.getLast();
            body = newest.text();
            accent = ChatCategory.PRIVATE.equals(newest.categoryId()) ? TELL_COLOR : ACCENT_COLOR;
        } else if (unread > 0) {
            body = unread + " por ler";
            accent = ACCENT_COLOR;
        }

        int width = resolveNotificationPreviewWidth(textRenderer);
        int badgeWidth = textRenderer.method_1727(badge) + 6;
        context.method_25294(x, y - BADGE_HEIGHT, x + badgeWidth, y, accent);
        context.method_51439(textRenderer, class_2561.method_43470(badge), x + 3, y - BADGE_HEIGHT, 0xFF0F151D, false);
        drawBox(context, textRenderer, x, y, width, textRenderer.method_27523(body, width - BOX_EXTRA_WIDTH), accent, 0xFFE8E8E8);
    }

    /**
     * Also draws the live filter status. With the filter off it shows what turning it on would say.
     */
    public static void renderFilterStatusEditorPreview(class_332 context, class_327 textRenderer, int x, int y) {
        String text = filterStatusText(selectedChannel());
        int color = temporaryShowAll && filterActive ? 0xFF68E07A : strictActive ? ACCENT_COLOR : 0xFFD6D9DF;
        context.method_25303(textRenderer, text, x, y, color);
    }

    public static int resolveSelectorPreviewWidth(class_327 textRenderer, int screenWidth, int scalePercent) {
        return layoutSelector(textRenderer, screenWidth, scalePercent).width();
    }

    public static int resolveSelectorPreviewHeight(class_327 textRenderer, int screenWidth, int scalePercent) {
        return layoutSelector(textRenderer, screenWidth, scalePercent).height();
    }

    public static int resolveCompactHudPreviewWidth(class_327 textRenderer) {
        return textRenderer.method_1727(compactText(selectedChannel())) + BOX_EXTRA_WIDTH;
    }

    public static int resolveNotificationPreviewWidth(class_327 textRenderer) {
        return textRenderer.method_1727(NOTIFICATION_SAMPLE) + BOX_EXTRA_WIDTH;
    }

    public static int resolveFilterStatusPreviewWidth(class_327 textRenderer) {
        return textRenderer.method_1727(filterStatusText(selectedChannel()));
    }

    /**
     * Returns the live config after bringing the runtime filter state up to date with it. A new
     * config instance means a load, reload, import or save, and its values win.
     */
    private static WelcomeButtonConfig syncedConfig() {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (config != null && config != stateConfig) {
            stateConfig = config;
            selectedChannelId = ChatChannel.findSelected(config).map(ChatChannel::id).orElse("");
            filterActive = config.selectedChatChannelFilterActive;
            strictActive = filterActive && config.selectedChatChannelStrictFilterActive;
            // Every config instance was just loaded or saved, so its file already holds this state.
            stateChanged = false;
        }
        return config;
    }

    private static void writeFilterState(WelcomeButtonConfig config) {
        String channelId = selectedChannelId.isEmpty() ? config.selectedChatChannel : selectedChannelId;
        stateChanged |= !Objects.equals(channelId, config.selectedChatChannel)
                || filterActive != config.selectedChatChannelFilterActive
                || strictActive != config.selectedChatChannelStrictFilterActive;
        config.selectedChatChannel = channelId;
        config.selectedChatChannelFilterActive = filterActive;
        config.selectedChatChannelStrictFilterActive = strictActive;
    }

    private static void refreshChatView() {
        viewConfig = BoasVindasButtonClient.getConfig();
        viewFilterActive = isSelectedChannelFilterActive();
        BoasVindasButtonClient.refreshChatFilterView();
    }

    private static void toggleFilter(WelcomeButtonConfig config) {
        Optional<ChatChannel> selected = selectedChannel();
        if (selected.isEmpty() || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return;
        }

        filterActive = !filterActive;
        strictActive = strictActive && filterActive;
        writeFilterState(config);
        // What the new view shows counts as read; with the filter off that is everything.
        if (filterActive) {
            markRead(categoriesForChannel(selectedChannelId));
        } else {
            clearUnreadState();
        }
        refreshChatView();
        showToggleFeedback(config, filterActive
                ? "Filtro do chat ativo: " + selected.get().label() + "."
                : "Filtro do chat desativado.");
    }

    private static void selectChannel(WelcomeButtonConfig config, ChatChannel channel) {
        selectedChannelId = channel.id();
        writeFilterState(config);
        markRead(categoriesForChannel(channel.id()));
        if (isSelectedChannelFilterActive()) {
            refreshChatView();
        }
    }

    private static void showToggleFeedback(WelcomeButtonConfig config, String message) {
        if (config.chatFilterToggleMessagesEnabled) {
            BoasVindasButtonClient.showFeedback(message);
        }
    }

    private static Optional<ChatChannel> selectedChannel() {
        WelcomeButtonConfig config = syncedConfig();
        return config == null ? Optional.empty()
                : resolved(config).channels().stream().filter(channel -> channel.id().equals(selectedChannelId)).findFirst();
    }

    private static boolean isSelectorShown(WelcomeButtonConfig config) {
        return config != null && config.chatChannelSelectorEnabled && BoasVindasButtonClient.isFeatureActiveOnCurrentServer();
    }

    private static Set<String> categoriesForChannel(String channelId) {
        return switch (channelId) {
            case "global" -> GLOBAL_CATEGORIES;
            case "local" -> Set.of(ChatCategory.LOCAL);
            case "clan" -> Set.of(ChatCategory.CLAN);
            case "tell" -> Set.of(ChatCategory.PRIVATE);
            default -> Set.of(ChatCategory.canonicalId(channelId));
        };
    }

    private static boolean containsFilterTerm(WelcomeButtonConfig config, String channelId, String rawMessage) {
        String lowerMessage = rawMessage.toLowerCase(Locale.ROOT);
        return resolved(config).filterTerms().getOrDefault(channelId, List.of()).stream().anyMatch(lowerMessage::contains);
    }

    private static boolean isStrictException(WelcomeButtonConfig config, String categoryId, String rawMessage) {
        return switch (categoryId) {
            case "joins" -> config.strictFilterShowJoinMessages || isPriorityJoinPlayer(config, rawMessage);
            case "pw" -> config.strictFilterShowPwMessages;
            case "teleport" -> config.strictFilterShowTeleportMessages;
            case "event", "bloodmoon" -> config.strictFilterShowEventMessages;
            case "welcome" -> config.strictFilterShowWelcomeMessages;
            case "server", "system", "announcements", "restart" -> config.strictFilterShowServerNotices;
            case "mcmmo", "rewards" -> config.strictFilterShowProgressMessages;
            case "clans", "claims", "storage" -> config.strictFilterShowClanAndLandMessages;
            case "shop", "auction", "caixas" -> config.strictFilterShowEconomyMessages;
            case "treasures", "pvp", "pinhata", "chatgames" -> config.strictFilterShowActivityMessages;
            default -> config.strictFilterShowUnknownMessages;
        };
    }

    private static boolean isPriorityJoinPlayer(WelcomeButtonConfig config, String rawMessage) {
        return ChatMessageClassifier.extractJoinLeavePlayerName(rawMessage)
                .map(name -> resolved(config).priorityJoinPlayers().contains(WelcomeButtonConfig.canonicalPlayerName(name)))
                .orElse(false);
    }

    private static boolean isFromLocalPlayer(String rawMessage) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        String localName = WelcomeButtonConfig.canonicalPlayerName(client.field_1724.method_5477().getString());
        return ChatMessageClassifier.extractPlayerName(rawMessage)
                .map(name -> WelcomeButtonConfig.canonicalPlayerName(name).equals(localName))
                .orElse(false);
    }

    /**
     * "Sender: text after the first colon" when a sender is found, otherwise the whole line.
     */
    private static String notificationText(String marker, String rawMessage) {
        String clean = rawMessage.trim();
        int separator = clean.indexOf(':');
        String body = separator >= 0 ? clean.substring(separator + 1).trim() : clean;
        return marker + ChatMessageClassifier.extractPlayerName(clean).map(name -> name + ": " + body).orElse(clean);
    }

    private static void markRead(Set<String> categoryIds) {
        UNREAD_COUNTS.keySet().removeAll(categoryIds);
        NOTIFICATIONS.removeIf(notification -> categoryIds.contains(notification.categoryId()));
    }

    private static void clearUnreadState() {
        UNREAD_COUNTS.clear();
        NOTIFICATIONS.clear();
    }

    private static int unreadFor(Set<String> categoryIds) {
        return categoryIds.stream().mapToInt(categoryId -> UNREAD_COUNTS.getOrDefault(categoryId, 0)).sum();
    }

    private static int totalUnread() {
        return unreadFor(UNREAD_COUNTS.keySet());
    }

    private static String compactText(Optional<ChatChannel> selected) {
        String label = selected.map(ChatChannel::label).orElse("Global");
        int unread = totalUnread();
        return unread > 0 ? label + " (" + unread + ")" : label;
    }

    private static String filterStatusText(Optional<ChatChannel> selected) {
        if (filterActive && temporaryShowAll) {
            return "A mostrar tudo";
        }
        return (strictActive ? "Filtro Custom: " : "Filtro: ") + selected.map(ChatChannel::label).orElse("Global");
    }

    private static String chipText(ChatChannel channel) {
        boolean selected = channel.id().equals(selectedChannelId);
        int unread = unreadFor(categoriesForChannel(channel.id()));
        return channel.label() + (selected && strictActive ? "*" : "") + (unread > 0 ? " (" + unread + ")" : "");
    }

    /**
     * Chips wrap into rows of ROW_HEIGHT when they do not fit the unscaled width left between the
     * screen margins at this scale. Sizes are unscaled; the caller scales.
     */
    private static SelectorLayout layoutSelector(class_327 textRenderer, int screenWidth, int scalePercent) {
        WelcomeButtonConfig config = syncedConfig();
        List<ChatChannel> channels = config == null ? List.of() : resolved(config).channels();
        int availableWidth = Math.max(1, (int) ((screenWidth - 2 * SAFE_MARGIN) / ChatNotificationHudEditorScreen.scale(scalePercent)));
        List<Chip> chips = new ArrayList<>();
        int x = 0;
        int y = 0;
        int width = 0;
        for (ChatChannel channel : channels) {
            String text = chipText(channel);
            int chipWidth = textRenderer.method_1727(text) + 2 * CHIP_PADDING;
            if (x > 0 && x + chipWidth > availableWidth) {
                x = 0;
                y += ROW_HEIGHT;
            }
            chips.add(new Chip(channel, text, x, y, chipWidth));
            width = Math.max(width, x + chipWidth);
            x += chipWidth + CHIP_GAP;
        }
        return new SelectorLayout(chips, width, y + ROW_HEIGHT);
    }

    /**
     * The selected chip is outlined in its colour, and filled brighter while the filter is on.
     * hoverX and hoverY are relative to the layout origin; NaN means no hover.
     */
    private static void drawSelector(class_332 context, class_327 textRenderer, SelectorLayout layout, int x, int y, double hoverX, double hoverY) {
        for (Chip chip : layout.chips()) {
            int left = x + chip.x();
            int top = y + chip.y();
            int color = chip.channel().color() | 0xFF000000;
            boolean selected = chip.channel().id().equals(selectedChannelId);
            int background = selected && filterActive ? ACTIVE_PANEL_COLOR
                    : chip.contains(hoverX, hoverY) ? HOVER_PANEL_COLOR
                    : PANEL_COLOR;
            context.method_25294(left, top, left + chip.width(), top + CHIP_HEIGHT, background);
            if (selected) {
                ChatNotificationHudEditorScreen.drawOutline(context, left, top, chip.width(), CHIP_HEIGHT, color);
            }
            context.method_25303(textRenderer, chip.text(), left + CHIP_PADDING, top + 2, color);
        }
    }

    private static void drawBox(class_332 context, class_327 textRenderer, int x, int y, int width, String text, int stripeColor, int textColor) {
        context.method_25294(x, y, x + width, y + BOX_HEIGHT, PANEL_COLOR);
        context.method_25294(x, y, x + 2, y + BOX_HEIGHT, stripeColor);
        context.method_25303(textRenderer, text, x + BOX_TEXT_X, y + 2, textColor);
    }

    private static WelcomeButtonConfig configOrDefaults() {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        return config == null ? DEFAULTS : config;
    }

    private static HudBounds hudBounds(int x, int y, int width, int height, int screenWidth, int screenHeight) {
        return new HudBounds(ChatNotificationHudEditorScreen.clamp(x, SAFE_MARGIN, maxStart(screenWidth, width)), ChatNotificationHudEditorScreen.clamp(y, SAFE_MARGIN, maxStart(screenHeight, height)));
    }

    private static int maxStart(int screenSize, int size) {
        return Math.max(SAFE_MARGIN, screenSize - size - SAFE_MARGIN);
    }

    /**
     * Inverse of the editor's pixelToPercent: positions are hundredths of a percent.
     */
    private static int percentToPixel(int percent, int size) {
        return Math.round(percent * size / 10000.0F);
    }

    private static boolean isKeyHeld(class_310 client, int keyCode) {
        // Without a window no key counts as held.
        if (keyCode == GLFW.GLFW_KEY_UNKNOWN || client.method_22683() == null) {
            return false;
        }
        return GLFW.glfwGetKey(client.method_22683().method_4490(), keyCode) == GLFW.GLFW_PRESS;
    }

    /**
     * Config-derived data, parsed once per config instance: the live config is replaced, never
     * edited in place, except for the filter fields this class writes, which are not cached here.
     * The filter runs once per history line, up to 20,000 lines.
     */
    private static Resolved resolved(WelcomeButtonConfig config) {
        Resolved current = resolved;
        if (current != null && current.config() == config) {
            return current;
        }

        List<ChatChannel> channels = List.copyOf(ChatChannel.enabledChannels(config));
        Map<String, List<String>> filterTerms = new HashMap<>();
        for (ChatChannel channel : channels) {
            filterTerms.put(channel.id(), ChatChannel.filterTermsForChannel(config, channel.id()).stream()
                    .map(term -> term.toLowerCase(Locale.ROOT)).toList());
        }
        // The configured categories come first, so the first configured match wins, as in
        // ChatCategory.find.
        Map<String, ChatCategory> categories = new HashMap<>();
        for (ChatCategory category : ChatCategory.parseDefinitions(ChatCategory.normalizeDefinitions(config.chatCategoryDefinitions))) {
            categories.putIfAbsent(category.id(), category);
        }
        Set<String> priorityJoinPlayers = config.strictFilterJoinPlayerNames.stream()
                .map(WelcomeButtonConfig::canonicalPlayerName).collect(Collectors.toSet());

        current = new Resolved(config, channels, filterTerms, categories, priorityJoinPlayers);
        resolved = current;
        return current;
    }

    /**
     * normalizeDefinitions appends every missing default, so every id classify gives is there.
     */
    private static ChatCategory category(WelcomeButtonConfig config, String categoryId) {
        return resolved(config).categories().get(categoryId);
    }

    private record Resolved(WelcomeButtonConfig config,
                            List<ChatChannel> channels,
                            Map<String, List<String>> filterTerms,
                            Map<String, ChatCategory> categories,
                            Set<String> priorityJoinPlayers) {
    }

    private record Notification(String categoryId, String text) {
    }

    private record SelectorLayout(List<Chip> chips, int width, int height) {
    }

    private record Chip(ChatChannel channel, String text, int x, int y, int width) {
        private boolean contains(double localX, double localY) {
            return localX >= x && localX < x + width && localY >= y && localY < y + CHIP_HEIGHT;
        }
    }
}
