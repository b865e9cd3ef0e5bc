/*
 * Loads the mod's config, connects Fabric chat, connection, tick and command events to handlers,
 * and provides the shared static helpers that other classes call. Incoming game and chat messages
 * pass through handleIncomingMessageOnce to the current WelcomeMessageHandler. That handler is
 * rebuilt every time config is loaded, saved or imported, so the two always match. Each client
 * tick drives timers kept in static fields here (auto skin update, compatibility warning,
 * first-join tutorial, update checks) and reads the keybinds. JOIN arms those timers, and
 * DISCONNECT clears them along with the dedup maps. Lines the mod shows go through
 * addWelcomerMessage, and showFeedback hides repeats of the same text.
 */
package com.lorrivex.welcomer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_5250;
import net.minecraft.class_640;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state is static, so helpers such as getConfig, showFeedback and sendClientCommand can be
 * called from other classes without an instance. config and messageHandler stay null until
 * onInitializeClient runs reloadConfigInternal, which is why many helpers check config for null
 * first.
 */
public final class BoasVindasButtonClient implements ClientModInitializer {
    public static final String MOD_ID = "welcomer";
    public static final String COMMAND_NAME = "zenusutils";
    /**
     * Value returned by resolveChatHistoryLimit whenever extended chat history is off.
     */
    private static final int VANILLA_CHAT_HISTORY_LIMIT = 100;
    private static final int DEFAULT_EXTENDED_CHAT_HISTORY_LIMIT = 10_000;
    /**
     * Time window in which showFeedback drops a second copy of the same trimmed text.
     */
    private static final long FEEDBACK_DEDUPLICATION_MILLIS = 5_000L;
    /**
     * One id serves two jobs: playMentionTellSound plays it, and shouldBlockTellLevelUpSound
     * compares incoming sounds against it.
     */
    private static final class_2960 TELL_LEVEL_UP_SOUND_ID = class_2960.method_60655("minecraft", "entity.player.levelup");
    /**
     * How long after markTellMessageSeen a matching level-up sound is still blocked in streamer
     * mode.
     */
    private static final long TELL_SOUND_BLOCK_WINDOW_MILLIS = 3_000L;
    /**
     * Category shared by every binding created through registerKeyBinding, built from MOD_ID and
     * COMMAND_NAME.
     */
    private static final class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, COMMAND_NAME));
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Second-resolution pattern used by defaultExportName, so two exports in the same second get
     * the same file name.
     */
    private static final DateTimeFormatter EXPORT_TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    /**
     * Thrown by sendConfiguredMessage when method_1562 returns null, so the command fails with
     * this text instead of queueing a send that cannot go anywhere.
     */
    private static final SimpleCommandExceptionType NOT_CONNECTED = new SimpleCommandExceptionType(
            class_2561.method_43470("Não existe nenhuma ligação ativa ao servidor.")
    );
    // Set while the mod adds its own chat lines, so they are not processed again as incoming messages.
    private static final ThreadLocal<Boolean> ADDING_WELCOMER_MESSAGE = ThreadLocal.withInitial(() -> false);
    // Set while the mod plays its own sound, so the level-up blocker lets it through.
    private static final ThreadLocal<Boolean> PLAYING_ZENUS_NOTIFICATION_SOUND = ThreadLocal.withInitial(() -> false);

    /**
     * Replaced by a new instance on load, save and import, so a reference kept elsewhere can point
     * to an old instance after any of these.
     */
    private static WelcomeButtonConfig config;
    /**
     * Rebuilt right after every config change so it formats with the current settings. While it is
     * null, handleIncomingMessageOnce lets every message through unchanged.
     */
    private static WelcomeMessageHandler messageHandler;
    /**
     * Parsed form of one uuid|ROLE string from config.badgeRoleAssignments.
     */
    private record BadgeAssignment(UUID uuid, BadgeRole role) {
    }
    /**
     * Every binding starts unbound (GLFW_KEY_UNKNOWN), so none of them fires until the player
     * assigns a key in the controls menu.
     */
    private static class_304 openConfigKeyBinding;
    private static class_304 toggleFilterKeyBinding;
    private static class_304 nextChannelKeyBinding;
    private static class_304 toggleStreamerKeyBinding;
    private static class_304 toggleTellIsolationKeyBinding;
    private static class_304 toggleQuickFilterKeyBinding;
    private static class_304 openHudEditorKeyBinding;
    /**
     * Ticks left before tickAutoSkinUpdate acts. -1 means nothing is scheduled, and any positive
     * value is counted down once per tick.
     */
    private static int skinUpdateTicksRemaining = -1;
    /**
     * Wall-clock time after which tickAutoSkinUpdate stops waiting for a server identity or
     * survival signal and sends anyway. 0 means no deadline is set.
     */
    private static long skinUpdateFallbackAtMillis;
    /**
     * Ticks left before the compatibility warning. It only counts down while a player and HUD
     * exist, and -1 means no warning is scheduled.
     */
    private static int featherCompatibilityWarningTicksRemaining = -1;
    /**
     * Not reset on disconnect, so the warning appears at most once while the game runs.
     */
    private static boolean featherCompatibilityWarningShown;
    /**
     * True while an automatic update check is running, so queueUpdateCheckIfNeeded does not start
     * a second one.
     */
    private static boolean updateCheckQueued;
    /**
     * Set on every join. Cleared when a check starts or on disconnect. It lets the on-join option
     * trigger a check on the next tick.
     */
    private static boolean updateCheckOnJoinPending;
    /**
     * Set on join when the tutorial is enabled and not yet shown. tickFirstJoinTutorial consumes
     * it.
     */
    private static boolean firstJoinTutorialQueued;
    /**
     * Version already announced during this run, so the automatic checker does not announce it
     * again.
     */
    private static String updateNoticeShownThisSession = "";
    /**
     * Time of the last private message. 0 means none since the last disconnect, and a 0 value
     * never blocks a sound.
     */
    private static volatile long lastTellMessageTimestampMillis;
    /**
     * Last server-plus-terms combination logged as inactive. The inactive message is logged once
     * per change instead of on every check.
     */
    private static String lastInactiveServerLogKey = "";
    /**
     * Maps message text to the last time it was seen. wasRecentlyHandled prunes it and disconnect
     * clears it.
     */
    private static final Map<String, Long> RECENT_HANDLED_MESSAGE_KEYS = new HashMap<>();
    /**
     * Maps feedback text to the last time it was requested. showFeedback prunes it and disconnect
     * clears it.
     */
    private static final Map<String, Long> RECENT_FEEDBACK_MESSAGES = new HashMap<>();

    /**
     * Config is loaded before anything else, so the event handlers registered afterwards find
     * config and messageHandler set; if loading fails, the exception stops initialisation. After
     * that come the saved filter state, keybinds, message listeners, connection listeners, tick
     * listener and commands, and finally a log line with the chosen chat compatibility mode.
     */
    @Override
    public void onInitializeClient() {
        reloadConfigInternal();
        ChatChannelSelector.loadSavedFilterState();
        registerKeyBindings();

        // Returning false hides the message. Overlay messages are always kept. For other messages
        // the handler's verdict is inverted. Example: a line the handler consumes returns true,
        // !true is false, and the line is dropped.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> overlay || !handleIncomingMessageOnce(message));
        // Player chat also passes the sender profile and the signed body (method_46291 of the
        // signed message, or null when there is none), which TalkBalloonManager receives.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) ->
                !handleIncomingMessageOnce(message, sender, signedMessage == null ? null : signedMessage.method_46291())
        );

        // Each join re-arms the per-connection timers and flags that tickClient consumes on later
        // ticks.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            AutoRejoinManager.onJoin(client);
            AutoReturnManager.onJoin(client);
            queueAutoSkinUpdate();
            queueFeatherCompatibilityWarning();
            // The check itself waits for queueUpdateCheckIfNeeded on a later tick, which also
            // enforces the minimum interval.
            updateCheckOnJoinPending = true;
            queueFirstJoinTutorial();
            TalkBalloonStyleSyncService.onJoin();
        });
        // Clears every per-connection timer, timestamp and dedup map, so nothing scheduled for one
        // server fires after connecting to another. Runtime state of the helper managers is reset
        // too.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            AutoRejoinManager.onDisconnect(client);
            skinUpdateTicksRemaining = -1;
            skinUpdateFallbackAtMillis = 0L;
            featherCompatibilityWarningTicksRemaining = -1;
            updateCheckOnJoinPending = false;
            firstJoinTutorialQueued = false;
            lastTellMessageTimestampMillis = 0L;
            RECENT_HANDLED_MESSAGE_KEYS.clear();
            RECENT_FEEDBACK_MESSAGES.clear();
            AfkManager.resetRuntime();
            AutoReturnManager.resetRuntime();
            TalkBalloonManager.clear();
            TalkBalloonStyleSyncService.onDisconnect();
            ChestShopMessageFilter.clear();
            // Persisted before clearRuntimeState, so the saved filter comes from the state still
            // in memory.
            ChatChannelSelector.persistFilterState();
            ChatChannelSelector.clearRuntimeState();
        });
        // tickClient runs at the end of every client tick and drives all timers and keybinds.
        ClientTickEvents.END_CLIENT_TICK.register(BoasVindasButtonClient::tickClient);
        // Root command. Without arguments it opens the config screen. Each literal below hands off
        // to one helper whose int is the command result: 1 for done, 0 for a refusal or error.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal(COMMAND_NAME)
                        .executes(context -> {
                            openConfigScreen(class_310.method_1551());
                            return 1;
                        })
                        .then(ClientCommandManager.literal("reload")
                                .executes(context -> {
                                    reloadConfigInternal();
                                    showFeedback("Config recarregada.");
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("hud")
                                .executes(context -> {
                                    openHudEditorScreen(class_310.method_1551(), null);
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("search")
                                .executes(context -> openChatHistorySearch(""))
                                .then(ClientCommandManager.argument("query", StringArgumentType.greedyString())
                                        .executes(context -> openChatHistorySearch(StringArgumentType.getString(context, "query")))))
                        .then(ClientCommandManager.literal("readall")
                                .executes(context -> markAllChatMessagesRead()))
                        .then(ClientCommandManager.literal("preview")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String playerName = StringArgumentType.getString(context, "player");
                                            // preview formats as NEW_PLAYER, and previewjoin below
                                            // formats as PLAYER_JOIN. Both only display the result
                                            // locally through the handler.
                                            messageHandler.showPreview(playerName, WelcomeMessageType.NEW_PLAYER);
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("previewjoin")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String playerName = StringArgumentType.getString(context, "player");
                                            messageHandler.showPreview(playerName, WelcomeMessageType.PLAYER_JOIN);
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("previewsound")
                                .executes(context -> previewNotificationSound(config.notificationSoundId))
                                .then(ClientCommandManager.argument("sound", StringArgumentType.word())
                                        .executes(context -> previewNotificationSound(StringArgumentType.getString(context, "sound")))))
                        .then(ClientCommandManager.literal("skinupdate")
                                .executes(context -> {
                                    // Same action and feedback as sendSkinUpdateNow.
                                    sendClientCommand("skin update");
                                    showFeedback("Pedido /skin update enviado.");
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("checkupdate")
                                .executes(context -> {
                                    checkForUpdatesNow();
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("update")
                                .executes(context -> {
                                    // Alias of checkupdate; both run the manual check that reports
                                    // every outcome.
                                    checkForUpdatesNow();
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("ignoreupdate")
                                .then(ClientCommandManager.argument("version", StringArgumentType.word())
                                        .executes(context -> ignoreUpdateVersion(StringArgumentType.getString(context, "version")))))
                        .then(ClientCommandManager.literal("keys")
                                .executes(context -> showKeybindHelp()))
                        .then(ClientCommandManager.literal("tutorial")
                                .then(ClientCommandManager.literal("hide")
                                .executes(context -> hideFirstJoinTutorial())))
                        .then(ClientCommandManager.literal("gg")
                                .executes(context -> sendMcmmoGg(false, ""))
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> sendMcmmoGg(false, StringArgumentType.getString(context, "player")))))
                        .then(ClientCommandManager.literal("ggs")
                                .executes(context -> sendMcmmoGg(true, ""))
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> sendMcmmoGg(true, StringArgumentType.getString(context, "player")))))
                        .then(ClientCommandManager.literal("ggmsg")
                                .then(ClientCommandManager.argument("index", IntegerArgumentType.integer(0))
                                        .executes(context -> sendMcmmoGg(IntegerArgumentType.getInteger(context, "index"), ""))
                                        .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                                .executes(context -> sendMcmmoGg(IntegerArgumentType.getInteger(context, "index"),
                                                        StringArgumentType.getString(context, "player"))))))
                        .then(ClientCommandManager.literal("supporter")
                                .requires(source -> UserBadgeRegistry.isLocalOwner())
                                .executes(context -> listSupporters())
                                .then(ClientCommandManager.literal("list")
                                        .executes(context -> listSupporters()))
                                .then(ClientCommandManager.literal("add")
                                        .then(ClientCommandManager.argument("uuid", StringArgumentType.word())
                                                .executes(context -> addSupporterByUuid(StringArgumentType.getString(context, "uuid")))))
                                .then(ClientCommandManager.literal("addonline")
                                        .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                                .executes(context -> addOnlineSupporter(StringArgumentType.getString(context, "player")))))
                                .then(ClientCommandManager.literal("remove")
                                        .then(ClientCommandManager.argument("uuid", StringArgumentType.word())
                                                .executes(context -> removeSupporterByUuid(StringArgumentType.getString(context, "uuid"))))))
                        .then(ClientCommandManager.literal("suggest")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> openSuggestedMessage(StringArgumentType.getString(context, "player"), WelcomeMessageType.NEW_PLAYER))))
                        .then(ClientCommandManager.literal("suggestjoin")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> openSuggestedMessage(StringArgumentType.getString(context, "player"), WelcomeMessageType.PLAYER_JOIN))))
                        .then(ClientCommandManager.literal("send")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> sendConfiguredMessage(StringArgumentType.getString(context, "player"), WelcomeMessageType.NEW_PLAYER))))
                        .then(ClientCommandManager.literal("sendjoin")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> sendConfiguredMessage(StringArgumentType.getString(context, "player"), WelcomeMessageType.PLAYER_JOIN))))
                        .then(ClientCommandManager.literal("ignore")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> ignorePlayer(StringArgumentType.getString(context, "player")))))
                        .then(ClientCommandManager.literal("unignore")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> unignorePlayer(StringArgumentType.getString(context, "player")))))
                        .then(ClientCommandManager.literal("ignored")
                                .executes(context -> showIgnoredPlayers()))
                        .then(ClientCommandManager.literal("blockchat")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> blockChatPlayer(StringArgumentType.getString(context, "player")))))
                        .then(ClientCommandManager.literal("unblockchat")
                                .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                        .executes(context -> unblockChatPlayer(StringArgumentType.getString(context, "player")))))
                        .then(ClientCommandManager.literal("blockedchat")
                                .executes(context -> showBlockedChatPlayers()))
                        .then(ClientCommandManager.literal("export")
                                .executes(context -> exportConfig(defaultExportName()))
                                .then(ClientCommandManager.argument("name", StringArgumentType.word())
                                        .executes(context -> exportConfig(StringArgumentType.getString(context, "name")))))
                        .then(ClientCommandManager.literal("import")
                                .then(ClientCommandManager.argument("name", StringArgumentType.word())
                                        .executes(context -> importConfig(StringArgumentType.getString(context, "name")))))
                        .then(ClientCommandManager.literal("exports")
                                .executes(context -> showExportedConfigs()))
        ));
        // Separate root command. Bare /chatclear clears only the categories of the current filter,
        // 'all' wipes the whole history, and each literal clears whatever categories
        // ChatChannelSelector maps to that target. 'tell' and 'private' pass the same target.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("chatclear")
                        .executes(context -> clearCurrentChatFilter())
                        .then(ClientCommandManager.literal("all")
                                .executes(context -> clearAllChatHistory()))
                        .then(ClientCommandManager.literal("global")
                                .executes(context -> clearChatTarget("global")))
                        .then(ClientCommandManager.literal("local")
                                .executes(context -> clearChatTarget("local")))
                        .then(ClientCommandManager.literal("clan")
                                .executes(context -> clearChatTarget("clan")))
                        .then(ClientCommandManager.literal("private")
                                .executes(context -> clearChatTarget("private")))
                        .then(ClientCommandManager.literal("tell")
                                .executes(context -> clearChatTarget("private")))
                        .then(ClientCommandManager.literal("discord")
                                .executes(context -> clearChatTarget("discord")))
                        .then(ClientCommandManager.literal("server")
                                .executes(context -> clearChatTarget("server")))
                        .then(ClientCommandManager.literal("event")
                                .executes(context -> clearChatTarget("event")))
                        .then(ClientCommandManager.literal("bloodmoon")
                                .executes(context -> clearChatTarget("bloodmoon")))
                        .then(ClientCommandManager.literal("rewards")
                                .executes(context -> clearChatTarget("rewards")))
                        .then(ClientCommandManager.literal("restart")
                                .executes(context -> clearChatTarget("restart")))
                        .then(ClientCommandManager.literal("mcmmo")
                                .executes(context -> clearChatTarget("mcmmo")))
                        .then(ClientCommandManager.literal("auction")
                                .executes(context -> clearChatTarget("auction")))
                        .then(ClientCommandManager.literal("pw")
                                .executes(context -> clearChatTarget("pw")))
                        .then(ClientCommandManager.literal("claims")
                                .executes(context -> clearChatTarget("claims")))
                        .then(ClientCommandManager.literal("shop")
                                .executes(context -> clearChatTarget("shop")))
                        .then(ClientCommandManager.literal("storage")
                                .executes(context -> clearChatTarget("storage")))
                        .then(ClientCommandManager.literal("treasures")
                                .executes(context -> clearChatTarget("treasures")))
                        .then(ClientCommandManager.literal("pvp")
                                .executes(context -> clearChatTarget("pvp")))
                        .then(ClientCommandManager.literal("pinhata")
                                .executes(context -> clearChatTarget("pinhata")))
                        .then(ClientCommandManager.literal("chatgames")
                                .executes(context -> clearChatTarget("chatgames")))
                        .then(ClientCommandManager.literal("caixas")
                                .executes(context -> clearChatTarget("caixas")))
                        .then(ClientCommandManager.literal("clans")
                                .executes(context -> clearChatTarget("clans")))
                        .then(ClientCommandManager.literal("announcements")
                                .executes(context -> clearChatTarget("announcements")))
                        .then(ClientCommandManager.literal("teleport")
                                .executes(context -> clearChatTarget("teleport")))
                        .then(ClientCommandManager.literal("welcome")
                                .executes(context -> clearChatTarget("welcome")))
                        .then(ClientCommandManager.literal("joins")
                                .executes(context -> clearChatTarget("joins")))
        ));
        // Standalone alias of /zenusutils search, with the same greedy query.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("chatsearch")
                        .executes(context -> openChatHistorySearch(""))
                        .then(ClientCommandManager.argument("query", StringArgumentType.greedyString())
                                .executes(context -> openChatHistorySearch(StringArgumentType.getString(context, "query"))))
        ));
        // Standalone alias of /zenusutils readall.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("chatread")
                        .executes(context -> markAllChatMessagesRead())
        ));
        // Toggles AFK. The optional reason is read greedily, so it may contain spaces.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("afk")
                        .executes(context -> AfkManager.toggleAfk(""))
                        .then(ClientCommandManager.argument("reason", StringArgumentType.greedyString())
                                .executes(context -> AfkManager.toggleAfk(StringArgumentType.getString(context, "reason"))))
        ));
        // Runs once at start-up, after all registrations, so the client log records which
        // compatibility path resolvedChatCompatibilityLabel picked.
        logInfo("Compatibilidade de chat: " + resolvedChatCompatibilityLabel());
    }

    /**
     * Loads the config from disk, then builds a handler from it. An IOException becomes an
     * IllegalStateException before either field is assigned, so a failed /zenusutils reload leaves
     * the previous config and handler in place.
     */
    private static void reloadConfigInternal() {
        Path configPath = WelcomeButtonConfig.resolveConfigPath();
        try {
            config = WelcomeButtonConfig.load(configPath);
            messageHandler = new WelcomeMessageHandler(config);
            logInfo("Config carregada de " + configPath);
        } catch (IOException exception) {
            throw new IllegalStateException("Não foi possível carregar a configuração do mod.", exception);
        }
    }

    /**
     * Registers the seven bindings that handleNativeKeybinds polls each tick.
     */
    private static void registerKeyBindings() {
        openConfigKeyBinding = registerKeyBinding("key.welcomer.open_config", GLFW.GLFW_KEY_UNKNOWN);
        toggleFilterKeyBinding = registerKeyBinding("key.welcomer.toggle_filter", GLFW.GLFW_KEY_UNKNOWN);
        nextChannelKeyBinding = registerKeyBinding("key.welcomer.next_channel", GLFW.GLFW_KEY_UNKNOWN);
        toggleStreamerKeyBinding = registerKeyBinding("key.welcomer.toggle_streamer", GLFW.GLFW_KEY_UNKNOWN);
        toggleTellIsolationKeyBinding = registerKeyBinding("key.welcomer.toggle_tell_isolation", GLFW.GLFW_KEY_UNKNOWN);
        toggleQuickFilterKeyBinding = registerKeyBinding("key.welcomer.toggle_quick_filter", GLFW.GLFW_KEY_UNKNOWN);
        openHudEditorKeyBinding = registerKeyBinding("key.welcomer.open_hud_editor", GLFW.GLFW_KEY_UNKNOWN);
    }

    /**
     * Wraps KeyBindingHelper with the shared category; every binding is created with
     * class_3675.class_307.field_1668 as its input type.
     */
    private static class_304 registerKeyBinding(String translationKey, int defaultKeyCode) {
        return KeyBindingHelper.registerKeyBinding(new class_304(translationKey, class_3675.class_307.field_1668, defaultKeyCode, KEY_CATEGORY));
    }

    private static int legacyFilterKeyCode() {
        if (config == null) {
            return GLFW.GLFW_KEY_UNKNOWN;
        }
        return keyCode(config.chatChannelFilterKey);
    }

    /**
     * The GLFW code of a key name from the config; an unknown name gives GLFW_KEY_UNKNOWN.
     */
    static int keyCode(String keyName) {
        // Only these six exact upper-case modifier names map to a key. Any other text, lowercase
        // variants included, falls to the default.
        return switch (keyName) {
            case "LEFT_SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "RIGHT_SHIFT" -> GLFW.GLFW_KEY_RIGHT_SHIFT;
            case "LEFT_ALT" -> GLFW.GLFW_KEY_LEFT_ALT;
            case "RIGHT_ALT" -> GLFW.GLFW_KEY_RIGHT_ALT;
            case "LEFT_CONTROL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "RIGHT_CONTROL" -> GLFW.GLFW_KEY_RIGHT_CONTROL;
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }

    /**
     * Null before the first load. The returned instance is replaced on every save or import, so
     * callers should fetch it again rather than keep it.
     */
    public static WelcomeButtonConfig getConfig() {
        return config;
    }

    /**
     * Saves, then shows the 'Config guardada.' feedback line.
     */
    static void saveConfig(WelcomeButtonConfig newConfig) {
        saveConfigInternal(newConfig, true);
    }

    /**
     * Same save without the success line. Toggles and background updates use it because they show
     * their own feedback.
     */
    static void saveConfigSilently(WelcomeButtonConfig newConfig) {
        saveConfigInternal(newConfig, false);
    }

    /**
     * Normalises the new config, writes it, rebuilds messageHandler, and passes the old and new
     * instances to TalkBalloonStyleSyncService. IO and runtime failures are logged and reported in
     * chat instead of thrown, so callers such as keybind toggles and update callbacks are not
     * aborted.
     */
    private static void saveConfigInternal(WelcomeButtonConfig newConfig, boolean showSuccessFeedback) {
        Path configPath = WelcomeButtonConfig.resolveConfigPath();
        try {
            // Captured before the field is overwritten, because onConfigSaved is given both the
            // old and the new config.
            WelcomeButtonConfig previousConfig = config;
            config = newConfig.normalized();
            config.save(configPath);
            messageHandler = new WelcomeMessageHandler(config);
            TalkBalloonStyleSyncService.onConfigSaved(previousConfig, config);
            logInfo("Config saved to " + configPath
                    + " (newPlayers=" + config.newPlayerMessagesEnabled
                    + ", joinGreetings=" + config.joinGreetingMessagesEnabled
                    + ", actionButtons=" + config.actionButtonsEnabled
                    + ", chatChannel=" + config.selectedChatChannel
                    + ", notificationSound=" + config.notificationSoundId
                    + ", newPlayerSound=" + config.newPlayerNotificationSoundId
                    + ", joinSound=" + config.joinNotificationSoundId
                    + ", autoSkinUpdate=" + config.autoSkinUpdateEnabled
                    + ", mcmmoGg=" + config.mcmmoGgEnabled
                    + ", unlimitedChatHistory=" + isExtendedChatHistoryEnabled()
                    + ", serverOnly=" + config.serverRestrictionEnabled
                    + ", ignored=" + config.ignoredPlayers.size()
                    + ", blockedChat=" + config.blockedChatPlayers.size()
                    + ", actionMode=" + config.actionMode
                    + ")");
            if (showSuccessFeedback) {
                showFeedback("Config guardada.");
            }
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Não foi possível guardar a configuração em {}", configPath, exception);
            showFeedback("Erro ao guardar a config. Vê o log do cliente.");
        }
    }

    /**
     * Public entry into the same path the receive events use, so other callers get the same
     * self-message guard and 250 ms dedup.
     */
    public static boolean handleDisplayedMessage(class_2561 message) {
        return handleIncomingMessageOnce(message);
    }

    private static boolean handleIncomingMessageOnce(class_2561 message) {
        return handleIncomingMessageOnce(message, null, null);
    }

    /**
     * Returns true only when messageHandler consumed the message. It returns false for lines the
     * mod is adding itself, before config loads and for a null message. TalkBalloonManager runs
     * before the dedup check, so it sees repeats as well; only the welcome handler is shielded
     * from them.
     */
    private static boolean handleIncomingMessageOnce(class_2561 message, GameProfile sender, class_2561 signedContent) {
        if (Boolean.TRUE.equals(ADDING_WELCOMER_MESSAGE.get()) || messageHandler == null || message == null) {
            return false;
        }

        TalkBalloonManager.handleChatMessage(message, sender, signedContent);
        if (wasRecentlyHandled(message)) {
            return false;
        }

        return messageHandler.handleIncomingMessage(message);
    }

    // The same text can arrive through more than one hook; treat repeats within 250 ms as already handled.
    private static boolean wasRecentlyHandled(class_2561 message) {
        long now = System.currentTimeMillis();
        // Old keys are pruned first, so the map only holds texts seen in the last 250 ms. Example:
        // a text at 1000 ms and again at 1200 ms finds previous 1000 and a gap of 200, so it
        // counts as handled. Because put always refreshes the time, a text arriving every 200 ms
        // keeps being skipped.
        RECENT_HANDLED_MESSAGE_KEYS.entrySet().removeIf(entry -> now - entry.getValue() > 250L);
        Long previous = RECENT_HANDLED_MESSAGE_KEYS.put(message.getString(), now);
        return previous != null && now - previous <= 250L;
    }

    /**
     * With extended history off this is the vanilla limit. With it on, the configured limit is
     * clamped to 500..20000. Example: 300 gives 500, and 50000 gives 20000.
     */
    public static int resolveChatHistoryLimit() {
        if (!isExtendedChatHistoryEnabled()) {
            return VANILLA_CHAT_HISTORY_LIMIT;
        }

        return config == null ? DEFAULT_EXTENDED_CHAT_HISTORY_LIMIT : Math.max(500, Math.min(20_000, config.extendedChatHistoryLimit));
    }

    public static boolean isExtendedChatHistoryEnabled() {
        return config != null && config.extendedChatHistoryEnabled;
    }

    /**
     * True when no restriction is set or the server matches an allowed term. Otherwise it returns
     * false and logs once per distinct server/terms combination. While the identity is still
     * blank, the log shows a waiting label instead.
     */
    public static boolean isFeatureActiveOnCurrentServer() {
        if (config == null || !config.serverRestrictionEnabled) {
            return true;
        }

        if (isCurrentServerAllowed()) {
            return true;
        }

        String haystack = currentServerIdentityHaystack();
        String logKey = haystack + "|" + config.allowedServerTerms;
        if (!logKey.equals(lastInactiveServerLogKey)) {
            lastInactiveServerLogKey = logKey;
            String serverLabel = haystack.isBlank() ? "<a aguardar identificacao>" : haystack;
            logInfo("ZenusUtils inativo neste servidor: '" + serverLabel + "'. Termos permitidos: " + config.allowedServerTerms);
        }
        return false;
    }

    /**
     * Each non-blank term is trimmed, lowercased and looked for as a substring of the identity.
     * Example: identity 'alpha beta' matches the term ' Alpha '. A match clears
     * lastInactiveServerLogKey so a later mismatch is logged again. With no identity yet, the
     * server is never allowed.
     */
    public static boolean isCurrentServerAllowed() {
        if (config == null) {
            return false;
        }

        String haystack = currentServerIdentityHaystack();
        if (haystack.isBlank()) {
            return false;
        }

        for (String term : config.allowedServerTerms) {
            if (term != null && !term.trim().isBlank() && haystack.contains(term.trim().toLowerCase(Locale.ROOT))) {
                lastInactiveServerLogKey = "";
                return true;
            }
        }
        return false;
    }

    static boolean hasCurrentServerIdentity() {
        return !currentServerIdentityHaystack().isBlank();
    }

    /**
     * Joins the name and address from method_1558 with a space, then trims and lowercases. It is
     * empty when there is no client or no current server entry. Example: name 'Alpha' and a null
     * address give 'alpha'.
     */
    private static String currentServerIdentityHaystack() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1558() == null) {
            return "";
        }

        String serverName = client.method_1558().field_3752;
        String serverAddress = client.method_1558().field_3761;
        return ((serverName == null ? "" : serverName) + " " + (serverAddress == null ? "" : serverAddress))
                .trim()
                .toLowerCase(Locale.ROOT);
    }

    static void addWelcomerMessage(class_2561 message) {
        addWelcomerMessage(message, false);
    }

    static void addWelcomerMessage(class_2561 message, boolean playSound) {
        addWelcomerMessage(message, null, playSound);
    }

    /**
     * A non-null type both picks that type's sound and turns sound on. A null type adds the line
     * silently.
     */
    static void addWelcomerMessage(class_2561 message, WelcomeMessageType notificationType) {
        addWelcomerMessage(message, notificationType, notificationType != null);
    }

    /**
     * The work is handed to client.execute and skipped when field_1705 is null. The guard flag is
     * cleared in finally, so an exception while adding the line cannot leave it set and make
     * handleIncomingMessageOnce ignore later messages on that thread.
     */
    private static void addWelcomerMessage(class_2561 message, WelcomeMessageType notificationType, boolean playSound) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (client.field_1705 == null) {
                return;
            }

            ADDING_WELCOMER_MESSAGE.set(true);
            try {
                client.field_1705.method_1743().method_1812(message);
                if (playSound) {
                    playConfiguredNotificationSound(client, notificationType);
                }
            } finally {
                ADDING_WELCOMER_MESSAGE.set(false);
            }
        });
    }

    /**
     * Writes to the SLF4J logger and also to standard output with a fixed prefix, so the line
     * shows up in either place.
     */
    static void logInfo(String message) {
        LOGGER.info(message);
        System.out.println("[ZenusUtils] " + message);
    }

    /**
     * Asks the chat HUD to re-apply the channel filter to lines it already holds. Nothing happens
     * unless method_1743 returns a FilteredChatHud.
     */
    static void refreshChatFilterView() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        client.execute(() -> {
            if (client.field_1705 != null) {
                class_338 chatHud = client.field_1705.method_1743();
                if (chatHud instanceof FilteredChatHud filteredChatHud) {
                    filteredChatHud.zenusutils$refreshChannelFilter();
                }
            }
        });
    }

    /**
     * Clears only the categories of the active filter, plus their unread counts.
     */
    static int clearCurrentChatFilter() {
        clearChatCategories(ChatChannelSelector.categoryIdsForCurrentFilter(), "Filtro atual limpo.");
        return 1;
    }

    /**
     * Inside client.execute it wipes the HUD history, resets unread counts for every known
     * category, then confirms in chat.
     */
    static int clearAllChatHistory() {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (client.field_1705 != null) {
                class_338 chatHud = client.field_1705.method_1743();
                if (chatHud instanceof FilteredChatHud filteredChatHud) {
                    filteredChatHud.zenusutils$clearAllChatHistory();
                }
            }
            ChatChannelSelector.clearUnreadForCategories(ChatChannelSelector.allKnownCategoryIds());
            showFeedback("Histórico do chat limpo.");
        });
        return 1;
    }

    static int clearChatTarget(String target) {
        clearChatCategories(ChatChannelSelector.categoryIdsForClearTarget(target), "Categoria limpa: " + target + ".");
        return 1;
    }

    /**
     * HUD lines are removed only when the HUD is a FilteredChatHud, but the unread counts and the
     * feedback line are updated in every case.
     */
    static void clearChatCategories(Set<String> categoryIds, String feedbackMessage) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (client.field_1705 != null) {
                class_338 chatHud = client.field_1705.method_1743();
                if (chatHud instanceof FilteredChatHud filteredChatHud) {
                    filteredChatHud.zenusutils$clearChatCategories(categoryIds);
                }
            }
            ChatChannelSelector.clearUnreadForCategories(categoryIds);
            showFeedback(feedbackMessage);
        });
    }

    /**
     * Order of preference: a non-blank config.serverName, then the current server entry's name,
     * then its address, then the fixed Portuguese fallback.
     */
    static String resolveServerName() {
        if (config != null && config.serverName != null && !config.serverName.isBlank()) {
            return config.serverName;
        }

        class_310 client = class_310.method_1551();
        if (client.method_1558() != null) {
            String serverName = client.method_1558().field_3752;
            if (serverName != null && !serverName.isBlank()) {
                return serverName;
            }

            String address = client.method_1558().field_3761;
            if (address != null && !address.isBlank()) {
                return address;
            }
        }

        return "o servidor";
    }

    /**
     * Builds the formatted welcome and opens a class_408 screen prefilled with it instead of
     * sending, so the player can edit the text before it goes out.
     */
    private static int openSuggestedMessage(String playerName, WelcomeMessageType type) {
        class_310 client = class_310.method_1551();
        String outgoingMessage = WelcomeMessageFormatter.buildOutgoingMessage(playerName, config, resolveServerName(), type);
        client.method_18858(() -> client.method_1507(new class_408(buildSuggestedOutgoingMessage(outgoingMessage), false)));
        return 1;
    }

    /**
     * Fails at once with NOT_CONNECTED when there is no connection. Otherwise the send is queued,
     * and sendOutgoingMessage checks the connection again because it may drop before the task
     * runs.
     */
    private static int sendConfiguredMessage(String playerName, WelcomeMessageType type) throws CommandSyntaxException {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) {
            throw NOT_CONNECTED.create();
        }

        String outgoingMessage = WelcomeMessageFormatter.buildOutgoingMessage(playerName, config, resolveServerName(), type);
        client.execute(() -> sendOutgoingMessage(client, outgoingMessage));
        return 1;
    }

    /**
     * Adds the slash and global chat command so the prefilled text routes the way
     * sendOutgoingMessage would. Example: command 'g' and text 'Ola' give '/g Ola'. Text already
     * starting with '/' is kept as it is.
     */
    private static String buildSuggestedOutgoingMessage(String outgoingMessage) {
        if (shouldUseGlobalChatCommand() && !outgoingMessage.startsWith("/")) {
            return "/" + config.globalChatCommand + " " + outgoingMessage;
        }

        return outgoingMessage;
    }

    /**
     * Three routes. Text with a leading slash goes to method_45730 without the slash. Otherwise,
     * with a global chat command configured, the command plus text goes to method_45730. Otherwise
     * the text goes to method_45729. method_45730 is the call this class uses for every command
     * string.
     */
    private static void sendOutgoingMessage(class_310 client, String outgoingMessage) {
        if (client.method_1562() == null) {
            return;
        }

        if (outgoingMessage.startsWith("/")) {
            client.method_1562().method_45730(outgoingMessage.substring(1));
            return;
        }

        if (shouldUseGlobalChatCommand()) {
            client.method_1562().method_45730(config.globalChatCommand + " " + outgoingMessage);
            return;
        }

        client.method_1562().method_45729(outgoingMessage);
    }

    /**
     * All four conditions must hold; an enabled but blank command falls back to plain chat.
     */
    private static boolean shouldUseGlobalChatCommand() {
        return config != null
                && config.globalChatCommandEnabled
                && config.globalChatCommand != null
                && !config.globalChatCommand.isBlank();
    }

    /**
     * gg maps to index 0 of the message list, and ggs to index 1.
     */
    private static int sendMcmmoGg(boolean plural, String playerName) {
        return sendMcmmoGg(plural ? 1 : 0, playerName);
    }

    /**
     * Replaces %player% with the name (empty when there is none), trims, and falls back to the
     * default when nothing is left. Example: template 'gg %player%' with no name gives 'gg'. The
     * result always goes out through the global chat command.
     */
    private static int sendMcmmoGg(int messageIndex, String playerName) {
        String template = resolveMcmmoGgTemplate(messageIndex);
        String message = template
                .replace("%player%", playerName == null ? "" : playerName)
                .trim();
        if (message.isBlank()) {
            message = defaultMcmmoGgTemplate(messageIndex);
        }
        sendGlobalChatMessage(message);
        return 1;
    }

    /**
     * Tries the indexed list entry first, then the legacy single field for index 0 or 1, then the
     * default. Example: index 5 with a two-entry list gives 'gg'.
     */
    private static String resolveMcmmoGgTemplate(int messageIndex) {
        List<String> messages = config.mcmmoGgMessages;
        if (messages != null && messageIndex >= 0 && messageIndex < messages.size()) {
            String message = messages.get(messageIndex);
            if (message != null && !message.trim().isBlank()) {
                return message.trim();
            }
        }

        if (messageIndex == 0 && config.mcmmoGgMessage != null && !config.mcmmoGgMessage.isBlank()) {
            return config.mcmmoGgMessage.trim();
        }
        if (messageIndex == 1 && config.mcmmoGgsMessage != null && !config.mcmmoGgsMessage.isBlank()) {
            return config.mcmmoGgsMessage.trim();
        }

        return defaultMcmmoGgTemplate(messageIndex);
    }

    /**
     * Index 1 gives 'ggs'; every other index gives 'gg'.
     */
    private static String defaultMcmmoGgTemplate(int messageIndex) {
        return messageIndex == 1 ? "ggs" : "gg";
    }

    /**
     * Unlike sendOutgoingMessage, this ignores globalChatCommandEnabled and uses 'g' whenever the
     * configured command is blank.
     */
    private static void sendGlobalChatMessage(String message) {
        String globalCommand = config.globalChatCommand == null || config.globalChatCommand.isBlank()
                ? "g"
                : config.globalChatCommand;
        sendClientCommand(globalCommand + " " + message);
    }

    /**
     * Trims and strips any number of leading slashes. Example: ' // skin update' becomes 'skin
     * update'. Blank input sends nothing. The send runs in client.execute and is dropped if there
     * is no connection by then.
     */
    static void sendClientCommand(String command) {
        class_310 client = class_310.method_1551();
        String cleanCommand = command == null ? "" : command.trim();
        while (cleanCommand.startsWith("/")) {
            cleanCommand = cleanCommand.substring(1).trim();
        }
        if (cleanCommand.isBlank()) {
            return;
        }

        String commandToSend = cleanCommand;
        client.execute(() -> {
            if (client.method_1562() != null) {
                client.method_1562().method_45730(commandToSend);
            }
        });
    }

    static void sendSkinUpdateNow() {
        sendClientCommand("skin update");
        showFeedback("Pedido /skin update enviado.");
    }

    /**
     * Brings a pending auto skin update forward to the next tick. It is ignored when nothing is
     * pending (-1) or the feature is off. Example: 400 ticks become 1, the next tick decrements to
     * 0, and tickAutoSkinUpdate goes on to its checks.
     */
    static void onSurvivalConfirmed() {
        if (config == null || !config.autoSkinUpdateEnabled || skinUpdateTicksRemaining < 0) {
            return;
        }

        skinUpdateTicksRemaining = 1;
    }

    /**
     * Per-tick order: the managers, the three timers, keybinds, temporary show-all, the balloons,
     * then the update check. Each step reads static state that join and disconnect arm or clear.
     */
    private static void tickClient(class_310 client) {
        AfkManager.tick(client);
        AutoRejoinManager.tick(client);
        AutoReturnManager.tick(client);
        tickAutoSkinUpdate(client);
        tickFeatherCompatibilityWarning(client);
        tickFirstJoinTutorial(client);
        handleNativeKeybinds(client);
        ChatChannelSelector.tickTemporaryShowAll(client);
        TalkBalloonManager.tick(client);
        TalkBalloonStyleSyncService.tick(client);
        queueUpdateCheckIfNeeded(client);
    }

    /**
     * Each loop repeats while method_1436 returns true, running its action once per true result
     * during this tick. Bindings that are still null are skipped.
     */
    private static void handleNativeKeybinds(class_310 client) {
        while (openConfigKeyBinding != null && openConfigKeyBinding.method_1436()) {
            openConfigScreen(client);
        }

        while (toggleFilterKeyBinding != null && toggleFilterKeyBinding.method_1436()) {
            ChatChannelSelector.toggleSelectedFilterFromKeybind();
        }

        while (nextChannelKeyBinding != null && nextChannelKeyBinding.method_1436()) {
            ChatChannelSelector.selectNextChannelFromKeybind();
        }

        while (toggleStreamerKeyBinding != null && toggleStreamerKeyBinding.method_1436()) {
            toggleStreamerModeFromKeybind();
        }

        while (toggleTellIsolationKeyBinding != null && toggleTellIsolationKeyBinding.method_1436()) {
            ChatChannelSelector.toggleTellIsolationFromKeybind();
        }

        while (toggleQuickFilterKeyBinding != null && toggleQuickFilterKeyBinding.method_1436()) {
            ChatChannelSelector.toggleStrictFilterFromKeybind();
        }

        while (openHudEditorKeyBinding != null && openHudEditorKeyBinding.method_1436()) {
            openHudEditorScreen(client, null);
        }
    }

    /**
     * Flips the flag on the live config and saves without the generic success line, then reports
     * the new state instead.
     */
    private static void toggleStreamerModeFromKeybind() {
        if (config == null) {
            return;
        }

        config.streamerModeEnabled = !config.streamerModeEnabled;
        saveConfigSilently(config);
        showFeedback(config.streamerModeEnabled ? "Modo streamer ativado." : "Modo streamer desativado.");
    }

    /**
     * Screen creation is wrapped in a catch of NoClassDefFoundError, so a missing Cloth Config
     * gives a chat hint and a log warning instead of a crash. The current screen field_1755 is
     * passed as the parent.
     */
    private static void openConfigScreen(class_310 client) {
        if (client == null) {
            return;
        }

        // Opened on the next tick, so the chat screen that ran the command has closed by then.
        client.method_18858(() -> {
            try {
                client.method_1507(WelcomerConfigScreen.create(client.field_1755));
            } catch (NoClassDefFoundError exception) {
                LOGGER.warn("Cloth Config não está instalado; não é possível abrir o menu do ZenusUtils.", exception);
                showFeedback("Instala Cloth Config para abrir o menu do ZenusUtils.");
            }
        });
    }

    /**
     * menuConfig goes to the editor unchanged; the command and the keybind both pass null.
     */
    static void openHudEditorScreen(class_310 client, WelcomeButtonConfig menuConfig) {
        if (client == null) {
            return;
        }

        client.method_18858(() -> client.method_1507(new ChatNotificationHudEditorScreen(client.field_1755, menuConfig)));
    }

    /**
     * Returns 1 at once. The screen opens later through method_18858, with the current screen as
     * its parent.
     */
    static int openChatHistorySearch(String initialQuery) {
        class_310 client = class_310.method_1551();
        client.method_18858(() -> client.method_1507(new ChatHistorySearchScreen(client.field_1755, initialQuery)));
        return 1;
    }

    private static int markAllChatMessagesRead() {
        ChatChannelSelector.markAllMessagesRead();
        return 1;
    }

    /**
     * Returns an empty immutable list when the client or HUD is missing or the HUD is not a
     * FilteredChatHud.
     */
    static List<ChatHistoryEntry> chatHistorySnapshot() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1705 != null && client.field_1705.method_1743() instanceof FilteredChatHud filteredChatHud) {
            return filteredChatHud.zenusutils$getChatHistorySnapshot();
        }

        return List.of();
    }

    /**
     * Ignored silently when the HUD is missing or is not a FilteredChatHud.
     */
    public static void setInlineChatSearchQuery(String query) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1705 == null || !(client.field_1705.method_1743() instanceof FilteredChatHud filteredChatHud)) {
            return;
        }

        filteredChatHud.zenusutils$setSearchQuery(query);
    }

    /**
     * Arms the tick timer (20 ticks per second, at least 1) and a wall-clock fallback of max(20,
     * delay + 10) seconds. Example: a 5 s delay gives 100 ticks and a fallback 20 s from now, and
     * 30 s gives 600 ticks and 40 s. When the feature is off, both are cleared.
     */
    private static void queueAutoSkinUpdate() {
        if (config == null || !config.autoSkinUpdateEnabled) {
            skinUpdateTicksRemaining = -1;
            skinUpdateFallbackAtMillis = 0L;
            return;
        }

        skinUpdateTicksRemaining = Math.max(1, config.autoSkinUpdateDelaySeconds * 20);
        skinUpdateFallbackAtMillis = System.currentTimeMillis() + Math.max(20, config.autoSkinUpdateDelaySeconds + 10) * 1000L;
        logInfo("Auto /skin update agendado em " + config.autoSkinUpdateDelaySeconds + "s");
    }

    /**
     * Schedules the warning 80 ticks ahead, but only when it is enabled, not yet shown during this
     * run, and detectFeatherClient reports true.
     */
    private static void queueFeatherCompatibilityWarning() {
        if (config == null
                || !config.featherCompatibilityWarningEnabled
                || featherCompatibilityWarningShown
                || !detectFeatherClient()) {
            featherCompatibilityWarningTicksRemaining = -1;
            return;
        }

        featherCompatibilityWarningTicksRemaining = 80;
    }

    /**
     * Queued on each join until the tutorial has been marked as shown.
     */
    private static void queueFirstJoinTutorial() {
        firstJoinTutorialQueued = config != null
                && config.firstJoinTutorialEnabled
                && !config.firstJoinTutorialShown;
    }

    /**
     * The countdown pauses while there is no player or HUD, so ticks spent loading do not count.
     * At zero the warning is shown and marked, so no later join queues it again.
     */
    private static void tickFeatherCompatibilityWarning(class_310 client) {
        if (featherCompatibilityWarningTicksRemaining < 0) {
            return;
        }

        if (client == null || client.field_1724 == null || client.field_1705 == null) {
            return;
        }

        featherCompatibilityWarningTicksRemaining--;
        if (featherCompatibilityWarningTicksRemaining > 0) {
            return;
        }

        featherCompatibilityWarningTicksRemaining = -1;
        featherCompatibilityWarningShown = true;
        showFeedback("Feather Client: desativa Custom Chat e Subtitles para evitar conflitos com o chat e os balões.");
    }

    /**
     * Runs on the first tick with a player and HUD after it was queued. The queue flag is cleared
     * and firstJoinTutorialShown is saved before the message is built, so later joins skip it.
     */
    private static void tickFirstJoinTutorial(class_310 client) {
        if (!firstJoinTutorialQueued || client == null || client.field_1724 == null || client.field_1705 == null || config == null) {
            return;
        }

        firstJoinTutorialQueued = false;
        config.firstJoinTutorialShown = true;
        saveConfigSilently(config);

        // Colored header and text lines, then three bold parts. Each has a hover text and a
        // class_2558.class_10609 click event with /zenusutils, /zenusutils keys or /zenusutils
        // tutorial hide.
        class_5250 message = class_2561.method_43470("[ZenusUtils] Bem-vindo ao ZenusUtils\n")
                .method_27696(class_2583.field_24360.method_36139(16171844).method_10982(true));
        message.method_10852(class_2561.method_43470("Usa o menu para configurar filtros.\n")
                .method_27696(class_2583.field_24360.method_36139(15985106)));
        message.method_10852(class_2561.method_43470("Muda teclas em Options > Controls > ZenusUtils.\n")
                .method_27696(class_2583.field_24360.method_36139(15985106)));
        message.method_10852(class_2561.method_43470("Ativa notificacoes importantes.\n")
                .method_27696(class_2583.field_24360.method_36139(15985106)));
        message.method_10852(class_2561.method_43470("Usa o HUD Editor para mover tudo. ")
                .method_27696(class_2583.field_24360.method_36139(15985106)));
        message.method_10852(class_2561.method_43470("[Abrir Menu]").method_27696(class_2583.field_24360
                .method_36139(4891647)
                .method_10982(true)
                .method_10958(new class_2558.class_10609("/zenusutils"))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Abrir menu do ZenusUtils.")))));
        message.method_10852(class_2561.method_43470(" "));
        message.method_10852(class_2561.method_43470("[Ver Teclas]").method_27696(class_2583.field_24360
                .method_36139(9036653)
                .method_10982(true)
                .method_10958(new class_2558.class_10609("/zenusutils keys"))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Mostrar onde configurar keybinds.")))));
        message.method_10852(class_2561.method_43470(" "));
        message.method_10852(class_2561.method_43470("[Nao mostrar novamente]").method_27696(class_2583.field_24360
                .method_36139(15755867)
                .method_10982(true)
                .method_10958(new class_2558.class_10609("/zenusutils tutorial hide"))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Ocultar este tutorial.")))));
        addWelcomerMessage(message);
    }

    /**
     * Acts once the countdown reaches zero. With the feature on and a connection present, it may
     * postpone by 20 ticks, give up, or finally send 'skin update' and clear the timer. When the
     * feature is off or there is no connection, it simply clears the timer.
     */
    private static void tickAutoSkinUpdate(class_310 client) {
        if (skinUpdateTicksRemaining < 0) {
            return;
        }

        skinUpdateTicksRemaining--;
        if (skinUpdateTicksRemaining > 0) {
            return;
        }

        if (config != null && config.autoSkinUpdateEnabled && client.method_1562() != null) {
            if (!isFeatureActiveOnCurrentServer()) {
                long now = System.currentTimeMillis();
                // No identity yet and the fallback time not reached: check again in 20 ticks.
                if (!hasCurrentServerIdentity() && (skinUpdateFallbackAtMillis <= 0L || now < skinUpdateFallbackAtMillis)) {
                    skinUpdateTicksRemaining = 20;
                    return;
                }

                // Identity known but not allowed: drop the schedule for good.
                if (hasCurrentServerIdentity()) {
                    skinUpdateTicksRemaining = -1;
                    skinUpdateFallbackAtMillis = 0L;
                    return;
                }
                // The fallback time passed with no identity, so the code moves on to the hub
                // checks instead of giving up.
                logInfo("Auto /skin update: servidor ainda sem identificacao; a usar fallback sem sinais de Hub.");
            }

            // Any hub signal postpones the send by 20 ticks, however long ago the fallback time
            // passed.
            if (AutoReturnManager.isInHub() || AutoReturnManager.hasAnyHubSignal(client)) {
                skinUpdateTicksRemaining = 20;
                return;
            }

            // Survival not confirmed yet: keep waiting until the fallback time, then send anyway.
            if (!AutoReturnManager.isInSurvival()) {
                long now = System.currentTimeMillis();
                if (skinUpdateFallbackAtMillis <= 0L || now < skinUpdateFallbackAtMillis) {
                    skinUpdateTicksRemaining = 20;
                    return;
                }
                logInfo("Auto /skin update: sem sinais de Hub depois do delay; a enviar como Survival.");
            }

            skinUpdateTicksRemaining = -1;
            skinUpdateFallbackAtMillis = 0L;
            if (client.method_1562() != null) {
                client.method_1562().method_45730("skin update");
                logInfo("Auto /skin update enviado");
            }
        } else {
            skinUpdateTicksRemaining = -1;
            skinUpdateFallbackAtMillis = 0L;
        }
    }

    /**
     * Starts at most one automatic check at a time. The checker must be enabled, and either a
     * pending join must meet the on-join option or the on-start option must be set. At least
     * updateCheckIntervalHours (minimum 1) must also have passed since lastUpdateCheckMillis.
     * Example: an interval of 0 counts as 1, so 3,600,000 ms must pass.
     */
    private static void queueUpdateCheckIfNeeded(class_310 client) {
        if (updateCheckQueued || config == null || !config.updateCheckerEnabled) {
            return;
        }

        boolean checkFromJoin = updateCheckOnJoinPending && config.updateCheckerOnServerJoin;
        boolean checkFromGameStart = config.updateCheckerOnGameStart;
        if (!checkFromJoin && !checkFromGameStart) {
            return;
        }

        long now = System.currentTimeMillis();
        long intervalMillis = Math.max(1, config.updateCheckIntervalHours) * 60L * 60L * 1000L;
        if (now - config.lastUpdateCheckMillis < intervalMillis) {
            return;
        }

        // Both flags are set before the async call, so the next tick does not start another check.
        updateCheckQueued = true;
        updateCheckOnJoinPending = false;
        // The result is handled inside client.execute. lastUpdateCheckMillis is stamped and saved
        // even on failure, so a failed check also waits a full interval before the next try.
        ModrinthUpdateChecker.checkAsync(config, result -> client.execute(() -> {
            updateCheckQueued = false;
            config.lastUpdateCheckMillis = System.currentTimeMillis();
            if (result.failed()) {
                saveConfigSilently(config);
                logInfo("Update checker skipped: " + result.message());
                return;
            }

            // The announced version is stored both for this run and in config, so later checks
            // stay quiet about it.
            if (shouldNotifyUpdate(result, false)) {
                config.lastNotifiedVersion = result.versionNumber();
                updateNoticeShownThisSession = result.versionNumber();
                showUpdateAvailable(result);
            }
            saveConfigSilently(config);
        }));
    }

    /**
     * Manual check that reports every outcome in chat, including 'already up to date'. It
     * announces any available update without the filters in shouldNotifyUpdate. The request uses a
     * normalised copy, while the timestamps and versions are written to the live config.
     */
    static void checkForUpdatesNow() {
        if (config == null) {
            return;
        }

        WelcomeButtonConfig checkConfig = config.normalized();
        showFeedback("A verificar updates no Modrinth...");
        ModrinthUpdateChecker.checkAsync(checkConfig, result -> class_310.method_1551().execute(() -> {
            config.lastUpdateCheckMillis = System.currentTimeMillis();
            if (result.failed()) {
                saveConfigSilently(config);
                showFeedback("Update checker: " + result.message() + ".");
                return;
            }

            if (result.updateAvailable()) {
                config.lastNotifiedVersion = result.versionNumber();
                updateNoticeShownThisSession = result.versionNumber();
                showUpdateAvailable(result);
            } else {
                showFeedback("ZenusUtils já está atualizado.");
            }
            saveConfigSilently(config);
        }));
    }

    /**
     * With manual false, the result is false when there is no update, the version was already
     * shown this run, remembered ignoring covers it, or it equals lastNotifiedVersion. With manual
     * true, the run check and the last-notified check are skipped, but the ignore check still
     * applies.
     */
    private static boolean shouldNotifyUpdate(ModrinthUpdateChecker.Result result, boolean manual) {
        if (config == null || result == null || !result.updateAvailable()) {
            return false;
        }
        if (!manual && result.versionNumber().equals(updateNoticeShownThisSession)) {
            return false;
        }
        if (config.updateCheckerRememberIgnoredVersions && result.versionNumber().equals(config.ignoredUpdateVersion)) {
            return false;
        }
        return manual || !result.versionNumber().equals(config.lastNotifiedVersion);
    }

    /**
     * Builds the notice with the new and installed versions and three buttons. The first button's
     * click event is class_10608 with the page URI when updateCheckerOpenModrinthOnClick is set or
     * config is null; otherwise it is class_10606 with the URI text, and its hover text changes to
     * match. The last button runs ignoreupdate for this version.
     */
    private static void showUpdateAvailable(ModrinthUpdateChecker.Result result) {
        class_5250 message = class_2561.method_43470("[ZenusUtils] Nova versão disponível: ")
                .method_27696(class_2583.field_24360.method_36139(16171844));
        message.method_10852(class_2561.method_43470(result.versionNumber())
                .method_27696(class_2583.field_24360.method_36139(9036653).method_10982(true)));
        message.method_10852(class_2561.method_43470(" (instalada: " + result.installedVersion() + ")")
                .method_27696(class_2583.field_24360.method_36139(11120824)));
        message.method_10852(class_2561.method_43470(" "));
        boolean openModrinthOnClick = config == null || config.updateCheckerOpenModrinthOnClick;
        class_2558 clickEvent = openModrinthOnClick
                ? new class_2558.class_10608(result.pageUri())
                : new class_2558.class_10606(result.pageUri().toString());
        String modrinthHover = openModrinthOnClick
                ? "Abrir a página do ZenusUtils no Modrinth."
                : "Copiar link do Modrinth.";
        message.method_10852(class_2561.method_43470("[Abrir Modrinth]").method_27696(class_2583.field_24360
                .method_36139(4891647)
                .method_10982(true)
                .method_10958(clickEvent)
                .method_10949(new class_2568.class_10613(class_2561.method_43470(modrinthHover)))));
        message.method_10852(class_2561.method_43470(" "));
        message.method_10852(class_2561.method_43470("[Copiar link]").method_27696(class_2583.field_24360
                .method_36139(9036653)
                .method_10982(true)
                .method_10958(new class_2558.class_10606(result.pageUri().toString()))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Copiar link do Modrinth.")))));
        message.method_10852(class_2561.method_43470(" "));
        message.method_10852(class_2561.method_43470("[Ignorar versao]").method_27696(class_2583.field_24360
                .method_36139(15755867)
                .method_10982(true)
                .method_10958(new class_2558.class_10609("/zenusutils ignoreupdate " + result.versionNumber()))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Nao avisar mais sobre " + result.versionNumber() + ".")))));
        addWelcomerMessage(message);
    }

    /**
     * Stores the trimmed version. shouldNotifyUpdate only honours it while
     * updateCheckerRememberIgnoredVersions is on. Missing config or blank input returns 0.
     */
    private static int ignoreUpdateVersion(String version) {
        if (config == null || version == null || version.trim().isBlank()) {
            return 0;
        }
        config.ignoredUpdateVersion = version.trim();
        saveConfigSilently(config);
        showFeedback("Versao ignorada: " + config.ignoredUpdateVersion + ".");
        return 1;
    }

    private static int showKeybindHelp() {
        showFeedback("Muda teclas em Options > Controls > ZenusUtils.");
        return 1;
    }

    /**
     * Turns the tutorial off and marks it as shown, so queueFirstJoinTutorial no longer queues it.
     */
    private static int hideFirstJoinTutorial() {
        if (config == null) {
            return 0;
        }
        config.firstJoinTutorialEnabled = false;
        config.firstJoinTutorialShown = true;
        saveConfigSilently(config);
        showFeedback("Tutorial inicial ocultado.");
        return 1;
    }

    /**
     * Owner only. Lists each supporter UUID with a button that runs the remove subcommand. The
     * UUID is cut at the first '|', which every entry has because
     * collectSupporterAssignmentsExcept rebuilds them as uuid|SUPPORTER.
     */
    private static int listSupporters() {
        if (!isSupporterCommandAllowed()) {
            return 0;
        }

        List<String> supporters = collectSupporterAssignmentsExcept(null, null);
        if (supporters.isEmpty()) {
            showFeedback("Nao ha supporters configurados.");
            return 1;
        }

        class_5250 message = class_2561.method_43470("[ZenusUtils] Supporters: ")
                .method_27696(class_2583.field_24360.method_36139(16171844));
        for (int index = 0; index < supporters.size(); index++) {
            String supporter = supporters.get(index);
            String uuidText = supporter.substring(0, supporter.indexOf('|'));
            if (index > 0) {
                message.method_10852(class_2561.method_43470(", ").method_27696(class_2583.field_24360.method_36139(11120824)));
            }
            message.method_10852(class_2561.method_43470(uuidText).method_27696(class_2583.field_24360.method_36139(15985106)));
            message.method_10852(class_2561.method_43470(" "));
            message.method_10852(class_2561.method_43470("[Remover]").method_27696(class_2583.field_24360
                    .method_36139(15755867)
                    .method_10982(true)
                    .method_10958(new class_2558.class_10609("/zenusutils supporter remove " + uuidText))
                    .method_10949(new class_2568.class_10613(class_2561.method_43470("Remover este UUID dos supporters.")))));
        }
        addWelcomerMessage(message);
        return 1;
    }

    /**
     * An invalid UUID gives a usage hint and returns 0. The label shown after adding is the
     * canonical UUID string.
     */
    private static int addSupporterByUuid(String uuidText) {
        if (!isSupporterCommandAllowed()) {
            return 0;
        }

        Optional<UUID> playerUuid = parseUuid(uuidText);
        if (playerUuid.isEmpty()) {
            showFeedback("UUID invalido. Usa /zenusutils supporter add <uuid>.");
            return 0;
        }

        return addSupporterUuid(playerUuid.get(), playerUuid.get().toString());
    }

    /**
     * Looks the name up in the current player list. When it is missing or matches more than one
     * entry, the player is pointed to the uuid form.
     */
    private static int addOnlineSupporter(String playerName) {
        if (!isSupporterCommandAllowed()) {
            return 0;
        }

        Optional<UUID> playerUuid = resolveOnlinePlayerUuid(playerName);
        if (playerUuid.isEmpty()) {
            showFeedback("Jogador online nao encontrado no TAB: " + playerName
                    + ". Usa /zenusutils supporter add <uuid>.");
            return 0;
        }

        return addSupporterUuid(playerUuid.get(), playerName);
    }

    /**
     * Owner UUIDs are refused. Otherwise the supporter list is rebuilt without this UUID to learn
     * whether it was already there; if not, the UUID is appended once and the config saved.
     * alreadyConfigured is a one-element array used as an out parameter.
     */
    private static int addSupporterUuid(UUID playerUuid, String label) {
        if (config == null) {
            showFeedback("Config ainda nao carregada.");
            return 0;
        }
        if (UserBadgeRegistry.isOwnerUuid(playerUuid)) {
            showFeedback("Esse UUID ja e OWNER protegido.");
            return 0;
        }

        boolean[] alreadyConfigured = {false};
        List<String> updatedAssignments = collectSupporterAssignmentsExcept(playerUuid, alreadyConfigured);
        // A duplicate add returns 1 and changes nothing.
        if (alreadyConfigured[0]) {
            showFeedback("Esse UUID ja esta como supporter: " + playerUuid + ".");
            return 1;
        }

        addUniqueSupporterAssignment(updatedAssignments, playerUuid);
        config.badgeRoleAssignments = updatedAssignments;
        saveConfigSilently(config);
        showFeedback("Supporter adicionado: " + label + " (" + playerUuid + ").");
        return 1;
    }

    /**
     * Owner UUIDs are refused before any lookup. The list is rebuilt without the UUID, and if
     * nothing was left out the config is not saved.
     */
    private static int removeSupporterByUuid(String uuidText) {
        if (!isSupporterCommandAllowed()) {
            return 0;
        }

        Optional<UUID> playerUuid = parseUuid(uuidText);
        if (playerUuid.isEmpty()) {
            showFeedback("UUID invalido. Usa /zenusutils supporter remove <uuid>.");
            return 0;
        }
        if (UserBadgeRegistry.isOwnerUuid(playerUuid.get())) {
            showFeedback("OWNER e protegido e nao pode ser removido pela lista de supporters.");
            return 0;
        }

        boolean[] removed = {false};
        List<String> updatedAssignments = collectSupporterAssignmentsExcept(playerUuid.get(), removed);
        if (!removed[0]) {
            showFeedback("Esse UUID nao estava como supporter.");
            return 1;
        }

        config.badgeRoleAssignments = updatedAssignments;
        saveConfigSilently(config);
        showFeedback("Supporter removido: " + playerUuid.get() + ".");
        return 1;
    }

    /**
     * Non-owners get a refusal line. The command tree also hides the supporter branch from them
     * through requires.
     */
    private static boolean isSupporterCommandAllowed() {
        if (UserBadgeRegistry.isLocalOwner()) {
            return true;
        }

        showFeedback("Comando reservado ao owner.");
        return false;
    }

    /**
     * Compares names case-insensitively against every entry from method_2880 whose method_2966 is
     * not null.
     */
    private static Optional<UUID> resolveOnlinePlayerUuid(String playerName) {
        String cleanPlayerName = playerName == null ? "" : playerName.trim();
        class_310 client = class_310.method_1551();
        if (cleanPlayerName.isEmpty() || client == null || client.method_1562() == null) {
            return Optional.empty();
        }

        List<UUID> matches = new ArrayList<>();
        for (class_640 entry : client.method_1562().method_2880()) {
            if (entry.method_2966() != null && entry.method_2966().name().equalsIgnoreCase(cleanPlayerName)) {
                matches.add(entry.method_2966().id());
            }
        }

        // Only a unique name match is accepted.
        return matches.size() == 1 ? Optional.of(matches.getFirst()) : Optional.empty();
    }

    /**
     * Returns the configured SUPPORTER entries in canonical uuid|SUPPORTER form, dropping
     * unparsable entries, other roles and duplicates. When excludedUuid is given it is left out,
     * and excludedFound[0] is set true if that array is not null. Passing null for both lists
     * every supporter.
     */
    private static List<String> collectSupporterAssignmentsExcept(UUID excludedUuid, boolean[] excludedFound) {
        List<String> assignments = new ArrayList<>();
        if (config == null || config.badgeRoleAssignments == null) {
            return assignments;
        }

        for (String value : config.badgeRoleAssignments) {
            Optional<BadgeAssignment> parsed = parseBadgeAssignment(value);
            if (parsed.isEmpty() || parsed.get().role() != BadgeRole.SUPPORTER) {
                continue;
            }
            if (excludedUuid == null || !parsed.get().uuid().equals(excludedUuid)) {
                addUniqueSupporterAssignment(assignments, parsed.get().uuid());
            } else if (excludedFound != null) {
                excludedFound[0] = true;
            }
        }

        return assignments;
    }

    /**
     * Splits on '|' and keeps empty trailing parts. Fewer than two parts, or any
     * IllegalArgumentException while parsing the UUID or the role, gives empty. Example:
     * 'x|SUPPORTER' fails the UUID parse and is dropped.
     */
    private static Optional<BadgeAssignment> parseBadgeAssignment(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }

        String[] parts = value.split("\\|", -1);
        if (parts.length < 2) {
            return Optional.empty();
        }

        try {
            return Optional.of(new BadgeAssignment(UUID.fromString(parts[0].trim()), BadgeRole.fromName(parts[1])));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Null or unparsable text gives empty instead of throwing.
     */
    private static Optional<UUID> parseUuid(String value) {
        try {
            return Optional.of(UUID.fromString(value == null ? "" : value.trim()));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Keeps the list free of duplicates by comparing the canonical uuid|SUPPORTER string.
     */
    private static void addUniqueSupporterAssignment(List<String> assignments, UUID playerUuid) {
        String assignment = playerUuid.toString() + "|" + BadgeRole.SUPPORTER.name();
        if (!assignments.contains(assignment)) {
            assignments.add(assignment);
        }
    }

    /**
     * addIgnoredPlayer decides whether the name is valid and new. On success saveConfig shows its
     * own saved line, so two feedback lines appear.
     */
    private static int ignorePlayer(String playerName) {
        if (config.addIgnoredPlayer(playerName)) {
            saveConfig(config);
            showFeedback("Jogador ignorado: " + playerName + ".");
            return 1;
        }

        showFeedback("Esse jogador já estava ignorado ou o nome é inválido.");
        return 0;
    }

    /**
     * Fails with 0 when removeIgnoredPlayer reports that the name was not in the list; nothing is
     * saved then.
     */
    private static int unignorePlayer(String playerName) {
        if (config.removeIgnoredPlayer(playerName)) {
            saveConfig(config);
            showFeedback("Jogador removido da lista de ignorados: " + playerName + ".");
            return 1;
        }

        showFeedback("Esse jogador não está na lista de ignorados.");
        return 0;
    }

    /**
     * Lists each ignored name with a button that runs unignore for that name.
     */
    private static int showIgnoredPlayers() {
        if (config.ignoredPlayers.isEmpty()) {
            showFeedback("Não há jogadores ignorados.");
            return 1;
        }

        class_5250 message = class_2561.method_43470("[ZenusUtils] Ignorados: ")
                .method_27696(class_2583.field_24360.method_36139(16171844));
        for (int index = 0; index < config.ignoredPlayers.size(); index++) {
            String playerName = config.ignoredPlayers.get(index);
            if (index > 0) {
                message.method_10852(class_2561.method_43470(", ").method_27696(class_2583.field_24360.method_36139(11120824)));
            }

            message.method_10852(class_2561.method_43470(playerName).method_27696(class_2583.field_24360.method_36139(15985106)));
            message.method_10852(class_2561.method_43470(" "));
            message.method_10852(class_2561.method_43470("[Remover]").method_27696(class_2583.field_24360
                    .method_36139(9036653)
                    .method_10982(true)
                    .method_10958(new class_2558.class_10609("/zenusutils unignore " + playerName))
                    .method_10949(new class_2568.class_10613(class_2561.method_43470("Voltar a mostrar botões para " + playerName + ".")))));
        }

        addWelcomerMessage(message);
        return 1;
    }

    /**
     * After saving, refreshChatFilterView re-applies the filter to lines already in the HUD, so
     * the blocked player's messages are filtered immediately.
     */
    private static int blockChatPlayer(String playerName) {
        if (config.addBlockedChatPlayer(playerName)) {
            saveConfig(config);
            refreshChatFilterView();
            showFeedback("Jogador bloqueado no chat: " + playerName + ".");
            return 1;
        }

        showFeedback("Esse jogador ja estava bloqueado ou o nome e invalido.");
        return 0;
    }

    private static int unblockChatPlayer(String playerName) {
        if (config.removeBlockedChatPlayer(playerName)) {
            saveConfig(config);
            refreshChatFilterView();
            showFeedback("Jogador desbloqueado no chat: " + playerName + ".");
            return 1;
        }

        showFeedback("Esse jogador nao esta bloqueado no chat.");
        return 0;
    }

    /**
     * The unblock button's click type follows buttonClickMode: SUGGEST_COMMAND uses class_10610,
     * and every other mode uses class_10609, the type used by the other list buttons.
     */
    private static int showBlockedChatPlayers() {
        if (config.blockedChatPlayers.isEmpty()) {
            showFeedback("Nao ha jogadores bloqueados no chat.");
            return 1;
        }

        class_5250 message = class_2561.method_43470("[ZenusUtils] Bloqueados no chat: ")
                .method_27696(class_2583.field_24360.method_36139(16171844));
        for (int index = 0; index < config.blockedChatPlayers.size(); index++) {
            String playerName = config.blockedChatPlayers.get(index);
            if (index > 0) {
                message.method_10852(class_2561.method_43470(", ").method_27696(class_2583.field_24360.method_36139(11120824)));
            }

            message.method_10852(class_2561.method_43470(playerName).method_27696(class_2583.field_24360.method_36139(15985106)));
            message.method_10852(class_2561.method_43470(" "));
            class_2558 click = config.buttonClickMode == WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND
                    ? new class_2558.class_10610("/zenusutils unblockchat " + playerName)
                    : new class_2558.class_10609("/zenusutils unblockchat " + playerName);
            message.method_10852(class_2561.method_43470("[Desbloquear]").method_27696(class_2583.field_24360
                    .method_36139(9036653)
                    .method_10982(true)
                    .method_10958(click)
                    .method_10949(new class_2568.class_10613(class_2561.method_43470("Voltar a mostrar mensagens de " + playerName + ".")))));
        }

        addWelcomerMessage(message);
        return 1;
    }

    /**
     * Writes a normalised copy to the shares directory under the sanitised name. The live config
     * is not changed.
     */
    private static int exportConfig(String name) {
        Path exportPath = resolveSharedConfigPath(name);
        try {
            config.normalized().save(exportPath);
            showFeedback("Config exportada para " + exportPath + ".");
            logInfo("Config exported to " + exportPath);
            return 1;
        } catch (IOException exception) {
            LOGGER.error("Não foi possível exportar a config para {}", exportPath, exception);
            showFeedback("Erro ao exportar config. Vê o latest.log.");
            return 0;
        }
    }

    /**
     * Reads and normalises the file, saves it as the main config, then replaces config and
     * messageHandler. If reading or saving throws, the fields keep their old values, because they
     * are assigned only after both steps succeed.
     */
    private static int importConfig(String name) {
        Path importPath = resolveSharedConfigPath(name);
        if (Files.notExists(importPath)) {
            showFeedback("Config não encontrada em " + importPath + ".");
            return 0;
        }

        try {
            WelcomeButtonConfig importedConfig = WelcomeButtonConfig.read(importPath).normalized();
            importedConfig.save(WelcomeButtonConfig.resolveConfigPath());
            BoasVindasButtonClient.config = importedConfig;
            BoasVindasButtonClient.messageHandler = new WelcomeMessageHandler(BoasVindasButtonClient.config);
            showFeedback("Config importada de " + importPath.getFileName() + ".");
            logInfo("Config imported from " + importPath);
            return 1;
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Não foi possível importar a config de {}", importPath, exception);
            showFeedback("Erro ao importar config. Vê o latest.log.");
            return 0;
        }
    }

    /**
     * A missing directory and a directory with no matching exports give the same 'none yet' line.
     */
    private static int showExportedConfigs() {
        Path shareDir = resolveSharedConfigDirectory();
        if (Files.notExists(shareDir)) {
            showFeedback("Ainda não há configs exportadas.");
            return 1;
        }

        class_5250 message = class_2561.method_43470("[ZenusUtils] Configs exportadas: ")
                .method_27696(class_2583.field_24360.method_36139(16171844));
        int count = 0;
        try (Stream<Path> paths = Files.list(shareDir)) {
            // Only .json files that import finds under the name their button passes (import
            // sanitises it) are listed, sorted by path so the order is stable.
            List<Path> exports = paths
                    .filter(path -> sanitizeConfigName(stripJsonExtension(path.getFileName().toString())).equals(path.getFileName().toString()))
                    .sorted()
                    .toList();

            // Filter example: 'a.json' is listed, while 'A.json' (sanitises to 'a.json') and
            // 'notes.txt' (sanitises to 'notes.txt.json') are skipped. The button strips '.json',
            // and import adds it back.
            for (Path path : exports) {
                String fileName = path.getFileName().toString();
                if (count > 0) {
                    message.method_10852(class_2561.method_43470(", ").method_27696(class_2583.field_24360.method_36139(11120824)));
                }

                message.method_10852(class_2561.method_43470(fileName).method_27696(class_2583.field_24360.method_36139(15985106)));
                message.method_10852(class_2561.method_43470(" "));
                message.method_10852(class_2561.method_43470("[Importar]").method_27696(class_2583.field_24360
                        .method_36139(9036653)
                        .method_10982(true)
                        .method_10958(new class_2558.class_10609("/zenusutils import " + stripJsonExtension(fileName)))
                        .method_10949(new class_2568.class_10613(class_2561.method_43470("Importar " + fileName + ".")))));
                count++;
            }
        } catch (IOException exception) {
            LOGGER.error("Não foi possível listar configs exportadas em {}", shareDir, exception);
            showFeedback("Erro ao listar configs exportadas. Vê o latest.log.");
            return 0;
        }

        if (count == 0) {
            showFeedback("Ainda não há configs exportadas.");
            return 1;
        }

        addWelcomerMessage(message);
        return 1;
    }

    /**
     * Placed next to the main config file, resolved from its path.
     */
    private static Path resolveSharedConfigDirectory() {
        return WelcomeButtonConfig.resolveConfigPath()
                .resolveSibling("zenusutils-shares");
    }

    /**
     * normalize runs after sanitising, which has already replaced separators and collapsed double
     * dots.
     */
    private static Path resolveSharedConfigPath(String name) {
        return resolveSharedConfigDirectory().resolve(sanitizeConfigName(name)).normalize();
    }

    // Restricts the name to a plain file name inside the shares directory.
    private static String sanitizeConfigName(String name) {
        String cleanName = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        // Example: 'My Config!' becomes 'my_config_' and later 'my_config_.json'; '../x' becomes
        // '.._x', then '._x', then '._x.json'.
        cleanName = cleanName.replaceAll("[^a-z0-9._-]", "_");
        // Repeated until no '..' is left, since one pass can leave a new pair: '....' becomes
        // '..', then '.'.
        while (cleanName.contains("..")) {
            cleanName = cleanName.replace("..", ".");
        }
        // Names reduced to nothing, to '.' or to '_' fall back to a timestamped name. Example:
        // '...' ends as '.', and '/' ends as '_'.
        if (cleanName.isBlank() || cleanName.equals(".") || cleanName.equals("_")) {
            cleanName = defaultExportName();
        }
        if (!cleanName.endsWith(".json")) {
            cleanName = cleanName + ".json";
        }
        return cleanName;
    }

    /**
     * Base name without an extension; sanitizeConfigName adds '.json'.
     */
    private static String defaultExportName() {
        return "zenusutils-" + LocalDateTime.now().format(EXPORT_TIMESTAMP);
    }

    /**
     * Removes exactly one trailing '.json', which is five characters.
     */
    private static String stripJsonExtension(String fileName) {
        return fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - 5) : fileName;
    }

    /**
     * Plays the given id, or the configured one when none is given, at the configured volume and
     * pitch, and reports success or an invalid id in chat. Missing sounds are not logged on this
     * path.
     */
    private static int previewNotificationSound(String soundId) {
        class_310 client = class_310.method_1551();
        String normalizedSoundId = NotificationSoundPreset.normalizeSoundId(soundId);
        client.execute(() -> {
            if (playNotificationSound(client, normalizedSoundId, config.notificationSoundVolume, config.notificationSoundPitch, false)) {
                showFeedback("Preview do som: " + normalizedSoundId + ".");
            } else {
                showFeedback("Som inválido ou não encontrado: " + normalizedSoundId + ".");
            }
        });
        return 1;
    }

    static void previewNotificationSound(WelcomeButtonConfig previewConfig) {
        previewConfiguredSound(previewConfig.notificationSoundId, previewConfig.notificationSoundVolume, previewConfig.notificationSoundPitch);
    }

    /**
     * Used for previews from settings not yet saved: the id, volume and pitch come from the
     * arguments, not from the live config.
     */
    static void previewConfiguredSound(String soundId, int volumePercent, int pitchPercent) {
        class_310 client = class_310.method_1551();
        client.execute(() -> playNotificationSound(client, NotificationSoundPreset.normalizeSoundId(soundId), volumePercent, pitchPercent, false));
    }

    /**
     * Forced modes win. Otherwise detectFeatherClient is tried before detectLunarClient, with a
     * plain fallback label.
     */
    public static String resolvedChatCompatibilityLabel() {
        if (config != null && config.chatCompatibilityMode == WelcomeButtonConfig.ChatCompatibilityMode.VANILLA) {
            return "Vanilla (forçado)";
        }
        if (config != null && config.chatCompatibilityMode == WelcomeButtonConfig.ChatCompatibilityMode.CUSTOM_CLIENT) {
            return "Chat customizado (forçado)";
        }

        if (detectFeatherClient()) {
            return "Feather automático";
        }
        if (detectLunarClient()) {
            return "Lunar automático";
        }
        return "Minecraft normal automático";
    }

    private static boolean detectCustomChatClient() {
        return detectFeatherClient() || detectLunarClient();
    }

    /**
     * True if any loaded mod id, the class path, the working directory or the library path
     * contains the marker, or the named class can be loaded.
     */
    private static boolean detectFeatherClient() {
        return FabricLoader.getInstance().getAllMods().stream()
                .anyMatch(container -> container.getMetadata().getId().toLowerCase(Locale.ROOT).contains("feather"))
                || containsRuntimeMarker("feather")
                || classExists("net.digitalingot.rustextension.ProxiedStart");
    }

    /**
     * Same mod-id and runtime-marker checks with its own marker, plus the
     * ichor.fabric.profileModPath property.
     */
    private static boolean detectLunarClient() {
        return FabricLoader.getInstance().getAllMods().stream()
                .anyMatch(container -> container.getMetadata().getId().toLowerCase(Locale.ROOT).contains("lunar"))
                || containsRuntimeMarker("lunar")
                || System.getProperty("ichor.fabric.profileModPath", "").toLowerCase(Locale.ROOT).contains("lunarclient");
    }

    /**
     * Case-insensitive substring test over three system properties; a missing property counts as
     * empty text.
     */
    private static boolean containsRuntimeMarker(String marker) {
        String lowerMarker = marker.toLowerCase(Locale.ROOT);
        return System.getProperty("java.class.path", "").toLowerCase(Locale.ROOT).contains(lowerMarker)
                || System.getProperty("user.dir", "").toLowerCase(Locale.ROOT).contains(lowerMarker)
                || System.getProperty("java.library.path", "").toLowerCase(Locale.ROOT).contains(lowerMarker);
    }

    /**
     * Class.forName with initialize false only loads the class. ClassNotFoundException and linkage
     * errors both count as absent.
     */
    private static boolean classExists(String className) {
        try {
            Class.forName(className, false, BoasVindasButtonClient.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }

    private static void playConfiguredNotificationSound(class_310 client) {
        playConfiguredNotificationSound(client, null);
    }

    /**
     * Tries the type's sound, logging when it is not registered, then tries the default id
     * silently. The fallback fails too when the volume is 0 or less.
     */
    private static void playConfiguredNotificationSound(class_310 client, WelcomeMessageType type) {
        String soundId = resolveNotificationSoundId(type);
        if (!playNotificationSound(client, soundId, config.notificationSoundVolume, config.notificationSoundPitch, true)) {
            playNotificationSound(client, NotificationSoundPreset.DEFAULT_SOUND_ID, config.notificationSoundVolume, config.notificationSoundPitch, false);
        }
    }

    /**
     * A null type uses the general id. NEW_PLAYER and PLAYER_JOIN have their own ids, and the
     * remaining two types share the general id.
     */
    private static String resolveNotificationSoundId(WelcomeMessageType type) {
        if (config == null) {
            return NotificationSoundPreset.DEFAULT_SOUND_ID;
        }

        if (type == null) {
            return config.notificationSoundId;
        }

        return switch (type) {
            case NEW_PLAYER -> config.newPlayerNotificationSoundId;
            case PLAYER_JOIN -> config.joinNotificationSoundId;
            case MCMMO_MILESTONE, SERVER_PURCHASE -> config.notificationSoundId;
        };
    }

    /**
     * Returns false when method_1483 gives no sound manager, the volume is 0 or less, the id does
     * not parse, or no sound is registered under it. Percentages are clamped: volume 150 gives
     * 1.0, pitch 30 gives 0.5, and pitch 250 gives 2.0.
     */
    private static boolean playNotificationSound(class_310 client, String soundId, int volumePercent, int pitchPercent, boolean logMissingSound) {
        if (client.method_1483() == null || volumePercent <= 0) {
            return false;
        }

        class_2960 identifier = class_2960.method_12829(NotificationSoundPreset.normalizeSoundId(soundId));
        if (identifier == null) {
            return false;
        }

        class_3414 soundEvent = class_7923.field_41172.method_17966(identifier).orElse(null);
        if (soundEvent == null) {
            if (logMissingSound) {
                logInfo("Notification sound not found: " + identifier);
            }
            return false;
        }

        float volume = Math.max(0.0F, Math.min(1.0F, volumePercent / 100.0F));
        float pitch = Math.max(0.5F, Math.min(2.0F, pitchPercent / 100.0F));
        // Cleared in finally, so a failed playback cannot leave the flag set and stop later
        // level-up sounds from being blocked.
        PLAYING_ZENUS_NOTIFICATION_SOUND.set(true);
        try {
            client.method_1483().method_4873(class_1109.method_4757(soundEvent, pitch, volume));
        } finally {
            PLAYING_ZENUS_NOTIFICATION_SOUND.set(false);
        }
        return true;
    }

    /**
     * Records when a private message arrived; shouldBlockTellLevelUpSound measures its window from
     * this time.
     */
    static void markTellMessageSeen() {
        lastTellMessageTimestampMillis = System.currentTimeMillis();
    }

    /**
     * && binds tighter than ||, so streamer mode alone does not mute the sound. It is muted only
     * when streamer mode and streamerBlockMentionSound are both on. The level-up id then plays at
     * the configured volume and pitch.
     */
    static void playMentionTellSound() {
        class_310 client = class_310.method_1551();
        if (client == null
                || config == null
                || !config.tellSoundEnabled
                || !config.chatFilterMentionSoundEnabled
                || !isFeatureActiveOnCurrentServer()
                || config.streamerModeEnabled && config.streamerBlockMentionSound) {
            return;
        }

        playNotificationSound(client, TELL_LEVEL_UP_SOUND_ID.toString(), config.notificationSoundVolume, config.notificationSoundPitch, false);
    }

    // In streamer mode, suppresses the level-up sound the server plays shortly after a private message.
    public static boolean shouldBlockTellLevelUpSound(class_1113 soundInstance) {
        if (soundInstance == null
                || config == null
                || Boolean.TRUE.equals(PLAYING_ZENUS_NOTIFICATION_SOUND.get())
                || !config.streamerBlockTellLevelUpSound
                || !config.streamerModeEnabled
                || !isFeatureActiveOnCurrentServer()) {
            return false;
        }

        // Only the exact level-up id is considered; every other sound passes.
        class_2960 soundId = soundInstance.method_4775();
        if (!TELL_LEVEL_UP_SOUND_ID.equals(soundId)) {
            return false;
        }

        // Blocks within 3000 ms after the last private message. No message yet (0) or a negative
        // gap never blocks. Example: a message at 10,000 and a sound at 12,500 give 2,500, so the
        // sound is blocked; at 13,500 it is not.
        long elapsedMillis = System.currentTimeMillis() - lastTellMessageTimestampMillis;
        return lastTellMessageTimestampMillis > 0L && elapsedMillis >= 0L && elapsedMillis <= TELL_SOUND_BLOCK_WINDOW_MILLIS;
    }

    /**
     * Trims and drops blank text, then suppresses the same text within
     * FEEDBACK_DEDUPLICATION_MILLIS. put refreshes the time even when the line is suppressed, so a
     * text repeated every 3 s stays hidden until a 5 s gap. Example: shown at 0, dropped at 3000,
     * shown again at 9000.
     */
    static void showFeedback(String message) {
        String cleanMessage = message == null ? "" : message.trim();
        if (cleanMessage.isBlank()) {
            return;
        }

        long now = System.currentTimeMillis();
        RECENT_FEEDBACK_MESSAGES.entrySet().removeIf(entry -> now - entry.getValue() > FEEDBACK_DEDUPLICATION_MILLIS);
        Long previous = RECENT_FEEDBACK_MESSAGES.put(cleanMessage, now);
        if (previous != null && now - previous <= FEEDBACK_DEDUPLICATION_MILLIS) {
            return;
        }

        addWelcomerMessage(class_2561.method_43470("[ZenusUtils] " + cleanMessage));
    }
}
