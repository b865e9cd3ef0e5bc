/*
 * Models selectable chat channels, each stored as a "label|command|#RRGGBB|enabled" string,
 * alongside separate per-channel filter lists stored as "id|term|term...". A channel's id is not
 * stored; it is derived from its label through canonicalId, so renaming a label changes the id.
 * The normalize and withMissingDefault methods turn configured lists into canonical strings and
 * fall back to, or append, the built-in defaults. enabledChannels, normalizeSelectedChannel and
 * findSelected pick channels out of a WelcomeButtonConfig. Channels with id "all" or "server_only"
 * are parsed but kept out of every selectable or normalized channel list.
 */
package com.lorrivex.welcomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public record ChatChannel(String id, String label, String command, int color, boolean enabled) {
    /**
     * Used when a definition's color field is missing or is not valid hex.
     */
    static final int DEFAULT_COLOR = 0xF3E9D2;
    /**
     * Ids come from the labels: "Local" gives "local", "Global" gives "global", "Clan" gives
     * "clan", and "Tell" gives "tell".
     */
    private static final List<String> DEFAULT_DEFINITIONS = List.of(
            "Local|l|#F6C344|true",
            "Global|g|#FFFFFF|true",
            "Clan|clan chat|#4AA3FF|true",
            "Tell|r|#FF7AD9|true"
    );
    /**
     * The first field is a channel id and the rest are terms returned by filterTermsForChannel.
     * withMissingDefaultFilters appends these raw strings without normalizing them.
     */
    private static final List<String> DEFAULT_FILTER_DEFINITIONS = List.of(
            "local|[l]|[local]|local",
            "global|[g]|[global]",
            "clan|[LF-Clans]|[clan]|clan",
            "tell|[tell]|tell|[\u2709] Mensagem de|\u2709|sussur|whisper|mensagem privada|->|<-"
    );

    public static List<String> defaultDefinitions() {
        return DEFAULT_DEFINITIONS;
    }

    public static List<String> defaultFilterDefinitions() {
        return DEFAULT_FILTER_DEFINITIONS;
    }

    public static List<String> normalizeDefinitions(List<String> definitions) {
        List<ChatChannel> channels = parseDefinitions(definitions == null || definitions.isEmpty() ? DEFAULT_DEFINITIONS : definitions);
        if (channels.isEmpty()) {
            channels = parseDefinitions(DEFAULT_DEFINITIONS);
        }

        List<String> normalizedDefinitions = new ArrayList<>();
        for (ChatChannel channel : channels) {
            if (isSelectableChannel(channel)) {
                normalizedDefinitions.add(channel.toDefinition());
            }
        }

        return normalizedDefinitions;
    }

    /**
     * Unlike normalizeDefinitions, this adds each default channel whose id is absent, after the
     * selectable input channels. Example: ["Private|msg"] keeps "Private|msg|#F3E9D2|true" (id
     * "tell"), then appends Local, Global and Clan but not Tell.
     */
    public static List<String> withMissingDefaultChannels(List<String> definitions) {
        List<ChatChannel> channels = parseDefinitions(definitions == null || definitions.isEmpty() ? DEFAULT_DEFINITIONS : definitions);
        List<String> normalizedDefinitions = new ArrayList<>();
        List<String> presentIds = new ArrayList<>();
        for (ChatChannel channel : channels) {
            if (!isSelectableChannel(channel)) {
                continue;
            }
            normalizedDefinitions.add(channel.toDefinition());
            presentIds.add(channel.id());
        }

        for (ChatChannel defaultChannel : parseDefinitions(DEFAULT_DEFINITIONS)) {
            if (!presentIds.contains(defaultChannel.id())) {
                normalizedDefinitions.add(defaultChannel.toDefinition());
            }
        }

        return normalizedDefinitions;
    }

    /**
     * Each line is rebuilt by normalizeFilterDefinition, and invalid lines are dropped; if nothing
     * survives, a fresh copy of the defaults is returned. Both paths return a mutable ArrayList,
     * which withMissingDefaultFilters relies on when it appends.
     */
    public static List<String> normalizeFilterDefinitions(List<String> definitions) {
        List<String> source = definitions == null || definitions.isEmpty() ? DEFAULT_FILTER_DEFINITIONS : definitions;
        List<String> normalizedDefinitions = new ArrayList<>();
        for (String definition : source) {
            normalizeFilterDefinition(definition).ifPresent(normalizedDefinitions::add);
        }

        return normalizedDefinitions.isEmpty() ? new ArrayList<>(DEFAULT_FILTER_DEFINITIONS) : normalizedDefinitions;
    }

    /**
     * Ids are compared after canonicalId, so a configured "private|..." line counts as the "tell"
     * filter and suppresses the default tell line.
     */
    public static List<String> withMissingDefaultFilters(List<String> definitions) {
        List<String> normalizedDefinitions = normalizeFilterDefinitions(definitions);
        List<String> presentIds = new ArrayList<>();
        for (String definition : normalizedDefinitions) {
            String[] parts = definition.split("\\|", -1);
            if (parts.length > 0) {
                presentIds.add(canonicalId(parts[0]));
            }
        }

        for (String defaultDefinition : DEFAULT_FILTER_DEFINITIONS) {
            String[] parts = defaultDefinition.split("\\|", -1);
            String defaultId = parts.length > 0 ? canonicalId(parts[0]) : "";
            if (!presentIds.contains(defaultId)) {
                normalizedDefinitions.add(defaultDefinition);
            }
        }

        return normalizedDefinitions;
    }

    /**
     * Returns the terms of the first filter line whose id matches. A null or blank channelId
     * targets "global", because canonicalId maps "" to it. When no line matches, an immutable
     * empty list is returned.
     */
    public static List<String> filterTermsForChannel(WelcomeButtonConfig config, String channelId) {
        String targetId = canonicalId(channelId);
        for (String definition : normalizeFilterDefinitions(config.chatChannelFilterDefinitions)) {
            String[] parts = definition.split("\\|", -1);
            if (parts.length < 2 || !canonicalId(parts[0]).equals(targetId)) {
                continue;
            }

            List<String> terms = new ArrayList<>();
            for (int index = 1; index < parts.length; index++) {
                String term = parts[index].trim();
                if (!term.isBlank()) {
                    terms.add(term);
                }
            }
            return terms;
        }

        return List.of();
    }

    /**
     * Skips null, blank and empty-label lines, but does not apply the selectable-channel filter.
     */
    public static List<ChatChannel> parseDefinitions(List<String> definitions) {
        List<ChatChannel> channels = new ArrayList<>();
        if (definitions == null) {
            return channels;
        }

        for (String definition : definitions) {
            parseDefinition(definition).ifPresent(channels::add);
        }
        return channels;
    }

    /**
     * Reads config.chatChannelDefinitions directly, with no fallback to defaults, so an empty
     * configured list gives no channels.
     */
    public static List<ChatChannel> enabledChannels(WelcomeButtonConfig config) {
        List<ChatChannel> channels = parseDefinitions(config.chatChannelDefinitions);
        List<ChatChannel> enabledChannels = new ArrayList<>();
        for (ChatChannel channel : channels) {
            if (channel.enabled() && isSelectableChannel(channel)) {
                enabledChannels.add(channel);
            }
        }
        return enabledChannels;
    }

    /**
     * Chooses in three steps: the enabled selectable channel whose id matches the canonical
     * selection, else the first enabled selectable channel in list order, else "global". Example:
     * the selection "private" becomes "tell" and can match a Tell channel.
     */
    public static String normalizeSelectedChannel(String selectedChannel, List<String> definitions) {
        List<ChatChannel> channels = parseDefinitions(definitions);
        String selectedId = canonicalId(selectedChannel);
        for (ChatChannel channel : channels) {
            if (channel.enabled() && isSelectableChannel(channel) && channel.id().equals(selectedId)) {
                return channel.id();
            }
        }

        for (ChatChannel channel : channels) {
            if (channel.enabled() && isSelectableChannel(channel)) {
                return channel.id();
            }
        }

        return "global";
    }

    /**
     * Makes the same choice as normalizeSelectedChannel but returns the channel itself, and yields
     * empty instead of "global" when no channel is enabled.
     */
    public static Optional<ChatChannel> findSelected(WelcomeButtonConfig config) {
        String selectedId = canonicalId(config.selectedChatChannel);
        for (ChatChannel channel : enabledChannels(config)) {
            if (channel.id().equals(selectedId)) {
                return Optional.of(channel);
            }
        }

        List<ChatChannel> enabledChannels = enabledChannels(config);
        return enabledChannels.isEmpty() ? Optional.empty() : Optional.of(enabledChannels.get(0));
    }

    /**
     * Writes the four fields parseDefinition reads; the id is not written and is recomputed from
     * the label on parse. The color is masked to 24 bits and printed as six uppercase hex digits,
     * so 0x4aa3ff becomes "#4AA3FF".
     */
    public String toDefinition() {
        return label + "|" + command + "|#" + String.format(
                Locale.ROOT,
                "%06X",
                color & 0xFFFFFF
        ) + "|" + enabled;
    }

    /**
     * Gives "/l " for command "l" and "/clan chat " for "clan chat"; a blank command gives "", so
     * nothing is prefixed.
     */
    public String commandPrefix() {
        return command.isBlank() ? "" : "/" + command + " ";
    }

    /**
     * Does the same cleanup as ChatCategory.canonicalId with its own alias table: empty maps to
     * "global" rather than "unknown", "private" maps to "tell", and "server" or "servidor" map to
     * "server_only".
     */
    public static String canonicalId(String value) {
        String cleanValue = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        cleanValue = cleanValue.replaceAll("[^a-z0-9_-]", "");
        return switch (cleanValue) {
            case "" -> "global";
            case "private" -> "tell";
            case "serveronly", "server_only", "servidor", "server" -> "server_only";
            case "todos" -> "all";
            default -> cleanValue;
        };
    }

    private static Optional<ChatChannel> parseDefinition(String definition) {
        if (definition == null || definition.trim().isBlank()) {
            return Optional.empty();
        }

        String[] parts = definition.split("\\|", -1);
        // A line whose label is empty after sanitizing is rejected, since the id is derived from
        // the label.
        String label = sanitizeLabel(parts.length > 0 ? parts[0] : "");
        if (label.isBlank()) {
            return Optional.empty();
        }

        String command = sanitizeCommand(parts.length > 1 ? parts[1] : "");
        int color = parseColor(parts.length > 2 ? parts[2] : "", DEFAULT_COLOR);
        // Enabled defaults to true only when the fourth field is absent; a present field is true
        // only for a case-insensitive "true".
        boolean enabled = parts.length <= 3 || Boolean.parseBoolean(parts[3].trim());
        // The id is derived from the already truncated label, so labels that differ only after 18
        // characters get the same id.
        return Optional.of(new ChatChannel(canonicalId(label), label, command, color, enabled));
    }

    private static boolean isSelectableChannel(ChatChannel channel) {
        return !"all".equals(channel.id()) && !"server_only".equals(channel.id());
    }

    /**
     * Returns "id|term|term", with each term trimmed and repaired and blank terms dropped; a line
     * with no terms left is rejected. An empty id field becomes "global" through canonicalId, so
     * "|x" normalizes to "global|x".
     */
    private static Optional<String> normalizeFilterDefinition(String definition) {
        if (definition == null || definition.trim().isBlank()) {
            return Optional.empty();
        }

        String[] parts = definition.split("\\|", -1);
        String id = canonicalId(parts.length > 0 ? parts[0] : "");
        List<String> terms = new ArrayList<>();
        for (int index = 1; index < parts.length; index++) {
            String term = repairEncoding(parts[index] == null ? "" : parts[index].trim());
            if (!term.isBlank() && !term.contains("|")) {
                terms.add(term);
            }
        }

        if (id.isBlank() || terms.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(id + "|" + String.join("|", terms));
    }

    // Restores the envelope symbol from its garbled forms left by wrong charset decoding.
    private static String repairEncoding(String value) {
        return value
                .replace("\u00c3\u00a2\u00c5\u201c\u00e2\u20ac\u00b0", "\u2709")
                .replace("\u00e2\u0153\u2030", "\u2709");
    }

    /**
     * Strips '|' and cuts to 18 characters, a shorter limit than ChatCategory's 24.
     */
    private static String sanitizeLabel(String value) {
        String cleanValue = value == null ? "" : value.trim();
        cleanValue = cleanValue.replace("|", "");
        return cleanValue.length() > 18 ? cleanValue.substring(0, 18) : cleanValue;
    }

    /**
     * Removes every leading '/' (trimming after each), keeps only letters, digits, '_', ':', '-'
     * and spaces, then collapses whitespace. Example: " //Clan  Chat! " becomes "Clan Chat".
     */
    private static String sanitizeCommand(String value) {
        String cleanValue = value == null ? "" : value.trim();
        while (cleanValue.startsWith("/")) {
            cleanValue = cleanValue.substring(1).trim();
        }
        cleanValue = cleanValue.replaceAll("[^A-Za-z0-9_:\\- ]", "");
        return cleanValue.replaceAll("\\s+", " ").trim();
    }

    /**
     * Accepts an optional '#' followed by an optional 0x prefix, parses the rest as unsigned hex
     * and keeps the low 24 bits, so "#FF123456" gives 0x123456. Empty or non-hex text returns the
     * fallback.
     */
    private static int parseColor(String value, int fallback) {
        String cleanValue = value == null ? "" : value.trim();
        if (cleanValue.startsWith("#")) {
            cleanValue = cleanValue.substring(1);
        }
        if (cleanValue.startsWith("0x") || cleanValue.startsWith("0X")) {
            cleanValue = cleanValue.substring(2);
        }

        try {
            return Integer.parseUnsignedInt(cleanValue, 16) & 0xFFFFFF;
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
