/*
 * Holds client settings as public fields that Gson maps directly to and from a JSON file, along
 * with the rules that bring a stored file up to date. load reads the file through read, passes the
 * result through normalized, and writes the normalized copy back with save, so each successful
 * load also upgrades the file on disk. normalized builds a fresh default instance and copies
 * fields across after null checks, clamping, list cleanup and version-gated replacement of old
 * defaults, all keyed on the stored configVersion. The player-list helpers and the per-style
 * balloon scale accessors edit the live instance in place, using canonicalPlayerName and the same
 * ranges that normalized enforces.
 */
package com.lorrivex.welcomer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public final class WelcomeButtonConfig {
    /**
     * Pretty printing keeps the file readable for hand edits. With HTML escaping disabled,
     * characters such as '<', '>', '=' and '&' in regexes and templates are written literally
     * instead of as unicode escapes, so a saved regex reads the same as the one typed.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * A stored configVersion below one of these constants switches on the migration that
     * normalized gates on it. For example, a file stored at 55 triggers the priority-join reset
     * (56), the per-style balloon scale (57), the update slug (59), the menu cleanup (61), the
     * skill milestone (65) and the auto-return (66) migrations, but not the older ones such as the
     * defaults migration at 49.
     */
    private static final int DEFAULTS_MIGRATION_VERSION = 49;
    private static final int TALK_BALLOON_DEFAULTS_VERSION = 50;
    private static final int TALK_BALLOON_HEIGHT_VERSION = 51;
    private static final int FILTER_TELEPORT_VERSION = 54;
    private static final int ADAPTIVE_BALLOON_LAYOUT_VERSION = 55;
    private static final int PRIORITY_JOIN_PLAYERS_VERSION = 56;
    private static final int PER_STYLE_BALLOON_SCALE_VERSION = 57;
    private static final int BADGES_VERSION = 58;
    private static final int ZENUSUTILS_UPDATE_VERSION = 59;
    private static final int MENU_CLEANUP_VERSION = 61;
    private static final int CHAT_SELECTOR_HUD_EDITOR_VERSION = 62;
    private static final int MENU_SECTION_STATE_VERSION = 63;
    private static final int MCMMO_SKILL_MILESTONE_VERSION = 65;
    private static final int AUTO_RETURN_INSTANT_JOIN_VERSION = 66;
    /**
     * normalized stamps every result with this value, so each migration flag is false for a file
     * already at it. If a migration constant were above this value, files stamped with it would
     * match that migration again on every load, so this must stay at the highest migration
     * constant.
     */
    private static final int CURRENT_CONFIG_VERSION = AUTO_RETURN_INSTANT_JOIN_VERSION;
    /**
     * Public so other code can offer it as the stock style service address. normalizeHttpBaseUrl
     * falls back to it when the stored URL is blank, too long or not http(s).
     */
    public static final String DEFAULT_TALK_BALLOON_STYLE_API_URL = "http://203.0.113.10:8765";
    /**
     * Compared after normalizeSlug, so spelling variants of the retired slug are recognised too.
     */
    private static final String OLD_MODRINTH_PROJECT_SLUG = "zenusutils";
    /**
     * The OLD_ patterns and templates are earlier built-in defaults. Through migrateDefault, a
     * stored value is swapped for the current default only when it equals one of them exactly and
     * the matching migration flag is set, so an edited value never matches these comparisons.
     */
    private static final String OLD_DEFAULT_DETECTION_REGEX = "(?i)bem-vind[@oa]?,.*?(?:\\[[^\\]]+\\])?([A-Za-z0-9_]{3,16})!";
    private static final String OLD_STRICT_DETECTION_REGEX = "(?s).*\\[[^\\]\\r\\n]+\\]([A-Za-z0-9_]{3,16})!.*";
    /**
     * Capture group 1 is the player name, with an optional leading dot before 3 to 16 word
     * characters; playerNameGroup defaults to 1 to point at it. The optional dot matches the dot
     * that canonicalPlayerName strips when names are compared.
     */
    private static final String DEFAULT_DETECTION_REGEX = "(?s).*\\[[^\\]\\r\\n]+\\](\\.?[A-Za-z0-9_]{3,16})!.*";
    private static final String OLD_DEFAULT_JOIN_DETECTION_REGEX = "^\\+\\s+.*\\[[^\\]\\r\\n]+\\]([A-Za-z0-9_]{3,16})\\s*$";
    private static final String OLD_BEDROCK_JOIN_DETECTION_REGEX = "^\\+\\s*.*\\[[^\\]\\r\\n]+\\](\\.?[A-Za-z0-9_]{3,16})\\s*$";
    private static final String OLD_CHAT_PREFIX_JOIN_DETECTION_REGEX = "^(?:\\[[^\\]\\r\\n]+\\]\\s*)?\\+\\s*.*\\[[^\\]\\r\\n]+\\](\\.?[A-Za-z0-9_]{3,16})\\s*$";
    private static final String OLD_WIDE_JOIN_DETECTION_REGEX = "^.*\\+\\s*.*\\[[^\\]\\r\\n]+\\](\\.?[A-Za-z0-9_]{3,16})\\s*$";
    private static final String OLD_HEAD_JOIN_DETECTION_REGEX = "^.*\\+\\s*.*\\[[^\\]\\r\\n]*\\shead\\](\\.?[A-Za-z0-9_]{3,16})\\s*$";
    /**
     * As with the welcome regex, the name sits in group 1, which joinPlayerNameGroup selects by
     * default. The bracketed head tag before the name is optional here.
     */
    private static final String DEFAULT_JOIN_DETECTION_REGEX = "^.*\\+\\s*.*?(?:\\[[^\\]\\r\\n]*\\shead\\])?(\\.?[A-Za-z0-9_]{3,16})\\s*$";
    private static final String OLD_DEFAULT_MESSAGE_TEMPLATE = "Bem-vindo ao servidor %server%, %player%! Estamos felizes por te receber.";
    private static final String OLD_CLEAN_MESSAGE_TEMPLATE = "Bem-vindo ao servidor, %player%! Estamos felizes por te receber.";
    private static final String OLD_DEFAULT_DISPLAY_DESCRIPTION = "Recebe o novo jogador com uma mensagem elegante e profissional.";
    private static final String OLD_DEFAULT_DISPLAY_TEMPLATE = "Bem-vindo ao servidor, %player%! Estamos felizes por te receber.";
    private static final String OLD_DEFAULT_BUTTON_TEXT = "Clique aqui para enviar boas-vindas";
    private static final String OLD_DEFAULT_JOIN_DISPLAY_TEMPLATE = "Jogador entrou: %player%. Clique no botao para cumprimentar.";
    private static final String OLD_CLICK_JOIN_DISPLAY_TEMPLATE = "Jogador entrou: %player%. Clique no botão para enviar: %greeting%.";
    private static final String OLD_DEFAULT_JOIN_MESSAGE_TEMPLATE = "Bem-vindo de volta, %player%!";
    private static final String DEFAULT_DISPLAY_TEMPLATE = "Novo jogador detetado: %player%. Clique no botão para enviar as boas-vindas.";
    private static final String DEFAULT_MESSAGE_TEMPLATE = "Bem-vindo ao servidor, %player%!";
    private static final String DEFAULT_JOIN_MESSAGE_TEMPLATE = "%greeting%, %player%!";
    /**
     * The level regexes put the player in group 1 and the level in group 2, matching the defaults
     * of mcmmoGgPlayerGroup and mcmmoGgLevelGroup. A stored copy of either older pattern is
     * replaced by DEFAULT_MCMMO_GG_REGEX in normalized.
     */
    private static final String OLD_DEFAULT_MCMMO_GG_REGEX = "(?i).*mcmmo.*?([.]?[A-Za-z0-9_]{3,16})\\s+chegou\\s+no\\s+n[ií]vel\\s+de\\s+.+?\\s+(\\d[\\d.,]*)\\s*$";
    private static final String POWER_ONLY_MCMMO_GG_REGEX = "(?i).*mcmmo.*?([.]?[A-Za-z0-9_]{3,16})\\s+chegou\\s+no\\s+n[ií]vel\\s+de\\s+[^0-9\\r\\n]*?(\\d(?:[\\d.,]*\\d)?).*";
    private static final String DEFAULT_MCMMO_GG_REGEX = "(?i).*mcmmo.*?([.]?[A-Za-z0-9_]{3,16})\\s+chegou\\s+no\\s+n[ií]vel(?:\\s+de\\s+[^0-9\\r\\n]*?)?\\s+(\\d(?:[\\d.,]*\\d)?).*";
    /**
     * Group 1 captures the player and group 2 the purchase text, which serverPurchaseGgPlayerGroup
     * and serverPurchaseGgPurchaseGroup select by default.
     */
    private static final String DEFAULT_SERVER_PURCHASE_GG_REGEX = "(?i).*site\\s*\\|\\s*o\\s+jogador\\s+.*?(?:\\[[^\\]\\r\\n]*\\s+head\\])?(\\.?[A-Za-z0-9_]{3,16})\\s+adquiriu\\s+(.+?)[.!?]?\\s*$";
    /**
     * Compared, in order, against ChatChannel.normalizeDefinitions of the stored list. Only an
     * exact match is treated as an untouched old default and swapped for the current channel
     * definitions.
     */
    private static final List<String> OLD_DEFAULT_CHAT_CHANNEL_DEFINITIONS = List.of(
            "Local||#F3E9D2|true",
            "Global|g|#89E36D|true",
            "Clan|clan|#6ED7E0|true");
    /**
     * The filter equivalent of the list above, compared after
     * ChatChannel.normalizeFilterDefinitions. List equality also checks order, so reordered
     * entries count as user edits.
     */
    private static final List<String> OLD_DEFAULT_CHAT_CHANNEL_FILTER_DEFINITIONS = List.of(
            "local|[l]|[local]|local",
            "global|[g]|[global]",
            "clan|[LF-Clans]|[clan]|clan",
            "tell|[tell]|sussur|whisper|mensagem privada|->|<-");
    /**
     * Used as the initial allowed list and, for configs below DEFAULTS_MIGRATION_VERSION, merged
     * case-insensitively into the stored list so that none of these terms is missing after the
     * upgrade.
     */
    private static final List<String> DEFAULT_ALLOWED_SERVER_TERMS = List.of(
            "mcserver.example",
            "mcserver",
            "203.0.113.20");
    /**
     * Entries take the form uuid|ROLE and are parsed by normalizeBadgeRoleAssignments. They are
     * used only when the stored list is null.
     */
    private static final List<String> DEFAULT_BADGE_ROLE_ASSIGNMENTS = List.of(
            "11111111-2222-4333-8444-555555555555|SUPPORTER");

    /**
     * Starts at the current version, so a JSON file that lacks this key keeps the initializer
     * value when Gson builds the object, and normalized then runs no migrations for it.
     */
    public int configVersion = CURRENT_CONFIG_VERSION;
    public boolean newPlayerMessagesEnabled = true;
    public boolean actionButtonsEnabled = true;
    public boolean ignoreButtonEnabled = true;
    public boolean randomWelcomeMessagesEnabled = true;
    public boolean randomJoinMessagesEnabled = true;
    public boolean notificationSoundEnabled = true;
    public boolean notificationSoundForNewPlayers = true;
    public boolean notificationSoundForJoinMessages = true;
    /**
     * All three ids go through NotificationSoundPreset.normalizeSoundId in normalized. A blank or
     * null stored id first falls back, either to the default or, for the new-player sound, to the
     * general id.
     */
    public String notificationSoundId = NotificationSoundPreset.DEFAULT_SOUND_ID;
    public String newPlayerNotificationSoundId = NotificationSoundPreset.DEFAULT_SOUND_ID;
    public String joinNotificationSoundId = NotificationSoundPreset.DEFAULT_SOUND_ID;
    /**
     * normalized clamps the volume to 0..100 and the pitch to 50..200. Out-of-range values are
     * pulled to the nearest bound rather than reset.
     */
    public int notificationSoundVolume = 35;
    public int notificationSoundPitch = 125;
    public ButtonClickMode buttonClickMode = ButtonClickMode.SUGGEST_COMMAND;
    public boolean detectionChatFilterEnabled = false;
    /**
     * Term lists are trimmed and stripped of blank entries by normalizeTemplateList. A null, empty
     * or all-blank stored list comes back as the default list shown here.
     */
    public List<String> detectionChatFilterTerms = new ArrayList<>(List.of("[Global]", "[G]", "[CHAT]"));
    public boolean streamerModeEnabled = false;
    public boolean streamerBlockTellMessages = false;
    public boolean streamerBlockTellLevelUpSound = false;
    public boolean streamerBlockMentionSound = true;
    public List<String> streamerBlockedChatTerms = new ArrayList<>(List.of("/tell", "/msg", "/w ", "sussur", "whisper", "mensagem privada", "->"));
    public boolean extendedChatHistoryEnabled = true;
    /**
     * Clamped to 500..20000 on load, so a stored 100 becomes 500 and 50000 becomes 20000.
     */
    public int extendedChatHistoryLimit = 10000;
    public boolean serverRestrictionEnabled = true;
    public List<String> allowedServerTerms = new ArrayList<>(DEFAULT_ALLOWED_SERVER_TERMS);
    public String detectionRegex = DEFAULT_DETECTION_REGEX;
    /**
     * Group indexes of zero or below are replaced by the default of 1. Larger indexes are kept as
     * stored, even when the regex has fewer groups.
     */
    public int playerNameGroup = 1;
    public boolean strictZenusWelcomeOnly = true;
    public boolean joinGreetingMessagesEnabled = true;
    public boolean detectPlayerJoinMessages = true;
    public String joinDetectionRegex = DEFAULT_JOIN_DETECTION_REGEX;
    public int joinPlayerNameGroup = 1;
    public String serverName = "mcserver.example";
    public boolean globalChatCommandEnabled = true;
    public String globalChatCommand = "g";
    public boolean chatChannelSelectorEnabled = true;
    public boolean chatChannelRoutingEnabled = true;
    public boolean antiBotMapRoutingBypassEnabled = true;
    public boolean chatChannelSelectorCustomPosition = false;
    /**
     * Position fields of the selector and the HUD elements below are clamped to 0..10000, and
     * their scale fields to 60..180. The chat filter status default of 60 therefore sits at the
     * bottom of that range.
     */
    public int chatChannelSelectorXPercent = 60;
    public int chatChannelSelectorYPercent = 9220;
    public int chatChannelSelectorScalePercent = 100;
    public boolean chatChannelHudEnabled = true;
    public boolean chatChannelCtrlFilterEnabled = true;
    public String chatChannelFilterKey = "LEFT_CONTROL";
    public ChatCompatibilityMode chatCompatibilityMode = ChatCompatibilityMode.AUTO;
    public boolean chatShowAllWhileHeldEnabled = true;
    public String chatShowAllWhileHeldKey = "LEFT_ALT";
    public HudPosition chatChannelHudPosition = HudPosition.NEAR_HOTBAR;
    public boolean chatChannelHudCustomPosition = true;
    public int chatChannelHudXPercent = 6484;
    public int chatChannelHudYPercent = 9335;
    public int chatChannelHudScalePercent = 85;
    public boolean chatNotificationHudCustomPosition = true;
    public int chatNotificationHudXPercent = 8672;
    public int chatNotificationHudYPercent = 8671;
    public int chatNotificationHudScalePercent = 85;
    public boolean chatFilterStatusCustomPosition = true;
    public int chatFilterStatusXPercent = 8031;
    public int chatFilterStatusYPercent = 9728;
    public int chatFilterStatusScalePercent = 60;
    /**
     * normalized passes this through ChatChannel.normalizeSelectedChannel with the
     * already-normalized channel definitions, so the definitions are computed before it.
     */
    public String selectedChatChannel = "global";
    public boolean selectedChatChannelFilterActive = true;
    /**
     * normalized only keeps this true when selectedChatChannelFilterActive is also true, so the
     * strict filter cannot be on while the plain filter is off.
     */
    public boolean selectedChatChannelStrictFilterActive = false;
    public List<String> chatChannelDefinitions = new ArrayList<>(ChatChannel.defaultDefinitions());
    public List<String> chatChannelFilterDefinitions = new ArrayList<>(ChatChannel.defaultFilterDefinitions());
    public List<String> chatCategoryDefinitions = new ArrayList<>(ChatCategory.defaultDefinitions());
    public boolean chatFilterShowPrivateInOtherFilters = false;
    public boolean chatFilterShowPrivateInServerOnly = true;
    public boolean chatFilterShowSystemMessages = true;
    public boolean chatFilterShowSystemMessagesInTell = false;
    public boolean isolateClanChannel = true;
    public boolean strictFilterShowJoinMessages = false;
    /**
     * Emptied for any config older than PRIORITY_JOIN_PLAYERS_VERSION. Otherwise it is
     * deduplicated by canonical name.
     */
    public List<String> strictFilterJoinPlayerNames = new ArrayList<>();
    public boolean strictFilterShowPwMessages = true;
    public boolean strictFilterShowTeleportMessages = true;
    public boolean strictFilterShowEventMessages = false;
    public boolean strictFilterShowWelcomeMessages = true;
    public boolean strictFilterShowServerNotices = true;
    public boolean strictFilterShowProgressMessages = true;
    public boolean strictFilterShowClanAndLandMessages = false;
    public boolean strictFilterShowEconomyMessages = false;
    public boolean strictFilterShowActivityMessages = false;
    public boolean strictFilterShowUnknownMessages = false;
    public boolean pwTeleportButtonEnabled = true;
    public boolean chestShopFilterEnabled = false;
    public ChestShopFilterMode chestShopFilterMode = ChestShopFilterMode.SHOW;
    public boolean chatFilterToggleMessagesEnabled = false;
    public boolean chatFilterMentionAlertsEnabled = true;
    public boolean chatFilterMentionSoundEnabled = true;
    public boolean talkBalloonsEnabled = true;
    /**
     * A null style falls back to this default, and a style whose isAvailable() is false is
     * replaced by GOLDEN during normalization.
     */
    public TalkBalloonStyle talkBalloonsStyle = TalkBalloonStyle.GOLDEN;
    public boolean talkBalloonsPublicOnly = false;
    public boolean talkBalloonsIgnorePrivate = false;
    public boolean talkBalloonsIgnoreClan = false;
    public boolean talkBalloonsIgnoreStaff = true;
    public boolean talkBalloonsIgnoreSystem = true;
    public boolean talkBalloonsShowEvents = false;
    public boolean talkBalloonsShowWelcomeMessages = false;
    public boolean talkBalloonsRespectCustomFilter = false;
    public boolean talkBalloonsCurrentChannelOnly = false;
    public boolean talkBalloonsHideInIsolatedChannels = false;
    /**
     * Clamped to 1..30 seconds. The maximum distance below is clamped to 4..96, the character
     * limit to 16..256, and the per-player count to 1..8.
     */
    public int talkBalloonsDurationSeconds = 6;
    public boolean talkBalloonsAdaptiveDuration = true;
    /**
     * Clamped to 60..120, except that a stored 80 in configs below PER_STYLE_BALLOON_SCALE_VERSION
     * becomes 100 first.
     */
    public int talkBalloonsScalePercent = 100;
    public boolean talkBalloonsDistanceScaling = true;
    public int talkBalloonsDistanceMinScalePercent = 55;
    /**
     * Keyed by TalkBalloonStyle.apiId() and holding only overrides: the setter and
     * normalizeTalkBalloonStyleScalePercent both drop values equal to a style's default, so an
     * absent key means the style's own default.
     */
    public Map<String, Integer> talkBalloonsStyleScalePercent = new LinkedHashMap<>();
    /**
     * Reset to this default for configs below TALK_BALLOON_HEIGHT_VERSION. After that, it is
     * clamped to -25..100.
     */
    public int talkBalloonsHeightOffset = 20;
    public int talkBalloonsMaxDistance = 64;
    public int talkBalloonsMaxCharacters = 96;
    /**
     * Reset to the default of 180 for configs below ADAPTIVE_BALLOON_LAYOUT_VERSION. After that,
     * it is clamped to 80..240.
     */
    public int talkBalloonsMaxTextWidth = 180;
    public boolean talkBalloonsTruncateLongMessages = true;
    public boolean talkBalloonsShowChatColors = true;
    public boolean talkBalloonsStripColorCodes = true;
    public boolean talkBalloonsFadeOut = true;
    public int talkBalloonsMaxPerPlayer = 4;
    public boolean talkBalloonsDebugEnabled = false;
    public boolean talkBalloonsStyleSyncEnabled = true;
    public boolean talkBalloonsUseRemoteStyles = true;
    public String talkBalloonsStyleApiUrl = DEFAULT_TALK_BALLOON_STYLE_API_URL;
    public boolean badgesShowInTab = true;
    public boolean badgesShowInNametag = true;
    public boolean badgesShowInChat = true;
    /**
     * normalized always writes AFTER_NAME, so a stored BEFORE_NAME is lost on the next load.
     */
    public BadgePosition badgesPosition = BadgePosition.AFTER_NAME;
    public int badgesTabSizePercent = 100;
    public int badgesNametagSizePercent = 100;
    public int badgesChatSizePercent = 100;
    public boolean badgesZenusOnly = true;
    /**
     * Each entry is validated and rewritten by normalizeBadgeRoleAssignments. An explicitly empty
     * stored list stays empty, while a null one gets the default assignment back.
     */
    public List<String> badgeRoleAssignments = new ArrayList<>(DEFAULT_BADGE_ROLE_ASSIGNMENTS);
    public boolean featherCompatibilityWarningEnabled = true;
    /**
     * Trimmed of blank entries on load. With an empty fallback, a null or empty list stays empty.
     */
    public List<String> menuExpandedSections = new ArrayList<>();
    public String displayTemplate = DEFAULT_DISPLAY_TEMPLATE;
    public String messageTemplate = DEFAULT_MESSAGE_TEMPLATE;
    /**
     * For configs below DEFAULTS_MIGRATION_VERSION with an edited messageTemplate, this list is
     * replaced by a single-entry list holding that template.
     */
    public List<String> randomWelcomeMessageTemplates = new ArrayList<>(List.of(
            DEFAULT_MESSAGE_TEMPLATE,
            "Bem-vindo ao %server%, %player%!",
            "%greeting%, %player%! Bem-vindo ao %server%."));

    /**
     * Reads the override for a style, with null treated as GOLDEN. Example: with no map entry, the
     * style's defaultScalePercent is returned, still clamped to 50..150; a stored 300 reads back
     * as 150.
     */
    public int talkBalloonStyleScalePercent(TalkBalloonStyle style) {
        TalkBalloonStyle resolvedStyle = style == null ? TalkBalloonStyle.GOLDEN : style;
        Integer configuredValue = talkBalloonsStyleScalePercent == null ? null : talkBalloonsStyleScalePercent.get(resolvedStyle.apiId());
        return clamp(configuredValue == null ? resolvedStyle.defaultScalePercent() : configuredValue, 50, 150);
    }

    /**
     * Keeps the map minimal. Example: with a style default of 100, setting 120 stores 120, setting
     * 200 stores 150, and setting 100 removes the key.
     */
    public void setTalkBalloonStyleScalePercent(TalkBalloonStyle style, int scalePercent) {
        TalkBalloonStyle resolvedStyle = style == null ? TalkBalloonStyle.GOLDEN : style;
        // Gson can leave the map null when the file holds an explicit null, so it is recreated
        // before any put or remove.
        if (talkBalloonsStyleScalePercent == null) {
            talkBalloonsStyleScalePercent = new LinkedHashMap<>();
        }

        int normalizedScale = clamp(scalePercent, 50, 150);
        // Removing the key instead of storing the default keeps the map in the same shape
        // normalizeTalkBalloonStyleScales produces.
        if (normalizedScale == resolvedStyle.defaultScalePercent()) {
            talkBalloonsStyleScalePercent.remove(resolvedStyle.apiId());
            return;
        }

        talkBalloonsStyleScalePercent.put(resolvedStyle.apiId(), normalizedScale);
    }
    /**
     * This initializer is also the target of the legacy click-template check in normalized, which
     * reads it from a fresh instance.
     */
    public String joinDisplayTemplate = "Jogador entrou: %player%.";
    public String joinMessageTemplate = DEFAULT_JOIN_MESSAGE_TEMPLATE;
    public List<String> randomJoinMessageTemplates = new ArrayList<>(List.of(
            DEFAULT_JOIN_MESSAGE_TEMPLATE,
            "%greeting%, %player%! Bom jogo no %server%.",
            "%player%, %greeting%! Que tenhas uma boa aventura."));
    /**
     * Only null falls back here; unlike most strings, a blank description is kept as blank.
     */
    public String displayDescription = "";
    public String buttonTextSuggest = "Enviar boas-vindas";
    public String buttonTextSend = "Enviar boas-vindas";
    public String joinButtonTextSuggest = "Cumprimentar";
    public String joinButtonTextSend = "Cumprimentar";
    public String buttonHoverSuggest = "Abre o chat com a mensagem pronta para enviares.";
    public String buttonHoverSend = "Envia imediatamente a mensagem de boas-vindas configurada.";
    public String joinButtonHoverSuggest = "Abre o chat com a mensagem de cumprimento pronta.";
    public String joinButtonHoverSend = "Envia imediatamente a mensagem de cumprimento configurada.";
    public boolean logDetections = true;
    public String morningGreeting = "Bom dia";
    public String afternoonGreeting = "Boa tarde";
    public String nightGreeting = "Boa noite";
    /**
     * The three start hours must ascend strictly after clamping to 0..23. Otherwise all three
     * revert to 5, 12 and 19; for example, morning 12 with afternoon 12 resets every hour.
     */
    public int morningStartHour = 5;
    public int afternoonStartHour = 12;
    public int nightStartHour = 19;
    /**
     * Clamped to 128..4096. For configs below DEFAULTS_MIGRATION_VERSION, a stored 512 is raised
     * to this default first.
     */
    public int maxMessageScanLength = 2048;
    /**
     * Clamped to 250..10000 milliseconds. For configs below DEFAULTS_MIGRATION_VERSION, a stored
     * 1500 becomes 3000 first.
     */
    public int duplicateWindowMillis = 3000;
    public ActionMode actionMode = ActionMode.SUGGEST_CHAT;
    public boolean replaceOriginalMessage = false;
    public List<String> ignoredPlayers = new ArrayList<>();
    public boolean chatPlayerBlockButtonsEnabled = true;
    public List<String> blockedChatPlayers = new ArrayList<>();
    public boolean autoSkinUpdateEnabled = true;
    public int autoSkinUpdateDelaySeconds = 15;
    public boolean updateCheckerEnabled = true;
    /**
     * Lowercased and restricted to a-z, 0-9, '.', '_' and '-' by normalizeSlug on load; a blank
     * result falls back to this value.
     */
    public String modrinthProjectSlug = "zenus-utils";
    public boolean updateCheckerCompatibleOnly = true;
    public boolean updateCheckerAllowBeta = false;
    public boolean updateCheckerAllowAlpha = false;
    public boolean updateCheckerOnGameStart = true;
    public boolean updateCheckerOnServerJoin = true;
    public boolean updateCheckerRememberIgnoredVersions = true;
    public boolean updateCheckerOpenModrinthOnClick = true;
    public int updateCheckIntervalHours = 24;
    /**
     * Negative values are raised to 0 on load.
     */
    public long lastUpdateCheckMillis = 0L;
    public String lastNotifiedVersion = "";
    public String ignoredUpdateVersion = "";
    public boolean firstJoinTutorialEnabled = true;
    public boolean firstJoinTutorialShown = false;
    public boolean mcmmoGgEnabled = true;
    public boolean mcmmoGgButtonEnabled = true;
    public String mcmmoGgRegex = DEFAULT_MCMMO_GG_REGEX;
    public int mcmmoGgPlayerGroup = 1;
    public int mcmmoGgLevelGroup = 2;
    /**
     * Clamped to 0..100000.
     */
    public int mcmmoGgMinimumLevel = 0;
    public String mcmmoGgDisplayTemplate = "Marco mcMMO: %player% chegou ao nível %level%.";
    /**
     * These two single fields mirror the first two entries of mcmmoGgMessages after normalization.
     * They are also the fallback list used when mcmmoGgMessages is null, empty or all blank.
     */
    public String mcmmoGgMessage = "gg";
    public String mcmmoGgsMessage = "ggs";
    public List<String> mcmmoGgMessages = new ArrayList<>(List.of("gg", "ggs"));
    public boolean serverPurchaseGgEnabled = true;
    public boolean serverPurchaseGgButtonEnabled = true;
    public String serverPurchaseGgRegex = DEFAULT_SERVER_PURCHASE_GG_REGEX;
    public int serverPurchaseGgPlayerGroup = 1;
    public int serverPurchaseGgPurchaseGroup = 2;
    public String serverPurchaseGgDisplayTemplate = "Compra no SITE: %player% adquiriu %purchase%.";
    public boolean tellIsolationEnabled = true;
    public boolean tellNotificationsEnabled = true;
    public boolean tellSoundEnabled = true;
    public boolean tellHideInStreamerMode = false;
    public boolean tellAfkWarningsEnabled = true;
    public boolean tellRememberLastReplyPlayer = true;
    public boolean tellBlockIgnoredPlayers = true;
    public boolean tellShowAfkTellSummaryOnReturn = true;
    public boolean afkSystemEnabled = true;
    public boolean afkAutoDetectionEnabled = true;
    public int afkAutoMinutes = 5;
    public boolean afkShowAwayMessage = true;
    public boolean afkShowReturnMessage = true;
    public boolean afkShowReason = true;
    public boolean afkShowTabTag = true;
    public boolean afkRemoveOnActivity = true;
    public boolean afkRemoveOnMessage = true;
    public boolean afkForwardCommandToServer = false;
    public boolean autoReturnSurvivalEnabled = true;
    /**
     * normalizeSlashCommand adds a leading slash, collapses line breaks and runs of whitespace,
     * and rejects results longer than 96 characters.
     */
    public String autoReturnCommand = "/server survival";
    public boolean autoReturnInstantOnJoin = true;
    /**
     * Auto-return delays and cooldowns are clamped: delay to 1..300, cooldown, post-restart delay
     * and failure cooldown to 10..600, and both attempt limits to 1..30.
     */
    public int autoReturnDelaySeconds = 10;
    public int autoReturnCooldownSeconds = 60;
    public int autoReturnMaxAttempts = 5;
    public boolean autoReturnOnlyIfPreviouslyInSurvival = true;
    public boolean autoReturnDetectHubByCoords = true;
    public boolean autoReturnDetectHubByHotbar = true;
    public boolean autoReturnDetectHubByServerText = true;
    public boolean autoReturnShowMessages = true;
    public boolean autoReturnPauseDuringRestart = true;
    public int autoReturnPostRestartDelaySeconds = 90;
    public boolean autoReturnProgressiveBackoff = true;
    public boolean autoReturnDetectRestartChat = true;
    public boolean autoReturnShowRestartWarnings = false;
    public boolean autoReturnDetectKickRestart = true;
    public boolean autoReturnDetectSurvivalDown = true;
    public int autoReturnFailureCooldownSeconds = 60;
    public int autoReturnMaxAttemptsAfterRestart = 10;
    public boolean autoReturnShowSurvivalDownWarnings = true;
    public boolean autoReturnShowSurvivalEnteredMessage = true;
    public boolean autoRejoinEnabled = false;
    /**
     * Clamped to 5..300 seconds; the rejoin cooldown is clamped to 10..600, and the attempt count
     * to 0..100, where 0 is a permitted value.
     */
    public int autoRejoinDelaySeconds = 20;
    public int autoRejoinCooldownSeconds = 30;
    public int autoRejoinMaxAttempts = 0;

    /**
     * Resolves the file inside the Fabric loader's config directory, under a fixed file name.
     */
    public static Path resolveConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("welcomer.json");
    }

    /**
     * Returns a normalized config for the path and leaves the file normalized on disk whenever the
     * save succeeds. An IOException while reading, backing up, or saving in the missing-file and
     * broken-file branches propagates to the caller.
     */
    public static WelcomeButtonConfig load(Path configPath) throws IOException {
        // A missing file is not an error: defaults are normalized and written. An IOException from
        // that first save is not caught.
        if (Files.notExists(configPath)) {
            WelcomeButtonConfig defaultConfig = new WelcomeButtonConfig().normalized();
            defaultConfig.save(configPath);
            return defaultConfig;
        }

        try {
            // Any RuntimeException from parsing or from normalized sends control to the recovery
            // branch below.
            WelcomeButtonConfig loadedConfig = read(configPath);

            WelcomeButtonConfig normalizedConfig = loadedConfig.normalized();
            // Rewriting right away stores the migrated values and the new configVersion, so
            // migrations do not run again on the next load.
            try {
                normalizedConfig.save(configPath);
            } catch (IOException exception) {
                // A failed rewrite is only logged, and the in-memory normalized config is still
                // returned.
                BoasVindasButtonClient.logInfo("Config carregada, mas não foi possível regravar agora: " + exception.getMessage());
            }
            return normalizedConfig;
        } catch (RuntimeException exception) {
            // The backup name appends '.broken-', the current epoch milliseconds and '.json' to
            // the original file name, so repeated failures produce separate backups rather than
            // overwriting one.
            Path backupPath = configPath.resolveSibling(configPath.getFileName() + ".broken-" + System.currentTimeMillis() + ".json");
            // The broken file is copied before the defaults overwrite it, so the user's content
            // survives in the backup.
            Files.copy(configPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
            WelcomeButtonConfig defaultConfig = new WelcomeButtonConfig().normalized();
            defaultConfig.save(configPath);
            BoasVindasButtonClient.logInfo("Config inválida restaurada. Backup criado em " + backupPath);
            return defaultConfig;
        }
    }

    /**
     * Reads a config file as it is, with no recovery: unparsable JSON throws a RuntimeException.
     */
    static WelcomeButtonConfig read(Path configPath) throws IOException {
        // Files.newBufferedReader decodes as UTF-8, and the try-with-resources block closes the
        // reader even when Gson throws.
        try (Reader reader = Files.newBufferedReader(configPath)) {
            WelcomeButtonConfig loadedConfig = GSON.fromJson(reader, WelcomeButtonConfig.class);
            // Gson returns null for an empty document, and that case becomes a plain default
            // instance that has not been normalized yet.
            return loadedConfig == null ? new WelcomeButtonConfig() : loadedConfig;
        }
    }

    /**
     * Writes the JSON to a temporary file in the target directory and then moves it over the
     * target, so a reader normally sees either the old file or the complete new one. If moving
     * fails, it falls back to writing the target directly.
     */
    public void save(Path configPath) throws IOException {
        Path absolutePath = configPath.toAbsolutePath();
        Path parent = absolutePath.getParent();
        if (parent != null) {
            // Creating the parent directories first lets the first save succeed when the config
            // directory does not exist yet.
            Files.createDirectories(parent);
        }

        // Creating the temp file beside the target keeps both on the same file system, which an
        // atomic move requires.
        Path tempPath = parent == null
                ? Files.createTempFile("welcomer-", ".json.tmp")
                : Files.createTempFile(parent, "welcomer-", ".json.tmp");
        // Tracks whether the target now holds the new content. The finally block uses it to decide
        // whether the temp file is still needed.
        boolean moved = false;

        try (Writer writer = Files.newBufferedWriter(tempPath)) {
            GSON.toJson(this, writer);
        } catch (IOException | RuntimeException exception) {
            Files.deleteIfExists(tempPath);
            throw exception;
        }

        try {
            // REPLACE_EXISTING combined with ATOMIC_MOVE swaps the whole file in one step where
            // the file system allows it.
            Files.move(tempPath, absolutePath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            moved = true;
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(tempPath, absolutePath, StandardCopyOption.REPLACE_EXISTING);
            moved = true;
        } catch (IOException exception) {
            try {
                Files.move(tempPath, absolutePath, StandardCopyOption.REPLACE_EXISTING);
                moved = true;
            } catch (IOException fallbackException) {
                // Last resort: write the config directly when the temporary file cannot be moved.
                try (Writer writer = Files.newBufferedWriter(absolutePath, directWriteOptions())) {
                    GSON.toJson(this, writer);
                    moved = true;
                } catch (IOException directWriteException) {
                    // Attaching both earlier move failures as suppressed exceptions keeps the
                    // whole chain visible in the one exception that is thrown.
                    directWriteException.addSuppressed(fallbackException);
                    directWriteException.addSuppressed(exception);
                    throw directWriteException;
                }

                // The direct write set moved to true, so the finally block will not delete the
                // temp file and it has to be removed here. A failure to remove it is only logged.
                try {
                    Files.deleteIfExists(tempPath);
                } catch (IOException cleanupException) {
                    BoasVindasButtonClient.logInfo("Não foi possível apagar o ficheiro temporário da config: " + tempPath);
                }
            }
        } finally {
            // The temp file is deleted only when nothing reached the target, for example when the
            // last fallback write threw.
            if (!moved) {
                Files.deleteIfExists(tempPath);
            }
        }
    }

    /**
     * Returns a new instance and leaves this one unchanged. It starts from constructor defaults,
     * then for each field either copies the stored value, replaces null or blank with the default,
     * clamps the number, cleans the list, or swaps an old default for the current one according to
     * the version flags.
     */
    public WelcomeButtonConfig normalized() {
        WelcomeButtonConfig normalized = new WelcomeButtonConfig();
        // The migration flags are read from the stored configVersion before it is overwritten
        // below. Because the result always carries CURRENT_CONFIG_VERSION, every migration runs at
        // most once: on the first load after an upgrade, followed by the rewrite in load().
        boolean shouldMigrateDefaults = configVersion < DEFAULTS_MIGRATION_VERSION;
        boolean shouldMigrateTalkBalloonDefaults = configVersion < TALK_BALLOON_DEFAULTS_VERSION;
        boolean shouldMigrateTalkBalloonHeight = configVersion < TALK_BALLOON_HEIGHT_VERSION;
        boolean shouldMigrateTeleportFilter = configVersion < FILTER_TELEPORT_VERSION;
        boolean shouldMigrateAdaptiveBalloonLayout = configVersion < ADAPTIVE_BALLOON_LAYOUT_VERSION;
        boolean shouldMigratePerStyleBalloonScale = configVersion < PER_STYLE_BALLOON_SCALE_VERSION;
        boolean shouldMigrateZenusUtilsUpdate = configVersion < ZENUSUTILS_UPDATE_VERSION;
        boolean shouldMigrateMenuCleanupDefaults = configVersion < MENU_CLEANUP_VERSION;
        boolean shouldMigrateMcmmoSkillMilestones = configVersion < MCMMO_SKILL_MILESTONE_VERSION;
        boolean shouldMigrateAutoReturnInstantJoin = configVersion < AUTO_RETURN_INSTANT_JOIN_VERSION;
        // The version is stamped after all flags have been computed from the old value.
        normalized.configVersion = CURRENT_CONFIG_VERSION;
        normalized.newPlayerMessagesEnabled = newPlayerMessagesEnabled;
        normalized.actionButtonsEnabled = actionButtonsEnabled;
        normalized.ignoreButtonEnabled = ignoreButtonEnabled;
        normalized.randomWelcomeMessagesEnabled = randomWelcomeMessagesEnabled;
        normalized.randomJoinMessagesEnabled = randomJoinMessagesEnabled;
        normalized.notificationSoundEnabled = notificationSoundEnabled;
        normalized.notificationSoundForNewPlayers = notificationSoundForNewPlayers;
        normalized.notificationSoundForJoinMessages = notificationSoundForJoinMessages;
        normalized.notificationSoundId = NotificationSoundPreset.normalizeSoundId(valueOrDefault(notificationSoundId, normalized.notificationSoundId));
        // The new-player sound falls back to the general sound id that was already normalized on
        // the line above, not to its own default. The join sound, by contrast, falls back to its own
        // default.
        normalized.newPlayerNotificationSoundId = NotificationSoundPreset.normalizeSoundId(valueOrDefault(newPlayerNotificationSoundId, normalized.notificationSoundId));
        normalized.joinNotificationSoundId = NotificationSoundPreset.normalizeSoundId(valueOrDefault(joinNotificationSoundId, normalized.joinNotificationSoundId));
        // Clamping pulls out-of-range values to the nearest bound rather than to the default; for
        // example, a stored volume of 150 becomes 100.
        normalized.notificationSoundVolume = clamp(notificationSoundVolume, 0, 100);
        normalized.notificationSoundPitch = clamp(notificationSoundPitch, 50, 200);
        // Null enum values, for example from an explicit JSON null, fall back to the constructor
        // default. The same pattern is repeated for the other enums below.
        normalized.buttonClickMode = buttonClickMode == null ? normalized.buttonClickMode : buttonClickMode;
        normalized.detectionChatFilterEnabled = detectionChatFilterEnabled;
        normalized.detectionChatFilterTerms = normalizeTemplateList(detectionChatFilterTerms, normalized.detectionChatFilterTerms);
        normalized.streamerModeEnabled = streamerModeEnabled;
        normalized.streamerBlockTellMessages = streamerBlockTellMessages;
        normalized.streamerBlockTellLevelUpSound = streamerBlockTellLevelUpSound;
        normalized.streamerBlockMentionSound = streamerBlockMentionSound;
        normalized.streamerBlockedChatTerms = normalizeTemplateList(streamerBlockedChatTerms, normalized.streamerBlockedChatTerms);
        normalized.extendedChatHistoryEnabled = extendedChatHistoryEnabled;
        normalized.extendedChatHistoryLimit = clamp(extendedChatHistoryLimit, 500, 20000);
        normalized.serverRestrictionEnabled = serverRestrictionEnabled;
        // Only configs below DEFAULTS_MIGRATION_VERSION get the default server terms merged in.
        // Later configs keep exactly the cleaned stored list, so a term the user removed stays
        // removed.
        normalized.allowedServerTerms = shouldMigrateDefaults
                ? mergeMissingValues(normalizeTemplateList(allowedServerTerms, normalized.allowedServerTerms), DEFAULT_ALLOWED_SERVER_TERMS)
                : normalizeTemplateList(allowedServerTerms, normalized.allowedServerTerms);
        // Two chained exact-match replacements: the first turns the oldest default into the
        // current one, and the second does the same for the later strict default. Example: a
        // version-40 file holding OLD_STRICT_DETECTION_REGEX passes the first step unchanged and
        // is replaced by the second.
        String migratedDetectionRegex = migrateDefault(valueOrDefault(detectionRegex, normalized.detectionRegex), OLD_DEFAULT_DETECTION_REGEX, normalized.detectionRegex, shouldMigrateDefaults);
        normalized.detectionRegex = migrateDefault(migratedDetectionRegex, OLD_STRICT_DETECTION_REGEX, normalized.detectionRegex, shouldMigrateDefaults);
        normalized.playerNameGroup = playerNameGroup > 0 ? playerNameGroup : normalized.playerNameGroup;
        normalized.strictZenusWelcomeOnly = strictZenusWelcomeOnly;
        normalized.joinGreetingMessagesEnabled = joinGreetingMessagesEnabled;
        normalized.detectPlayerJoinMessages = detectPlayerJoinMessages;
        // Five chained steps map each earlier built-in join regex to the current default. Each
        // step only matches its own old value, so the order does not matter for a single stored
        // string, and a custom regex passes through all five steps unchanged.
        String migratedJoinDetectionRegex = migrateDefault(valueOrDefault(joinDetectionRegex, normalized.joinDetectionRegex), OLD_DEFAULT_JOIN_DETECTION_REGEX, normalized.joinDetectionRegex, shouldMigrateDefaults);
        String bedrockJoinDetectionRegex = migrateDefault(migratedJoinDetectionRegex, OLD_BEDROCK_JOIN_DETECTION_REGEX, normalized.joinDetectionRegex, shouldMigrateDefaults);
        String chatPrefixJoinDetectionRegex = migrateDefault(bedrockJoinDetectionRegex, OLD_CHAT_PREFIX_JOIN_DETECTION_REGEX, normalized.joinDetectionRegex, shouldMigrateDefaults);
        String wideJoinDetectionRegex = migrateDefault(chatPrefixJoinDetectionRegex, OLD_WIDE_JOIN_DETECTION_REGEX, normalized.joinDetectionRegex, shouldMigrateDefaults);
        normalized.joinDetectionRegex = migrateDefault(wideJoinDetectionRegex, OLD_HEAD_JOIN_DETECTION_REGEX, normalized.joinDetectionRegex, shouldMigrateDefaults);
        normalized.joinPlayerNameGroup = joinPlayerNameGroup > 0 ? joinPlayerNameGroup : normalized.joinPlayerNameGroup;
        normalized.serverName = valueOrDefault(serverName, normalized.serverName);
        normalized.globalChatCommandEnabled = globalChatCommandEnabled;
        // Reduces the stored value to a bare command word. A value that reduces to nothing keeps
        // the default.
        normalized.globalChatCommand = normalizeGlobalChatCommand(globalChatCommand, normalized.globalChatCommand);
        normalized.chatChannelSelectorEnabled = chatChannelSelectorEnabled;
        normalized.chatChannelRoutingEnabled = chatChannelRoutingEnabled;
        normalized.antiBotMapRoutingBypassEnabled = antiBotMapRoutingBypassEnabled;
        normalized.chatChannelSelectorCustomPosition = chatChannelSelectorCustomPosition;
        normalized.chatChannelSelectorXPercent = clamp(chatChannelSelectorXPercent, 0, 10000);
        normalized.chatChannelSelectorYPercent = clamp(chatChannelSelectorYPercent, 0, 10000);
        normalized.chatChannelSelectorScalePercent = clamp(chatChannelSelectorScalePercent, 60, 180);
        normalized.chatChannelHudEnabled = chatChannelHudEnabled;
        normalized.chatChannelCtrlFilterEnabled = chatChannelCtrlFilterEnabled;
        // Both key settings accept several spellings and map them to one canonical name. An
        // unrecognised name falls back to the field default.
        normalized.chatChannelFilterKey = normalizeFilterKey(chatChannelFilterKey, normalized.chatChannelFilterKey);
        normalized.chatCompatibilityMode = chatCompatibilityMode == null ? normalized.chatCompatibilityMode : chatCompatibilityMode;
        normalized.chatShowAllWhileHeldEnabled = chatShowAllWhileHeldEnabled;
        normalized.chatShowAllWhileHeldKey = normalizeFilterKey(chatShowAllWhileHeldKey, normalized.chatShowAllWhileHeldKey);
        normalized.chatChannelHudPosition = chatChannelHudPosition == null ? normalized.chatChannelHudPosition : chatChannelHudPosition;
        normalized.chatChannelHudCustomPosition = chatChannelHudCustomPosition;
        normalized.chatChannelHudXPercent = clamp(chatChannelHudXPercent, 0, 10000);
        normalized.chatChannelHudYPercent = clamp(chatChannelHudYPercent, 0, 10000);
        normalized.chatChannelHudScalePercent = clamp(chatChannelHudScalePercent, 60, 180);
        normalized.chatNotificationHudCustomPosition = chatNotificationHudCustomPosition;
        normalized.chatNotificationHudXPercent = clamp(chatNotificationHudXPercent, 0, 10000);
        normalized.chatNotificationHudYPercent = clamp(chatNotificationHudYPercent, 0, 10000);
        normalized.chatNotificationHudScalePercent = clamp(chatNotificationHudScalePercent, 60, 180);
        normalized.chatFilterStatusCustomPosition = chatFilterStatusCustomPosition;
        normalized.chatFilterStatusXPercent = clamp(chatFilterStatusXPercent, 0, 10000);
        normalized.chatFilterStatusYPercent = clamp(chatFilterStatusYPercent, 0, 10000);
        normalized.chatFilterStatusScalePercent = clamp(chatFilterStatusScalePercent, 60, 180);
        // For configs below DEFAULTS_MIGRATION_VERSION, an untouched old default list is replaced
        // outright, and then ChatChannel.withMissingDefaultChannels is applied. Later configs only
        // get ChatChannel.normalizeDefinitions.
        List<String> migratedChatChannels = shouldMigrateDefaults && isOldDefaultChatChannels(chatChannelDefinitions)
                ? new ArrayList<>(ChatChannel.defaultDefinitions())
                : ChatChannel.normalizeDefinitions(chatChannelDefinitions);
        normalized.chatChannelDefinitions = shouldMigrateDefaults
                ? ChatChannel.withMissingDefaultChannels(migratedChatChannels)
                : migratedChatChannels;
        // Same two-stage treatment as the channel definitions above, using the filter-definition
        // helpers.
        List<String> migratedChatChannelFilters = shouldMigrateDefaults && isOldDefaultChatChannelFilters(chatChannelFilterDefinitions)
                ? new ArrayList<>(ChatChannel.defaultFilterDefinitions())
                : ChatChannel.normalizeFilterDefinitions(chatChannelFilterDefinitions);
        normalized.chatChannelFilterDefinitions = shouldMigrateDefaults
                ? ChatChannel.withMissingDefaultFilters(migratedChatChannelFilters)
                : migratedChatChannelFilters;
        normalized.chatCategoryDefinitions = ChatCategory.normalizeDefinitions(chatCategoryDefinitions);
        // Configs older than DEFAULTS_MIGRATION_VERSION always get false here, whatever they stored.
        // After that, the stored value is kept.
        normalized.chatFilterShowPrivateInOtherFilters = !shouldMigrateDefaults && chatFilterShowPrivateInOtherFilters;
        normalized.chatFilterShowPrivateInServerOnly = chatFilterShowPrivateInServerOnly;
        normalized.chatFilterShowSystemMessages = chatFilterShowSystemMessages;
        normalized.chatFilterShowSystemMessagesInTell = chatFilterShowSystemMessagesInTell;
        normalized.isolateClanChannel = isolateClanChannel;
        normalized.strictFilterShowJoinMessages = strictFilterShowJoinMessages;
        // Uses configVersion directly instead of a precomputed flag. Configs below
        // PRIORITY_JOIN_PLAYERS_VERSION lose any stored names.
        normalized.strictFilterJoinPlayerNames = configVersion < PRIORITY_JOIN_PLAYERS_VERSION
                ? new ArrayList<>()
                : normalizePlayerList(strictFilterJoinPlayerNames);
        normalized.strictFilterShowPwMessages = strictFilterShowPwMessages;
        // Below FILTER_TELEPORT_VERSION, the stored choice is ignored and the default of true
        // applies.
        normalized.strictFilterShowTeleportMessages = shouldMigrateTeleportFilter ? normalized.strictFilterShowTeleportMessages : strictFilterShowTeleportMessages;
        normalized.strictFilterShowEventMessages = strictFilterShowEventMessages;
        normalized.strictFilterShowWelcomeMessages = strictFilterShowWelcomeMessages;
        normalized.strictFilterShowServerNotices = strictFilterShowServerNotices;
        normalized.strictFilterShowProgressMessages = strictFilterShowProgressMessages;
        normalized.strictFilterShowClanAndLandMessages = strictFilterShowClanAndLandMessages;
        normalized.strictFilterShowEconomyMessages = strictFilterShowEconomyMessages;
        normalized.strictFilterShowActivityMessages = strictFilterShowActivityMessages;
        normalized.strictFilterShowUnknownMessages = strictFilterShowUnknownMessages;
        normalized.pwTeleportButtonEnabled = pwTeleportButtonEnabled;
        normalized.chestShopFilterEnabled = chestShopFilterEnabled;
        normalized.chestShopFilterMode = chestShopFilterMode == null ? normalized.chestShopFilterMode : chestShopFilterMode;
        normalized.chatFilterToggleMessagesEnabled = chatFilterToggleMessagesEnabled;
        normalized.chatFilterMentionAlertsEnabled = chatFilterMentionAlertsEnabled;
        normalized.chatFilterMentionSoundEnabled = chatFilterMentionSoundEnabled;
        normalized.talkBalloonsEnabled = talkBalloonsEnabled;
        // Null falls back to the default style first, and the availability check then runs on
        // whichever style was chosen.
        TalkBalloonStyle requestedBalloonStyle = talkBalloonsStyle == null ? normalized.talkBalloonsStyle : talkBalloonsStyle;
        normalized.talkBalloonsStyle = requestedBalloonStyle.isAvailable() ? requestedBalloonStyle : TalkBalloonStyle.GOLDEN;
        normalized.talkBalloonsPublicOnly = talkBalloonsPublicOnly;
        normalized.talkBalloonsIgnorePrivate = talkBalloonsIgnorePrivate;
        normalized.talkBalloonsIgnoreClan = talkBalloonsIgnoreClan;
        normalized.talkBalloonsIgnoreStaff = talkBalloonsIgnoreStaff;
        normalized.talkBalloonsIgnoreSystem = talkBalloonsIgnoreSystem;
        normalized.talkBalloonsShowEvents = talkBalloonsShowEvents;
        normalized.talkBalloonsShowWelcomeMessages = talkBalloonsShowWelcomeMessages;
        // Below TALK_BALLOON_DEFAULTS_VERSION, the stored value is dropped for the default of
        // false.
        normalized.talkBalloonsRespectCustomFilter = shouldMigrateTalkBalloonDefaults ? normalized.talkBalloonsRespectCustomFilter : talkBalloonsRespectCustomFilter;
        normalized.talkBalloonsCurrentChannelOnly = talkBalloonsCurrentChannelOnly;
        normalized.talkBalloonsHideInIsolatedChannels = talkBalloonsHideInIsolatedChannels;
        normalized.talkBalloonsDurationSeconds = clamp(talkBalloonsDurationSeconds, 1, 30);
        normalized.talkBalloonsAdaptiveDuration = talkBalloonsAdaptiveDuration;
        // Only the exact value 80 is migrated. Example: a version-56 file with 80 gets 100, one
        // with 130 gets 120 from the clamp, and a version-57 file with 80 keeps 80.
        normalized.talkBalloonsScalePercent = shouldMigratePerStyleBalloonScale && talkBalloonsScalePercent == 80
                ? 100
                : clamp(talkBalloonsScalePercent, 60, 120);
        normalized.talkBalloonsDistanceScaling = talkBalloonsDistanceScaling;
        normalized.talkBalloonsDistanceMinScalePercent = clamp(talkBalloonsDistanceMinScalePercent, 30, 100);
        // Unknown style keys are dropped and known ones are clamped; entries equal to their style
        // default are removed.
        normalized.talkBalloonsStyleScalePercent = normalizeTalkBalloonStyleScales(talkBalloonsStyleScalePercent);
        // The offset is reset only for configs below TALK_BALLOON_HEIGHT_VERSION. The distance
        // migration just below is narrower: only a stored 32 below TALK_BALLOON_DEFAULTS_VERSION
        // becomes 64 before the clamp.
        normalized.talkBalloonsHeightOffset = shouldMigrateTalkBalloonHeight ? normalized.talkBalloonsHeightOffset : clamp(talkBalloonsHeightOffset, -25, 100);
        int migratedTalkBalloonsDistance = shouldMigrateTalkBalloonDefaults && talkBalloonsMaxDistance == 32
                ? normalized.talkBalloonsMaxDistance
                : talkBalloonsMaxDistance;
        normalized.talkBalloonsMaxDistance = clamp(migratedTalkBalloonsDistance, 4, 96);
        normalized.talkBalloonsMaxCharacters = clamp(talkBalloonsMaxCharacters, 16, 256);
        // Below ADAPTIVE_BALLOON_LAYOUT_VERSION, the stored width is dropped for the default.
        normalized.talkBalloonsMaxTextWidth = shouldMigrateAdaptiveBalloonLayout ? normalized.talkBalloonsMaxTextWidth : clamp(talkBalloonsMaxTextWidth, 80, 240);
        normalized.talkBalloonsTruncateLongMessages = talkBalloonsTruncateLongMessages;
        normalized.talkBalloonsShowChatColors = talkBalloonsShowChatColors;
        normalized.talkBalloonsStripColorCodes = talkBalloonsStripColorCodes;
        normalized.talkBalloonsFadeOut = talkBalloonsFadeOut;
        normalized.talkBalloonsDebugEnabled = talkBalloonsDebugEnabled;
        normalized.talkBalloonsStyleSyncEnabled = talkBalloonsStyleSyncEnabled;
        normalized.talkBalloonsUseRemoteStyles = talkBalloonsUseRemoteStyles;
        // Trims the value, rejects non-http(s) or over-long values, and removes trailing slashes.
        normalized.talkBalloonsStyleApiUrl = normalizeHttpBaseUrl(talkBalloonsStyleApiUrl, normalized.talkBalloonsStyleApiUrl);
        normalized.badgesShowInTab = badgesShowInTab;
        normalized.badgesShowInNametag = badgesShowInNametag;
        normalized.badgesShowInChat = badgesShowInChat;
        // Assigned unconditionally, so the stored badgesPosition has no effect.
        normalized.badgesPosition = BadgePosition.AFTER_NAME;
        normalized.badgesTabSizePercent = clamp(badgesTabSizePercent, 60, 160);
        normalized.badgesNametagSizePercent = clamp(badgesNametagSizePercent, 60, 160);
        normalized.badgesChatSizePercent = clamp(badgesChatSizePercent, 60, 160);
        normalized.badgesZenusOnly = badgesZenusOnly;
        // Entries with an invalid UUID or a role that cannot be parsed are dropped, and duplicates
        // collapse into one.
        normalized.badgeRoleAssignments = normalizeBadgeRoleAssignments(badgeRoleAssignments, DEFAULT_BADGE_ROLE_ASSIGNMENTS);
        normalized.featherCompatibilityWarningEnabled = featherCompatibilityWarningEnabled;
        normalized.menuExpandedSections = normalizeTemplateList(menuExpandedSections, normalized.menuExpandedSections);
        // Before DEFAULTS_MIGRATION_VERSION, a stored 2 becomes the current default of 4. Any other
        // value is kept and clamped to 1..8.
        int migratedMaxBalloons = shouldMigrateDefaults && talkBalloonsMaxPerPlayer == 2
                ? normalized.talkBalloonsMaxPerPlayer
                : talkBalloonsMaxPerPlayer;
        normalized.talkBalloonsMaxPerPlayer = clamp(migratedMaxBalloons, 1, 8);
        // This must run after chatChannelDefinitions is assigned above, because the selected
        // channel is checked against the normalized definitions.
        normalized.selectedChatChannel = ChatChannel.normalizeSelectedChannel(selectedChatChannel, normalized.chatChannelDefinitions);
        normalized.selectedChatChannelFilterActive = selectedChatChannelFilterActive;
        // The strict flag is kept only when the plain filter flag is also set.
        normalized.selectedChatChannelStrictFilterActive = selectedChatChannelFilterActive && selectedChatChannelStrictFilterActive;
        // The display and message templates each go through two exact-match migrations, for the
        // two earlier default wordings.
        String migratedDisplayTemplate = migrateDefault(valueOrDefault(displayTemplate, normalized.displayTemplate), OLD_DEFAULT_MESSAGE_TEMPLATE, normalized.displayTemplate, shouldMigrateDefaults);
        normalized.displayTemplate = migrateDefault(migratedDisplayTemplate, OLD_CLEAN_MESSAGE_TEMPLATE, normalized.displayTemplate, shouldMigrateDefaults);
        String migratedMessageTemplate = migrateDefault(valueOrDefault(messageTemplate, normalized.messageTemplate), OLD_DEFAULT_MESSAGE_TEMPLATE, normalized.messageTemplate, shouldMigrateDefaults);
        normalized.messageTemplate = migrateDefault(migratedMessageTemplate, OLD_CLEAN_MESSAGE_TEMPLATE, normalized.messageTemplate, shouldMigrateDefaults);
        normalized.randomWelcomeMessageTemplates = normalizeTemplateList(randomWelcomeMessageTemplates, normalized.randomWelcomeMessageTemplates);
        // When an old config had customised the single welcome message, the random list is
        // collapsed to that message. This keeps random mode from replacing the user's text with
        // the stock variants.
        if (shouldMigrateDefaults && !DEFAULT_MESSAGE_TEMPLATE.equals(normalized.messageTemplate)) {
            normalized.randomWelcomeMessageTemplates = new ArrayList<>(List.of(normalized.messageTemplate));
        }
        String migratedJoinDisplayTemplate = migrateDefault(valueOrDefault(joinDisplayTemplate, normalized.joinDisplayTemplate), OLD_DEFAULT_JOIN_DISPLAY_TEMPLATE, normalized.joinDisplayTemplate, shouldMigrateDefaults);
        normalized.joinDisplayTemplate = migrateDefault(migratedJoinDisplayTemplate, OLD_CLICK_JOIN_DISPLAY_TEMPLATE, normalized.joinDisplayTemplate, shouldMigrateDefaults);
        // A broader check than the exact-match migrations: any join display template that mentions
        // %greeting% together with "clique" or "bot" is reset. Example: a user's "Clique para
        // %greeting%" in a version-40 file reverts to the new default.
        if (shouldMigrateDefaults && isLegacyClickJoinDisplayTemplate(normalized.joinDisplayTemplate)) {
            normalized.joinDisplayTemplate = new WelcomeButtonConfig().joinDisplayTemplate;
        }
        // Only one old join default exists, so a single migrateDefault step is enough. The random
        // join list is then collapsed as with welcome messages.
        normalized.joinMessageTemplate = migrateDefault(valueOrDefault(joinMessageTemplate, normalized.joinMessageTemplate), OLD_DEFAULT_JOIN_MESSAGE_TEMPLATE, normalized.joinMessageTemplate, shouldMigrateDefaults);
        normalized.randomJoinMessageTemplates = normalizeTemplateList(randomJoinMessageTemplates, normalized.randomJoinMessageTemplates);
        if (shouldMigrateDefaults && !DEFAULT_JOIN_MESSAGE_TEMPLATE.equals(normalized.joinMessageTemplate)) {
            normalized.randomJoinMessageTemplates = new ArrayList<>(List.of(normalized.joinMessageTemplate));
        }
        // A blank description is kept, since only null falls back. The old default description is
        // migrated to the empty string.
        normalized.displayDescription = migrateDefault(displayDescription == null ? normalized.displayDescription : displayDescription, OLD_DEFAULT_DISPLAY_DESCRIPTION, normalized.displayDescription, shouldMigrateDefaults);
        normalized.buttonTextSuggest = migrateDefault(valueOrDefault(buttonTextSuggest, normalized.buttonTextSuggest), OLD_DEFAULT_BUTTON_TEXT, normalized.buttonTextSuggest, shouldMigrateDefaults);
        normalized.buttonTextSend = migrateDefault(valueOrDefault(buttonTextSend, normalized.buttonTextSend), OLD_DEFAULT_BUTTON_TEXT, normalized.buttonTextSend, shouldMigrateDefaults);
        normalized.joinButtonTextSuggest = valueOrDefault(joinButtonTextSuggest, normalized.joinButtonTextSuggest);
        normalized.joinButtonTextSend = valueOrDefault(joinButtonTextSend, normalized.joinButtonTextSend);
        normalized.buttonHoverSuggest = valueOrDefault(buttonHoverSuggest, normalized.buttonHoverSuggest);
        normalized.buttonHoverSend = valueOrDefault(buttonHoverSend, normalized.buttonHoverSend);
        normalized.joinButtonHoverSuggest = valueOrDefault(joinButtonHoverSuggest, normalized.joinButtonHoverSuggest);
        normalized.joinButtonHoverSend = valueOrDefault(joinButtonHoverSend, normalized.joinButtonHoverSend);
        normalized.logDetections = logDetections;
        normalized.morningGreeting = valueOrDefault(morningGreeting, normalized.morningGreeting);
        normalized.afternoonGreeting = valueOrDefault(afternoonGreeting, normalized.afternoonGreeting);
        normalized.nightGreeting = valueOrDefault(nightGreeting, normalized.nightGreeting);
        normalized.morningStartHour = clamp(morningStartHour, 0, 23);
        normalized.afternoonStartHour = clamp(afternoonStartHour, 0, 23);
        normalized.nightStartHour = clamp(nightStartHour, 0, 23);
        // Hours are checked after clamping. Example: morning 5, afternoon 20 and night 19 fails
        // the second comparison, so all three revert.
        if (normalized.morningStartHour >= normalized.afternoonStartHour || normalized.afternoonStartHour >= normalized.nightStartHour) {
            normalized.morningStartHour = 5;
            normalized.afternoonStartHour = 12;
            normalized.nightStartHour = 19;
        }
        // Like the balloon counts, only the exact old defaults move: 512 becomes 2048 here and
        // 1500 becomes 3000 just below. Values the user chose are kept and clamped.
        int migratedScanLength = shouldMigrateDefaults && maxMessageScanLength == 512 ? normalized.maxMessageScanLength : maxMessageScanLength;
        normalized.maxMessageScanLength = clamp(migratedScanLength, 128, 4096);
        int migratedDuplicateWindow = shouldMigrateDefaults && duplicateWindowMillis == 1500 ? normalized.duplicateWindowMillis : duplicateWindowMillis;
        normalized.duplicateWindowMillis = clamp(migratedDuplicateWindow, 250, 10000);
        normalized.actionMode = actionMode == null ? normalized.actionMode : actionMode;
        normalized.replaceOriginalMessage = replaceOriginalMessage;
        normalized.ignoredPlayers = normalizePlayerList(ignoredPlayers);
        // Configs older than DEFAULTS_MIGRATION_VERSION are switched on here even if they stored
        // false.
        normalized.chatPlayerBlockButtonsEnabled = shouldMigrateDefaults || chatPlayerBlockButtonsEnabled;
        normalized.blockedChatPlayers = normalizePlayerList(blockedChatPlayers);
        normalized.autoSkinUpdateEnabled = autoSkinUpdateEnabled;
        normalized.autoSkinUpdateDelaySeconds = clamp(autoSkinUpdateDelaySeconds, 1, 30);
        normalized.updateCheckerEnabled = updateCheckerEnabled;
        String normalizedModrinthSlug = normalizeSlug(modrinthProjectSlug, normalized.modrinthProjectSlug);
        // The retired slug is replaced only below ZENUSUTILS_UPDATE_VERSION and only after
        // normalizeSlug, so spelling variants that normalize to it are caught too.
        normalized.modrinthProjectSlug = shouldMigrateZenusUtilsUpdate && OLD_MODRINTH_PROJECT_SLUG.equals(normalizedModrinthSlug)
                ? normalized.modrinthProjectSlug
                : normalizedModrinthSlug;
        normalized.updateCheckerCompatibleOnly = updateCheckerCompatibleOnly;
        normalized.updateCheckerAllowBeta = updateCheckerAllowBeta;
        normalized.updateCheckerAllowAlpha = updateCheckerAllowAlpha;
        normalized.updateCheckerOnGameStart = updateCheckerOnGameStart;
        normalized.updateCheckerOnServerJoin = updateCheckerOnServerJoin;
        normalized.updateCheckerRememberIgnoredVersions = updateCheckerRememberIgnoredVersions;
        normalized.updateCheckerOpenModrinthOnClick = updateCheckerOpenModrinthOnClick;
        normalized.updateCheckIntervalHours = clamp(updateCheckIntervalHours, 1, 168);
        // Negative timestamps are raised to 0, and larger values are kept as stored.
        normalized.lastUpdateCheckMillis = Math.max(0L, lastUpdateCheckMillis);
        // Both version strings are trimmed, and null becomes an empty string.
        normalized.lastNotifiedVersion = lastNotifiedVersion == null ? "" : lastNotifiedVersion.trim();
        normalized.ignoredUpdateVersion = ignoredUpdateVersion == null ? "" : ignoredUpdateVersion.trim();
        normalized.firstJoinTutorialEnabled = firstJoinTutorialEnabled;
        normalized.firstJoinTutorialShown = firstJoinTutorialShown;
        normalized.mcmmoGgEnabled = mcmmoGgEnabled;
        normalized.mcmmoGgButtonEnabled = mcmmoGgButtonEnabled;
        // The inner step maps the power-only pattern to the current default below
        // MCMMO_SKILL_MILESTONE_VERSION, and the outer step does the same for the oldest pattern.
        // repairPortugueseText then runs on whatever remains, including custom regexes.
        normalized.mcmmoGgRegex = repairPortugueseText(migrateDefault(
                migrateDefault(valueOrDefault(mcmmoGgRegex, normalized.mcmmoGgRegex), POWER_ONLY_MCMMO_GG_REGEX, normalized.mcmmoGgRegex, shouldMigrateMcmmoSkillMilestones),
                OLD_DEFAULT_MCMMO_GG_REGEX,
                normalized.mcmmoGgRegex,
                shouldMigrateDefaults || shouldMigrateMcmmoSkillMilestones));
        normalized.mcmmoGgPlayerGroup = mcmmoGgPlayerGroup > 0 ? mcmmoGgPlayerGroup : normalized.mcmmoGgPlayerGroup;
        normalized.mcmmoGgLevelGroup = mcmmoGgLevelGroup > 0 ? mcmmoGgLevelGroup : normalized.mcmmoGgLevelGroup;
        normalized.mcmmoGgMinimumLevel = clamp(mcmmoGgMinimumLevel, 0, 100000);
        normalized.mcmmoGgDisplayTemplate = repairPortugueseText(valueOrDefault(mcmmoGgDisplayTemplate, normalized.mcmmoGgDisplayTemplate));
        // The two legacy single-message fields serve as the fallback list. Because valueOrDefault
        // keeps both entries non-blank, normalizeTemplateList never returns an empty list here,
        // and get(0) below always has an element.
        List<String> legacyMcmmoMessages = new ArrayList<>(List.of(
                valueOrDefault(mcmmoGgMessage, normalized.mcmmoGgMessage),
                valueOrDefault(mcmmoGgsMessage, normalized.mcmmoGgsMessage)));
        normalized.mcmmoGgMessages = normalizeTemplateList(mcmmoGgMessages, legacyMcmmoMessages);
        // Example: a stored list of ["gg"] gives mcmmoGgMessage "gg" and mcmmoGgsMessage "ggs",
        // since the second field falls back to the literal when the list has one entry.
        normalized.mcmmoGgMessage = normalized.mcmmoGgMessages.get(0);
        normalized.mcmmoGgsMessage = normalized.mcmmoGgMessages.size() > 1 ? normalized.mcmmoGgMessages.get(1) : "ggs";
        normalized.serverPurchaseGgEnabled = serverPurchaseGgEnabled;
        normalized.serverPurchaseGgButtonEnabled = serverPurchaseGgButtonEnabled;
        normalized.serverPurchaseGgRegex = repairPortugueseText(valueOrDefault(serverPurchaseGgRegex, normalized.serverPurchaseGgRegex));
        normalized.serverPurchaseGgPlayerGroup = serverPurchaseGgPlayerGroup > 0 ? serverPurchaseGgPlayerGroup : normalized.serverPurchaseGgPlayerGroup;
        normalized.serverPurchaseGgPurchaseGroup = serverPurchaseGgPurchaseGroup > 0 ? serverPurchaseGgPurchaseGroup : normalized.serverPurchaseGgPurchaseGroup;
        normalized.serverPurchaseGgDisplayTemplate = repairPortugueseText(valueOrDefault(serverPurchaseGgDisplayTemplate, normalized.serverPurchaseGgDisplayTemplate));
        normalized.tellIsolationEnabled = tellIsolationEnabled;
        normalized.tellNotificationsEnabled = tellNotificationsEnabled;
        normalized.tellSoundEnabled = tellSoundEnabled;
        normalized.tellHideInStreamerMode = tellHideInStreamerMode;
        normalized.tellAfkWarningsEnabled = tellAfkWarningsEnabled;
        normalized.tellRememberLastReplyPlayer = tellRememberLastReplyPlayer;
        normalized.tellBlockIgnoredPlayers = tellBlockIgnoredPlayers;
        normalized.tellShowAfkTellSummaryOnReturn = tellShowAfkTellSummaryOnReturn;
        normalized.afkSystemEnabled = afkSystemEnabled;
        normalized.afkAutoDetectionEnabled = afkAutoDetectionEnabled;
        normalized.afkAutoMinutes = clamp(afkAutoMinutes, 1, 120);
        normalized.afkShowAwayMessage = afkShowAwayMessage;
        normalized.afkShowReturnMessage = afkShowReturnMessage;
        normalized.afkShowReason = afkShowReason;
        normalized.afkShowTabTag = afkShowTabTag;
        normalized.afkRemoveOnActivity = afkRemoveOnActivity;
        normalized.afkRemoveOnMessage = afkRemoveOnMessage;
        normalized.afkForwardCommandToServer = afkForwardCommandToServer;
        // Below AUTO_RETURN_INSTANT_JOIN_VERSION, both auto-return switches are forced on whatever
        // was stored. After that, the stored values are kept.
        normalized.autoReturnSurvivalEnabled = shouldMigrateAutoReturnInstantJoin || autoReturnSurvivalEnabled;
        normalized.autoReturnCommand = normalizeSlashCommand(autoReturnCommand, normalized.autoReturnCommand);
        normalized.autoReturnInstantOnJoin = shouldMigrateAutoReturnInstantJoin || autoReturnInstantOnJoin;
        normalized.autoReturnDelaySeconds = clamp(autoReturnDelaySeconds, 1, 300);
        normalized.autoReturnCooldownSeconds = clamp(autoReturnCooldownSeconds, 10, 600);
        normalized.autoReturnMaxAttempts = clamp(autoReturnMaxAttempts, 1, 30);
        normalized.autoReturnOnlyIfPreviouslyInSurvival = autoReturnOnlyIfPreviouslyInSurvival;
        normalized.autoReturnDetectHubByCoords = autoReturnDetectHubByCoords;
        normalized.autoReturnDetectHubByHotbar = autoReturnDetectHubByHotbar;
        normalized.autoReturnDetectHubByServerText = autoReturnDetectHubByServerText;
        normalized.autoReturnShowMessages = autoReturnShowMessages;
        normalized.autoReturnPauseDuringRestart = autoReturnPauseDuringRestart;
        normalized.autoReturnPostRestartDelaySeconds = clamp(autoReturnPostRestartDelaySeconds, 10, 600);
        normalized.autoReturnProgressiveBackoff = autoReturnProgressiveBackoff;
        normalized.autoReturnDetectRestartChat = autoReturnDetectRestartChat;
        // Below MENU_CLEANUP_VERSION, the stored value is dropped for the default of false.
        normalized.autoReturnShowRestartWarnings = shouldMigrateMenuCleanupDefaults ? normalized.autoReturnShowRestartWarnings : autoReturnShowRestartWarnings;
        normalized.autoReturnDetectKickRestart = autoReturnDetectKickRestart;
        normalized.autoReturnDetectSurvivalDown = autoReturnDetectSurvivalDown;
        normalized.autoReturnFailureCooldownSeconds = clamp(autoReturnFailureCooldownSeconds, 10, 600);
        normalized.autoReturnMaxAttemptsAfterRestart = clamp(autoReturnMaxAttemptsAfterRestart, 1, 30);
        normalized.autoReturnShowSurvivalDownWarnings = autoReturnShowSurvivalDownWarnings;
        normalized.autoReturnShowSurvivalEnteredMessage = autoReturnShowSurvivalEnteredMessage;
        normalized.autoRejoinEnabled = autoRejoinEnabled;
        normalized.autoRejoinDelaySeconds = clamp(autoRejoinDelaySeconds, 5, 300);
        normalized.autoRejoinCooldownSeconds = clamp(autoRejoinCooldownSeconds, 10, 600);
        normalized.autoRejoinMaxAttempts = clamp(autoRejoinMaxAttempts, 0, 100);
        return normalized;
    }

    private static String normalizeHttpBaseUrl(String value, String fallback) {
        String normalized = valueOrDefault(value, fallback).trim();
        if (normalized.length() > 256 || (!normalized.startsWith("http://") && !normalized.startsWith("https://"))) {
            normalized = fallback;
        }
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized.isBlank() ? fallback : normalized;
    }

    /**
     * Matches by canonical name, so ".Steve", " steve " and "STEVE" are all the same player. A
     * blank or null name is never reported as ignored.
     */
    public boolean isIgnoredPlayer(String playerName) {
        String target = canonicalPlayerName(playerName);
        if (target.isBlank()) {
            return false;
        }
        for (String ignoredPlayer : ignoredPlayers) {
            if (target.equals(canonicalPlayerName(ignoredPlayer))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the trimmed spelling as given, not the canonical form. Returns false for blank names
     * and for names already present under any spelling.
     */
    public boolean addIgnoredPlayer(String playerName) {
        String cleanName = valueOrDefault(playerName, "").trim();
        if (cleanName.isBlank() || isIgnoredPlayer(cleanName)) {
            return false;
        }

        // Copies into a new ArrayList first, because the current list may be null or an
        // unmodifiable list.
        ignoredPlayers = new ArrayList<>(ignoredPlayers == null ? List.of() : ignoredPlayers);
        ignoredPlayers.add(cleanName);
        ignoredPlayers = normalizePlayerList(ignoredPlayers);
        return true;
    }

    /**
     * Removes every entry whose canonical name matches, so duplicates under different spellings
     * all go. Returns true if at least one entry was removed.
     */
    public boolean removeIgnoredPlayer(String playerName) {
        String target = canonicalPlayerName(playerName);
        if (target.isBlank() || ignoredPlayers == null || ignoredPlayers.isEmpty()) {
            return false;
        }

        List<String> updatedPlayers = new ArrayList<>();
        boolean removed = false;
        for (String ignoredPlayer : ignoredPlayers) {
            if (target.equals(canonicalPlayerName(ignoredPlayer))) {
                removed = true;
                continue;
            }
            updatedPlayers.add(ignoredPlayer);
        }

        ignoredPlayers = normalizePlayerList(updatedPlayers);
        return removed;
    }

    /**
     * Same canonical comparison as isIgnoredPlayer, applied to the chat block list.
     */
    public boolean isBlockedChatPlayer(String playerName) {
        String target = canonicalPlayerName(playerName);
        if (target.isBlank()) {
            return false;
        }
        for (String blockedPlayer : blockedChatPlayers) {
            if (target.equals(canonicalPlayerName(blockedPlayer))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors addIgnoredPlayer for the block list: stores the trimmed spelling, refuses blanks and
     * duplicates, then re-normalizes.
     */
    public boolean addBlockedChatPlayer(String playerName) {
        String cleanName = valueOrDefault(playerName, "").trim();
        if (cleanName.isBlank() || isBlockedChatPlayer(cleanName)) {
            return false;
        }

        blockedChatPlayers = new ArrayList<>(blockedChatPlayers == null ? List.of() : blockedChatPlayers);
        blockedChatPlayers.add(cleanName);
        blockedChatPlayers = normalizePlayerList(blockedChatPlayers);
        return true;
    }

    /**
     * Mirrors removeIgnoredPlayer: every entry under any matching spelling is dropped, and the
     * rest keep their order.
     */
    public boolean removeBlockedChatPlayer(String playerName) {
        String target = canonicalPlayerName(playerName);
        if (target.isBlank() || blockedChatPlayers == null || blockedChatPlayers.isEmpty()) {
            return false;
        }

        List<String> updatedPlayers = new ArrayList<>();
        boolean removed = false;
        for (String blockedPlayer : blockedChatPlayers) {
            if (target.equals(canonicalPlayerName(blockedPlayer))) {
                removed = true;
                continue;
            }
            updatedPlayers.add(blockedPlayer);
        }

        blockedChatPlayers = normalizePlayerList(updatedPlayers);
        return removed;
    }

    /**
     * Example: clamp(9800, 0, 10000) stays 9800, clamp(-3, 0, 10000) gives 0, and clamp(20000, 60,
     * 180) gives 180.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Blank counts as missing, so a whitespace-only string in the file reverts to the default.
     */
    private static String valueOrDefault(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    /**
     * Walks TalkBalloonStyle.values() instead of the stored keys, so keys that match no style's
     * apiId are dropped.
     */
    private static Map<String, Integer> normalizeTalkBalloonStyleScales(Map<String, Integer> values) {
        Map<String, Integer> normalizedValues = new LinkedHashMap<>();
        if (values == null || values.isEmpty()) {
            return normalizedValues;
        }

        for (TalkBalloonStyle style : TalkBalloonStyle.values()) {
            Integer configuredValue = values.get(style.apiId());
            if (configuredValue == null) {
                continue;
            }
            int normalizedScale = clamp(configuredValue, 50, 150);
            // Values equal to the style default are omitted, so a stored default reads back the
            // same through talkBalloonStyleScalePercent while the map stays small.
            if (normalizedScale != style.defaultScalePercent()) {
                normalizedValues.put(style.apiId(), normalizedScale);
            }
        }

        return normalizedValues;
    }

    /**
     * A null list uses the fallback, but an empty list stays empty. Output order follows first
     * appearance, and repeated assignments collapse into one.
     */
    private static List<String> normalizeBadgeRoleAssignments(List<String> values, List<String> fallback) {
        List<String> source = values == null ? fallback : values;
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String value : source) {
            if (value == null || value.isBlank()) {
                continue;
            }
            // The -1 limit keeps trailing empty fields. Anything after the second field is
            // ignored, and entries with fewer than two fields are skipped.
            String[] parts = value.split("\\|", -1);
            if (parts.length < 2) {
                continue;
            }
            try {
                // UUID.fromString rejects malformed ids with IllegalArgumentException, and
                // toString rewrites the id in canonical lowercase form. An
                // IllegalArgumentException from the role lookup likewise drops just that entry.
                String uuid = UUID.fromString(parts[0].trim()).toString();
                String role = BadgeRole.fromName(parts[1]).name();
                normalized.add(uuid + "|" + role);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new ArrayList<>(normalized);
    }

    // Repairs UTF-8 text that was previously read as Latin-1.
    private static String repairPortugueseText(String value) {
        // Null becomes an empty string. The callers already pass values through valueOrDefault, so
        // in practice the input is non-null.
        if (value == null) {
            return "";
        }
        // Each call is a literal substring swap, and text without these sequences comes back
        // unchanged. Running it again on repaired text therefore changes nothing.
        return value
                .replace("n\u00c3\u00advel", "nível")
                .replace("bot\u00c3\u00a3o", "botão")
                .replace("posi\u00c3\u00a7\u00c3\u00a3o", "posição")
                .replace("notifica\u00c3\u00a7\u00c3\u00b5es", "notificações");
    }

    /**
     * Replaces a value only on an exact, case-sensitive match with the old default while the flag
     * is set. Example: with the flag on, "Bem-vindo de volta, %player%!" becomes "%greeting%,
     * %player%!", while the same text with an added space is kept.
     */
    private static String migrateDefault(String value, String oldDefault, String newDefault, boolean shouldMigrateDefaults) {
        return shouldMigrateDefaults && oldDefault.equals(value) ? newDefault : value;
    }

    /**
     * Trims entries and drops blank ones, but does not deduplicate. A null or empty input uses the
     * fallback, and if nothing survives, a fresh copy of the fallback is returned, so callers
     * always get a new mutable list.
     */
    private static List<String> normalizeTemplateList(List<String> values, List<String> fallback) {
        List<String> normalizedValues = new ArrayList<>();
        List<String> source = values == null || values.isEmpty() ? fallback : values;
        for (String value : source) {
            if (value == null || value.trim().isBlank()) {
                continue;
            }
            normalizedValues.add(value.trim());
        }

        // Returning a copy keeps shared default lists, such as DEFAULT_ALLOWED_SERVER_TERMS, from
        // being handed out for mutation.
        return normalizedValues.isEmpty() ? new ArrayList<>(fallback) : normalizedValues;
    }

    /**
     * Appends each missing value whose lowercase form is not yet present. Example: a stored
     * ["MCSERVER.example"] keeps that entry and gains only the two defaults it lacks. Duplicates
     * already in the stored list are left as they are.
     */
    private static List<String> mergeMissingValues(List<String> values, List<String> missingValues) {
        List<String> mergedValues = normalizeTemplateList(values, missingValues);
        Set<String> seenValues = new LinkedHashSet<>();
        for (String value : mergedValues) {
            seenValues.add(value.toLowerCase(Locale.ROOT));
        }

        for (String value : missingValues) {
            if (value == null || value.trim().isBlank()) {
                continue;
            }
            String cleanValue = value.trim();
            if (seenValues.add(cleanValue.toLowerCase(Locale.ROOT))) {
                mergedValues.add(cleanValue);
            }
        }

        return mergedValues;
    }

    /**
     * Deduplicates by canonical name and keeps the first spelling seen. Example: [".Bob", "bob", "
     * "] becomes [".Bob"]. An entry that is only "." has an empty canonical name and is dropped.
     */
    private static List<String> normalizePlayerList(List<String> values) {
        if (values == null || values.isEmpty()) {
            return new ArrayList<>();
        }

        Set<String> seenPlayers = new LinkedHashSet<>();
        List<String> normalizedValues = new ArrayList<>();
        for (String value : values) {
            if (value == null || value.trim().isBlank()) {
                continue;
            }

            String cleanValue = value.trim();
            String key = canonicalPlayerName(cleanValue);
            if (!key.isBlank() && seenPlayers.add(key)) {
                normalizedValues.add(cleanValue);
            }
        }

        return normalizedValues;
    }

    /**
     * Normalizing first lets formatting variants of the old list still be recognised as untouched
     * defaults.
     */
    private static boolean isOldDefaultChatChannels(List<String> definitions) {
        return ChatChannel.normalizeDefinitions(definitions).equals(OLD_DEFAULT_CHAT_CHANNEL_DEFINITIONS);
    }

    private static boolean isOldDefaultChatChannelFilters(List<String> definitions) {
        return ChatChannel.normalizeFilterDefinitions(definitions).equals(OLD_DEFAULT_CHAT_CHANNEL_FILTER_DEFINITIONS);
    }

    /**
     * Lowercases with Locale.ROOT so the substring checks do not depend on the user's locale.
     */
    private static boolean isLegacyClickJoinDisplayTemplate(String value) {
        String cleanValue = value == null ? "" : value.toLowerCase(Locale.ROOT);
        return cleanValue.contains("%greeting%") && (cleanValue.contains("clique") || cleanValue.contains("bot"));
    }

    /**
     * Example: " //g hello" becomes "/g hello" after trimming, then "g hello" once the slashes are
     * stripped, and is cut at the first whitespace to "g". Characters outside letters, digits,
     * '_', ':' and '-' are then removed, so "/!!" ends up blank and falls back.
     */
    private static String normalizeGlobalChatCommand(String value, String fallback) {
        String cleanValue = value == null ? "" : value.trim();
        while (cleanValue.startsWith("/")) {
            cleanValue = cleanValue.substring(1).trim();
        }

        int whitespaceIndex = firstWhitespaceIndex(cleanValue);
        if (whitespaceIndex >= 0) {
            cleanValue = cleanValue.substring(0, whitespaceIndex);
        }

        cleanValue = cleanValue.replaceAll("[^A-Za-z0-9_:-]", "");
        return cleanValue.isBlank() ? fallback : cleanValue;
    }

    /**
     * Example: "server   survival\n" becomes "/server   survival\n", and collapsing breaks and
     * whitespace gives "/server survival". Results longer than 96 characters are rejected in
     * favour of the fallback.
     */
    private static String normalizeSlashCommand(String value, String fallback) {
        String cleanValue = value == null ? "" : value.trim();
        if (cleanValue.isBlank()) {
            return fallback;
        }
        if (!cleanValue.startsWith("/")) {
            cleanValue = "/" + cleanValue;
        }
        cleanValue = cleanValue.replaceAll("[\\r\\n]", " ").replaceAll("\\s+", " ").trim();
        return cleanValue.length() > 96 ? fallback : cleanValue;
    }

    /**
     * Example: " My Slug!! " is lowercased and trimmed to "my slug!!", each disallowed character
     * becomes '-', runs of dashes collapse, and leading and trailing dashes are cut, giving
     * "my-slug".
     */
    private static String normalizeSlug(String value, String fallback) {
        String cleanValue = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        cleanValue = cleanValue.replaceAll("[^a-z0-9._-]", "-");
        cleanValue = cleanValue.replaceAll("-+", "-");
        while (cleanValue.startsWith("-")) {
            cleanValue = cleanValue.substring(1);
        }
        while (cleanValue.endsWith("-")) {
            cleanValue = cleanValue.substring(0, cleanValue.length() - 1);
        }
        return cleanValue.isBlank() ? fallback : cleanValue;
    }

    /**
     * Spaces and hyphens become underscores before matching, so "left ctrl" and "Left-Ctrl" both
     * reach LEFT_CONTROL. "NONE" is stored as "UNKNOWN", and any other name falls back.
     */
    private static String normalizeFilterKey(String value, String fallback) {
        String cleanValue = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        cleanValue = cleanValue.replace(" ", "_").replace("-", "_");
        return switch (cleanValue) {
            case "LEFT_CONTROL", "LEFT_CTRL", "LCONTROL" -> "LEFT_CONTROL";
            case "RIGHT_CONTROL", "RIGHT_CTRL", "RCONTROL" -> "RIGHT_CONTROL";
            case "LEFT_SHIFT", "LSHIFT" -> "LEFT_SHIFT";
            case "RIGHT_SHIFT", "RSHIFT" -> "RIGHT_SHIFT";
            case "LEFT_ALT", "LALT", "LEFT_MENU" -> "LEFT_ALT";
            case "RIGHT_ALT", "RALT", "RIGHT_MENU" -> "RIGHT_ALT";
            case "NONE", "UNKNOWN" -> "UNKNOWN";
            default -> fallback;
        };
    }

    /**
     * Uses Character.isWhitespace, so tabs and other whitespace end the command word as well as
     * spaces.
     */
    private static int firstWhitespaceIndex(String value) {
        for (int index = 0; index < value.length(); index++) {
            if (Character.isWhitespace(value.charAt(index))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Only one leading dot is stripped, matching the optional single dot in the name regexes.
     * Lowercasing uses Locale.ROOT, so comparisons are the same in every locale.
     */
    static String canonicalPlayerName(String playerName) {
        if (playerName == null) {
            return "";
        }

        String cleanName = playerName.trim();
        if (cleanName.startsWith(".")) {
            cleanName = cleanName.substring(1);
        }
        return cleanName.toLowerCase(Locale.ROOT);
    }

    /**
     * Creates the file if missing and truncates existing content, so the direct write replaces the
     * old config completely.
     */
    private static OpenOption[] directWriteOptions() {
        return new OpenOption[]{
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE
        };
    }

    /**
     * actionMode defaults to SUGGEST_CHAT, and a null stored value falls back to it.
     */
    public enum ActionMode {
        SUGGEST_CHAT,
        SEND_CHAT
    }

    public enum ButtonClickMode {
        RUN_COMMAND,
        SUGGEST_COMMAND
    }

    public enum HudPosition {
        NEAR_HOTBAR,
        RIGHT
    }

    public enum ChatCompatibilityMode {
        AUTO,
        VANILLA,
        CUSTOM_CLIENT
    }

    /**
     * chestShopFilterMode defaults to SHOW, and a null stored value falls back to it.
     */
    public enum ChestShopFilterMode {
        SHOW,
        HIDE,
        IMPORTANT_ONLY
    }

    /**
     * Only AFTER_NAME survives a load, because normalized overwrites badgesPosition with it.
     */
    public enum BadgePosition {
        BEFORE_NAME,
        AFTER_NAME
    }
}
