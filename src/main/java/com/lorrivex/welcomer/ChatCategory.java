/*
 * Describes chat message categories and converts them to and from pipe-separated definition
 * strings. parseDefinition fills missing fields with defaults, canonicalizes the id and clamps the
 * history size, and toDefinition writes the same field order back out, so a parsed line
 * round-trips to its canonical form. normalizeDefinitions and find both fall back to the built-in
 * DEFAULT_DEFINITIONS: the first fills gaps in a stored list, and the second resolves an id the
 * configuration lacks. Nothing is cached, so every call reparses its strings.
 */
package com.lorrivex.welcomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public record ChatCategory(String id,
                           String label,
                           boolean enabled,
                           boolean alwaysShow,
                           boolean sound,
                           boolean showUnreadCounter,
                           boolean saveHistory,
                           int maxHistory,
                           boolean serverOnlyVisible) {
    /**
     * Canonical ids. canonicalId maps several aliases onto these, and ALL and SERVER_ONLY have no
     * entry in DEFAULT_DEFINITIONS.
     */
    public static final String GLOBAL = "global";
    public static final String DISCORD_GLOBAL = "discord_global";
    public static final String LOCAL = "local";
    public static final String CLAN = "clan";
    public static final String PRIVATE = "private";
    public static final String SERVER = "server";
    public static final String SYSTEM = "system";
    public static final String EVENT = "event";
    public static final String BLOODMOON = "bloodmoon";
    public static final String REWARDS = "rewards";
    public static final String RESTART = "restart";
    public static final String MCMMO = "mcmmo";
    public static final String AUCTION = "auction";
    public static final String PW = "pw";
    public static final String CLAIMS = "claims";
    public static final String SHOP = "shop";
    public static final String STORAGE = "storage";
    public static final String TREASURES = "treasures";
    public static final String PVP = "pvp";
    public static final String PINHATA = "pinhata";
    public static final String CHAT_GAMES = "chatgames";
    public static final String CAIXAS = "caixas";
    public static final String CLANS_SYSTEM = "clans";
    public static final String ANNOUNCEMENTS = "announcements";
    public static final String TELEPORT = "teleport";
    public static final String WELCOME = "welcome";
    public static final String JOINS = "joins";
    public static final String UNKNOWN = "unknown";
    public static final String ALL = "all";
    public static final String SERVER_ONLY = "server_only";

    /**
     * Used as the history size for several defaults and for the UNKNOWN category that find builds.
     * It is also the parse fallback when the eighth field is missing or not a number.
     */
    private static final int DEFAULT_MAX_HISTORY = 200;
    /**
     * Each entry is built by def in toDefinition's field order: id, label, enabled, alwaysShow,
     * sound, showUnreadCounter, saveHistory, maxHistory, serverOnlyVisible. Every entry whose
     * serverOnlyVisible is true also has alwaysShow true.
     */
    private static final List<String> DEFAULT_DEFINITIONS = List.of(
            def(GLOBAL, "Global", true, false, false, true, true, DEFAULT_MAX_HISTORY, false),
            def(DISCORD_GLOBAL, "Discord", true, false, false, true, true, DEFAULT_MAX_HISTORY, false),
            def(LOCAL, "Local", true, false, false, true, true, DEFAULT_MAX_HISTORY, false),
            def(CLAN, "Clan", true, false, false, true, true, DEFAULT_MAX_HISTORY, false),
            def(PRIVATE, "Private", true, false, false, true, true, DEFAULT_MAX_HISTORY, false),
            def(SERVER, "Server", true, true, false, false, true, DEFAULT_MAX_HISTORY, true),
            def(SYSTEM, "System", true, true, false, false, true, DEFAULT_MAX_HISTORY, true),
            def(EVENT, "Eventos", true, true, true, false, true, 100, true),
            def(BLOODMOON, "BloodMoon", true, true, true, false, true, 100, true),
            def(REWARDS, "Recompensas", true, true, true, false, true, 100, true),
            def(RESTART, "Restart", true, true, true, false, true, 50, true),
            def(MCMMO, "mcMMO", true, false, false, false, true, 100, false),
            def(AUCTION, "Leilao", true, false, false, false, true, 100, false),
            def(PW, "PWs", true, false, false, false, true, 100, false),
            def(CLAIMS, "Terrenos", true, false, false, false, true, 100, false),
            def(SHOP, "Lojas", true, false, false, false, true, 100, false),
            def(STORAGE, "Storage", true, false, false, false, true, 100, false),
            def(TREASURES, "Tesouros", true, true, true, false, true, 100, true),
            def(PVP, "PvP", true, true, true, false, true, 100, true),
            def(PINHATA, "Pinhata", true, true, true, false, true, 100, true),
            def(CHAT_GAMES, "Chat Games", true, true, true, false, true, 100, true),
            def(CAIXAS, "Caixas", true, true, true, false, true, 100, true),
            def(CLANS_SYSTEM, "Clans Sistema", true, false, false, false, true, 100, false),
            def(ANNOUNCEMENTS, "Anuncios", true, true, true, false, true, 100, true),
            def(TELEPORT, "Teleport", true, false, false, false, true, 100, false),
            def(WELCOME, "Welcome", true, false, false, false, true, 100, false),
            def(JOINS, "Entradas", true, false, false, false, true, 100, false),
            def(UNKNOWN, "Unknown", true, true, false, false, true, DEFAULT_MAX_HISTORY, true)
    );

    /**
     * Returns the List.of list itself, which is immutable, so callers cannot add to it.
     */
    public static List<String> defaultDefinitions() {
        return DEFAULT_DEFINITIONS;
    }

    /**
     * Returns the parsed input re-serialized in canonical form, followed by each default whose id
     * the input lacks; null or empty input uses the defaults alone. Ids repeated within the input
     * are all kept, since only default ids are checked against presentIds. Example:
     * ["Land|Terrenos"] yields "claims|Terrenos|true|false|false|false|true|200|false", then every
     * other default category.
     */
    public static List<String> normalizeDefinitions(List<String> definitions) {
        List<String> source = definitions == null || definitions.isEmpty() ? DEFAULT_DEFINITIONS : definitions;
        List<ChatCategory> categories = parseDefinitions(source);
        List<String> normalizedDefinitions = new ArrayList<>();
        List<String> presentIds = new ArrayList<>();
        for (ChatCategory category : categories) {
            // Going through toDefinition rewrites the id, the trimmed fields and the clamped
            // history size, so stored strings come back in canonical form.
            normalizedDefinitions.add(category.toDefinition());
            presentIds.add(category.id());
        }

        // Defaults are appended in declaration order, after all of the input's own entries.
        for (ChatCategory category : parseDefinitions(DEFAULT_DEFINITIONS)) {
            if (!presentIds.contains(category.id())) {
                normalizedDefinitions.add(category.toDefinition());
            }
        }

        return normalizedDefinitions;
    }

    /**
     * Null and blank strings are skipped. Any other string yields a category, because
     * parseDefinition fills missing fields rather than rejecting the line. Null input gives an
     * empty, mutable list.
     */
    public static List<ChatCategory> parseDefinitions(List<String> definitions) {
        List<ChatCategory> categories = new ArrayList<>();
        if (definitions == null) {
            return categories;
        }

        for (String definition : definitions) {
            parseDefinition(definition).ifPresent(categories::add);
        }
        return categories;
    }

    /**
     * Resolves in three steps: the config's list (or the defaults when config is null), then the
     * built-in defaults, then a new UNKNOWN category. The first entry with the canonical id wins,
     * so a config entry overrides the default with the same id. Example: find(config, "Land")
     * looks for "claims".
     */
    public static ChatCategory find(WelcomeButtonConfig config, String categoryId) {
        String targetId = canonicalId(categoryId);
        List<ChatCategory> categories = parseDefinitions(config == null ? DEFAULT_DEFINITIONS : config.chatCategoryDefinitions);
        for (ChatCategory category : categories) {
            if (category.id().equals(targetId)) {
                return category;
            }
        }
        for (ChatCategory category : parseDefinitions(DEFAULT_DEFINITIONS)) {
            if (category.id().equals(targetId)) {
                return category;
            }
        }
        // Same field values as the UNKNOWN default, so find never returns null.
        return new ChatCategory(UNKNOWN, "Unknown", true, true, false, false, true, DEFAULT_MAX_HISTORY, true);
    }

    /**
     * Fields appear in the order parseDefinition reads them. Ids and labels produced by
     * parseDefinition contain no '|', so the result splits back into nine fields.
     */
    public String toDefinition() {
        return String.join("|",
                id,
                label,
                Boolean.toString(enabled),
                Boolean.toString(alwaysShow),
                Boolean.toString(sound),
                Boolean.toString(showUnreadCounter),
                Boolean.toString(saveHistory),
                Integer.toString(maxHistory),
                Boolean.toString(serverOnlyVisible)
        );
    }

    /**
     * Lowercases with Locale.ROOT, deletes every character outside a-z, 0-9, '_' and '-', then
     * maps aliases. Examples: " Chat Games " becomes "chatgames", "Land" becomes "claims", and
     * null or "!!" becomes "unknown". Unrecognised ids pass through unchanged.
     */
    public static String canonicalId(String value) {
        String cleanValue = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        cleanValue = cleanValue.replaceAll("[^a-z0-9_-]", "");
        return switch (cleanValue) {
            case "discord" -> DISCORD_GLOBAL;
            case "tell" -> PRIVATE;
            case "serveronly", "server_only" -> SERVER_ONLY;
            case "chat_games" -> CHAT_GAMES;
            case "advancedstorage", "advanced_storage" -> STORAGE;
            case "land" -> CLAIMS;
            case "announcement", "announcements", "announcementplayer", "announcement_player" -> ANNOUNCEMENTS;
            case "" -> UNKNOWN;
            default -> cleanValue;
        };
    }

    /**
     * Only null or blank input is rejected. split with limit -1 keeps trailing empty fields, so
     * "shop|" gives an empty label instead of falling back to the id.
     */
    private static Optional<ChatCategory> parseDefinition(String definition) {
        if (definition == null || definition.trim().isBlank()) {
            return Optional.empty();
        }

        String[] parts = definition.split("\\|", -1);
        // A missing field takes the fallback shown. An id field that is present but empty becomes
        // "unknown" through canonicalId.
        String id = canonicalId(part(parts, 0, UNKNOWN));
        // With only one field, the label defaults to the canonical id, so "Shop" gives both id and
        // label "shop".
        String label = sanitizeLabel(part(parts, 1, id));
        boolean enabled = parseBoolean(part(parts, 2, "true"));
        boolean alwaysShow = parseBoolean(part(parts, 3, "false"));
        boolean sound = parseBoolean(part(parts, 4, "false"));
        boolean showUnreadCounter = parseBoolean(part(parts, 5, "false"));
        boolean saveHistory = parseBoolean(part(parts, 6, "true"));
        // Clamped to 10..50000: "5" gives 10, "99999" gives 50000, and "abc" gives 200.
        int maxHistory = parseInt(part(parts, 7, Integer.toString(DEFAULT_MAX_HISTORY)), 10, 50_000);
        boolean serverOnlyVisible = parseBoolean(part(parts, 8, "false"));
        return Optional.of(new ChatCategory(id, label, enabled, alwaysShow, sound, showUnreadCounter,
                saveHistory, maxHistory, serverOnlyVisible));
    }

    private static String def(String id,
                              String label,
                              boolean enabled,
                              boolean alwaysShow,
                              boolean sound,
                              boolean unread,
                              boolean history,
                              int maxHistory,
                              boolean serverOnlyVisible) {
        return id + "|" + label + "|" + enabled + "|" + alwaysShow + "|" + sound + "|" + unread + "|" + history + "|" + maxHistory + "|" + serverOnlyVisible;
    }

    /**
     * Returns the trimmed field, or the fallback only when the index is past the end; an empty
     * field comes back as "".
     */
    private static String part(String[] parts, int index, String fallback) {
        return index >= 0 && index < parts.length ? parts[index].trim() : fallback;
    }

    /**
     * Only a case-insensitive "true" gives true, so values such as "yes" or "1" read as false,
     * even for fields whose default is true.
     */
    private static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value == null ? "" : value.trim());
    }

    /**
     * value is never null here, because part returns either a field or a non-null fallback. A
     * number outside int range, such as "99999999999", throws and yields 200 rather than 50000.
     */
    private static int parseInt(String value, int minimum, int maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(value.trim())));
        } catch (NumberFormatException exception) {
            return Math.max(minimum, Math.min(maximum, DEFAULT_MAX_HISTORY));
        }
    }

    /**
     * Removes '|' so the label cannot break toDefinition's field split, then cuts it to 24
     * characters.
     */
    private static String sanitizeLabel(String value) {
        String cleanValue = value == null ? "" : value.trim().replace("|", "");
        return cleanValue.length() > 24 ? cleanValue.substring(0, 24) : cleanValue;
    }
}
