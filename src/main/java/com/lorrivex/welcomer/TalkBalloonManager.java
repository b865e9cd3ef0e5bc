/*
 * Turns chat traffic into timed speech balloons kept per player, for a renderer to read back
 * through getActiveMessages. Incoming server messages go through handleChatMessage: parse, filter
 * by config, match to a player, drop duplicates, then addBalloon. Locally typed text goes through
 * handleLocalOutgoingMessage, which handles only non-public channels itself. Two static maps hold
 * the shared state: the active balloon queues and the recent fingerprints used to suppress
 * repeats. tick prunes both maps, and clear empties them along with the debug log.
 */
package com.lorrivex.welcomer;

import com.mojang.authlib.GameProfile;

import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_742;

public final class TalkBalloonManager {
    /**
     * Length of the repeat-suppression window, shared by isDuplicate, isAlreadyActiveDuplicate and
     * the pruning in tick, so changing it moves all three together.
     */
    private static final long DUPLICATE_WINDOW_MILLIS = 4000L;
    /**
     * Hard ceiling on queued balloons per player for chat-driven balloons; showPreview does not
     * apply it and trims only by the configured per-player maximum.
     */
    private static final int MAX_AUTOMATIC_BALLOONS = 12;
    /**
     * Strips legacy section-sign and ampersand formatting codes, including the six-digit hex
     * forms, so colored and plain copies of a text fingerprint the same.
     */
    private static final Pattern DUPLICATE_COLOR_CODES = Pattern.compile("(?i)(?:§x(?:§[0-9A-F]){6}|&#[0-9A-F]{6}|(?:§|&)[0-9A-FK-ORX])");
    private static final Pattern DUPLICATE_WHITESPACE = Pattern.compile("\\s+");
    /**
     * Balloon queues keyed by player UUID, oldest at the head and newest at the tail, so trimming
     * from the front drops the oldest balloons.
     */
    private static final Map<UUID, Deque<TalkBalloonMessage>> ACTIVE_BALLOONS = new HashMap<>();
    /**
     * Maps "uuid|fingerprint" to the last time that text was seen from that player; entries older
     * than the window are pruned lazily.
     */
    private static final Map<String, Long> RECENT_MESSAGES = new HashMap<>();

    /**
     * Only static members are used, so instances are never needed.
     */
    private TalkBalloonManager() {
    }

    /**
     * Passes null sender and signed content, so the parser receives empty strings and
     * resolvePlayer cannot match by UUID and falls back to name lookups.
     */
    public static void handleChatMessage(class_2561 message) {
        handleChatMessage(message, null, null);
    }

    /**
     * Runs the gates in a fixed order: enabled and server checks, parse, config filters, player
     * resolution, blocklist, repeat check, then creation. Each rejection logs its reason and stops
     * there.
     */
    public static void handleChatMessage(class_2561 message, GameProfile sender, class_2561 signedContent) {
        class_310 client = class_310.method_1551();
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        // Returns quietly, without logging, when the feature is off or client state is missing;
        // client.field_1687 must be non-null because resolvePlayer iterates its players.
        if (client == null || client.field_1687 == null || config == null
                || !config.talkBalloonsEnabled
                || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return;
        }

        // The logged text is flattened to one line and capped at 180 characters by safeLogText.
        TalkBalloonDebug.log("Mensagem recebida: " + safeLogText(message == null ? "" : message.getString()));
        Optional<TalkBalloonTextParser.ParsedMessage> parsedOptional = TalkBalloonTextParser.parse(
                message,
                config,
                sender == null ? "" : sender.name(),
                signedContent == null ? "" : signedContent.getString()
        );
        if (parsedOptional.isEmpty()) {
            TalkBalloonDebug.log("Mensagem ignorada: o parser não reconheceu um jogador ou conteúdo válido.");
            return;
        }

        TalkBalloonTextParser.ParsedMessage parsed = parsedOptional.get();
        TalkBalloonDebug.log("Canal detetado: " + parsed.categoryId() + "; jogador indicado: " + parsed.playerName());
        if (!isAllowedMessage(message, parsed, config)) {
            return;
        }

        // The sender's UUID is tried first, so signed chat binds to the right player even when the
        // displayed name is decorated.
        Optional<class_742> playerOptional = resolvePlayer(client, parsed, sender);
        if (playerOptional.isEmpty()) {
            TalkBalloonDebug.log("Balão bloqueado: não foi encontrado um jogador no mundo para a mensagem.");
            return;
        }
        class_742 player = playerOptional.get();
        TalkBalloonDebug.log("Jogador associado: " + player.method_5477().getString() + " (" + player.method_5667() + ").");
        // The blocklist is checked against the resolved player's current name, not against the
        // name the parser extracted.
        if (config.isBlockedChatPlayer(player.method_5477().getString())) {
            TalkBalloonDebug.log("Balão bloqueado: o jogador está na lista de bloqueados do chat.");
            return;
        }
        // isDuplicate records the fingerprint even when it returns false, so a second identical
        // message within the window is rejected here.
        if (isDuplicate(player.method_5667(), parsed)) {
            TalkBalloonDebug.log("Balão bloqueado: mensagem duplicada dentro da janela de segurança.");
            return;
        }

        addBalloon(player, parsed, config, client.field_1772);
    }

    /**
     * Handles the local player's own outgoing text; only private and clan messages get an
     * immediate balloon here.
     */
    public static void handleLocalOutgoingMessage(String outgoingText) {
        class_310 client = class_310.method_1551();
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        // Unlike the incoming path, this also needs client.field_1724, whose name and UUID own the
        // balloon.
        if (client == null || client.field_1687 == null || client.field_1724 == null || config == null
                || !config.talkBalloonsEnabled
                || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return;
        }

        // An empty result means blank text or an unrecognised slash command, and no balloon is
        // made.
        Optional<OutgoingMessage> outgoingOptional = parseOutgoingMessage(outgoingText, config);
        if (outgoingOptional.isEmpty()) {
            return;
        }
        OutgoingMessage outgoing = outgoingOptional.get();
        TalkBalloonDebug.log("Mensagem local enviada; canal detetado: " + outgoing.categoryId() + ".");

        // Os canais públicos nascem apenas do eco do servidor em handleChatMessage(...).
        if (isPublicCategory(outgoing.categoryId())) {
            TalkBalloonDebug.log("Balão local adiado: o canal público será criado pelo eco confirmado do servidor.");
            return;
        }

        // Builds a parsed message by hand from the local name, the category, the full typed text
        // and the stripped body, because no server text exists to parse.
        TalkBalloonTextParser.ParsedMessage parsed = new TalkBalloonTextParser.ParsedMessage(
                client.field_1724.method_5477().getString(),
                outgoing.categoryId(),
                outgoingText,
                outgoing.body()
        );
        // Uses the lighter local rule set, which has no staff, streamer or message-based
        // custom-filter checks.
        if (!isAllowedLocalMessage(parsed, config)) {
            return;
        }
        if (isDuplicate(client.field_1724.method_5667(), parsed)) {
            TalkBalloonDebug.log("Balão local bloqueado: mensagem duplicada dentro da janela de segurança.");
            return;
        }
        addBalloon(client.field_1724, parsed, config, client.field_1772);
    }

    /**
     * Creates one balloon per message part, all sharing one creation time, color, style and
     * expiry, then trims the player's queue.
     */
    private static void addBalloon(
            class_742 player,
            TalkBalloonTextParser.ParsedMessage parsed,
            WelcomeButtonConfig config,
            class_327 textRenderer
    ) {
        long now = System.currentTimeMillis();
        int color = resolveMessageColor(config, parsed.categoryId());
        // A null configured style or one the player may not select falls back to GOLDEN before the
        // synced style is looked up.
        TalkBalloonStyle fallbackStyle = config.talkBalloonsStyle == null ? TalkBalloonStyle.GOLDEN : config.talkBalloonsStyle;
        if (!fallbackStyle.canBeSelectedBy(player.method_5667())) {
            fallbackStyle = TalkBalloonStyle.GOLDEN;
        }
        // The refresh request comes before resolveStyle, so the configured fallback is used until
        // a synced style arrives; applySyncedStyle later restyles balloons already queued.
        TalkBalloonStyleSyncService.requestStyleRefresh(player.method_5667());
        TalkBalloonStyle messageStyle = TalkBalloonStyleSyncService.resolveStyle(player.method_5667(), fallbackStyle);
        // splitMessage currently yields at most one trimmed part, so a blank body ends here
        // without creating a queue entry.
        List<String> messageParts = splitMessage(parsed.body());
        if (messageParts.isEmpty()) {
            return;
        }
        long expiresAtMillis = now + resolveDurationMillis(parsed.body(), messageParts.size(), config);
        Deque<TalkBalloonMessage> balloons = ACTIVE_BALLOONS.computeIfAbsent(player.method_5667(), ignored -> new ArrayDeque<>());
        // Expired balloons are pruned first, so isAlreadyActiveDuplicate compares only against
        // balloons still showing.
        balloons.removeIf(existing -> existing.isExpired(now));
        if (isAlreadyActiveDuplicate(balloons, messageParts, now)) {
            TalkBalloonDebug.log("Balão bloqueado: o mesmo texto já está ativo para este jogador.");
            return;
        }

        for (String messagePart : messageParts) {
            balloons.addLast(new TalkBalloonMessage(
                    player.method_5667(),
                    player.method_5477().getString(),
                    parsed.categoryId(),
                    messagePart,
                    color,
                    messageStyle,
                    now,
                    expiresAtMillis
            ));
        }
        // The configured maximum is raised to at least the part count, then capped at 12. For
        // example, max 3 with 1 part keeps 3, max 20 keeps 12, and max 0 still keeps the 1 new
        // balloon.
        int effectiveLimit = Math.min(MAX_AUTOMATIC_BALLOONS, Math.max(config.talkBalloonsMaxPerPlayer, messageParts.size()));
        while (balloons.size() > effectiveLimit) {
            balloons.removeFirst();
        }
        TalkBalloonDebug.log("Balão criado para " + player.method_5477().getString()
                + ": canal=" + parsed.categoryId()
                + ", partes=" + messageParts.size()
                + ", duração=" + Math.max(0L, expiresAtMillis - now) + " ms.");
    }

    /**
     * Returns an immutable snapshot with expired balloons removed, and drops the player's map
     * entry once nothing remains, so callers can iterate the result while the queue changes.
     */
    public static List<TalkBalloonMessage> getActiveMessages(UUID playerUuid) {
        if (playerUuid == null) {
            return List.of();
        }
        Deque<TalkBalloonMessage> balloons = ACTIVE_BALLOONS.get(playerUuid);
        if (balloons == null || balloons.isEmpty()) {
            return List.of();
        }
        long now = System.currentTimeMillis();
        balloons.removeIf(message -> message.isExpired(now));
        if (balloons.isEmpty()) {
            ACTIVE_BALLOONS.remove(playerUuid);
            return List.of();
        }
        return List.copyOf(balloons);
    }

    /**
     * Restyles a player's queued balloons by rebuilding each one with the new style while keeping
     * every other field and the order, then swaps in the new queue.
     */
    static void applySyncedStyle(UUID playerUuid, TalkBalloonStyle style) {
        if (playerUuid == null || style == null) {
            return;
        }
        Deque<TalkBalloonMessage> balloons = ACTIVE_BALLOONS.get(playerUuid);
        if (balloons == null || balloons.isEmpty()) {
            return;
        }

        Deque<TalkBalloonMessage> updated = new ArrayDeque<>(balloons.size());
        for (TalkBalloonMessage message : balloons) {
            updated.addLast(new TalkBalloonMessage(
                    message.playerUuid(),
                    message.playerName(),
                    message.categoryId(),
                    message.message(),
                    message.color(),
                    style,
                    message.createdAtMillis(),
                    message.expiresAtMillis()
            ));
        }
        ACTIVE_BALLOONS.put(playerUuid, updated);
    }

    /**
     * When the client or its field_1687 is missing, all balloons, fingerprints and the debug log
     * are discarded; otherwise expired balloons, empty queues and stale fingerprints are pruned.
     */
    public static void tick(class_310 client) {
        if (client == null || client.field_1687 == null) {
            clear();
            return;
        }
        long now = System.currentTimeMillis();
        ACTIVE_BALLOONS.entrySet().removeIf(entry -> {
            entry.getValue().removeIf(message -> message.isExpired(now));
            return entry.getValue().isEmpty();
        });
        RECENT_MESSAGES.entrySet().removeIf(entry -> now - entry.getValue() > DUPLICATE_WINDOW_MILLIS);
    }

    public static void clear() {
        ACTIVE_BALLOONS.clear();
        RECENT_MESSAGES.clear();
        TalkBalloonDebug.clear();
    }

    /**
     * Adds one sample balloon over the nearest other player, or over the local player when alone,
     * bypassing every filter and the repeat checks.
     */
    public static void showPreview(WelcomeButtonConfig previewConfig) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1724 == null || previewConfig == null) {
            return;
        }
        // The nearest player is found by method_5858 measured from field_1724, with the local
        // player excluded from the candidates.
        class_742 target = client.field_1687.method_18456().stream()
                .filter(player -> !player.method_5667().equals(client.field_1724.method_5667()))
                .min((left, right) -> Double.compare(left.method_5858(client.field_1724), right.method_5858(client.field_1724)))
                .orElse(client.field_1724);
        long now = System.currentTimeMillis();
        TalkBalloonStyle previewStyle = previewConfig.talkBalloonsStyle == null ? TalkBalloonStyle.GOLDEN : previewConfig.talkBalloonsStyle;
        // The style permission is checked against the local player's UUID, not the target's,
        // because the preview reflects the viewer's own setting.
        if (!previewStyle.canBeSelectedBy(client.field_1724.method_5667())) {
            previewStyle = TalkBalloonStyle.GOLDEN;
        }
        TalkBalloonMessage preview = new TalkBalloonMessage(
                target.method_5667(),
                target.method_5477().getString(),
                "global",
                "Pré-visualização dos balões do ZenusUtils",
                previewConfig.talkBalloonsShowChatColors ? resolveMessageColor(previewConfig, "global") : 0xF2F2F2,
                previewStyle,
                now,
                now + resolveDurationMillis("Pré-visualização dos balões do ZenusUtils", 1, previewConfig)
        );
        Deque<TalkBalloonMessage> balloons = ACTIVE_BALLOONS.computeIfAbsent(target.method_5667(), ignored -> new ArrayDeque<>());
        balloons.addLast(preview);
        // Trims by the configured maximum only; a maximum of zero or less removes the preview just
        // added.
        while (balloons.size() > previewConfig.talkBalloonsMaxPerPlayer) {
            balloons.removeFirst();
        }
        TalkBalloonDebug.log("Balão de pré-visualização criado para " + target.method_5477().getString() + ".");
    }

    /**
     * Config filters in a fixed order, returning at the first rejection. Player chat only needs a
     * non-blank player name. Event and welcome categories each have their own toggle. Any other
     * category counts as system text and is blocked when talkBalloonsIgnoreSystem is on.
     */
    private static boolean isAllowedMessage(class_2561 message, TalkBalloonTextParser.ParsedMessage parsed, WelcomeButtonConfig config) {
        // The category is canonicalised once, so the later string comparisons see a single
        // spelling per channel.
        String categoryId = ChatCategory.canonicalId(parsed.categoryId());
        boolean playerChat = ChatMessageClassifier.isPlayerChatCategory(categoryId);
        if (config.talkBalloonsIgnoreStaff && TalkBalloonTextParser.looksLikeStaffMessage(parsed.rawMessage())) {
            TalkBalloonDebug.log("Balão bloqueado: mensagem identificada como Staff.");
            return false;
        }
        if (config.streamerModeEnabled && isHiddenByStreamerMode(parsed, config)) {
            TalkBalloonDebug.log("Balão bloqueado: regras do Modo Streamer.");
            return false;
        }
        // This path has the original message, so the custom filter judges the full text through
        // shouldShowInActiveFilter.
        if (config.talkBalloonsRespectCustomFilter && !ChatChannelSelector.shouldShowInActiveFilter(message)) {
            TalkBalloonDebug.log("Balão bloqueado: mensagem ocultada pelo Filtro Custom.");
            return false;
        }
        if (config.talkBalloonsHideInIsolatedChannels && isCurrentChannelIsolated(config)) {
            TalkBalloonDebug.log("Balão bloqueado: opção de ocultar em canais isolados.");
            return false;
        }
        if (config.talkBalloonsCurrentChannelOnly && !matchesSelectedChannel(config, categoryId)) {
            TalkBalloonDebug.log("Balão bloqueado: a mensagem não pertence ao canal atual.");
            return false;
        }
        if (config.talkBalloonsPublicOnly && !isPublicCategory(categoryId)) {
            TalkBalloonDebug.log("Balão bloqueado: apenas mensagens públicas está ativo.");
            return false;
        }
        if ("private".equals(categoryId) && config.talkBalloonsIgnorePrivate) {
            TalkBalloonDebug.log("Balão bloqueado: mensagens privadas estão desativadas.");
            return false;
        }
        if ("clan".equals(categoryId) && config.talkBalloonsIgnoreClan) {
            TalkBalloonDebug.log("Balão bloqueado: mensagens de Clan estão desativadas.");
            return false;
        }
        if (playerChat) {
            if (parsed.playerName().isBlank()) {
                TalkBalloonDebug.log("Balão bloqueado: mensagem de jogador sem nome associado.");
                return false;
            }
            return true;
        }

        if ("event".equals(categoryId)) {
            if (!config.talkBalloonsShowEvents) {
                TalkBalloonDebug.log("Balão bloqueado: mensagens de eventos estão desativadas.");
                return false;
            }
            return true;
        }
        if ("welcome".equals(categoryId)) {
            if (!config.talkBalloonsShowWelcomeMessages) {
                TalkBalloonDebug.log("Balão bloqueado: mensagens de boas-vindas estão desativadas.");
                return false;
            }
            return true;
        }
        if (config.talkBalloonsIgnoreSystem) {
            TalkBalloonDebug.log("Balão bloqueado: mensagens do servidor/sistema estão desativadas.");
            return false;
        }
        return true;
    }

    /**
     * Mirrors isAllowedMessage for locally sent text, but the custom-filter rule can only compare
     * categories because no server message exists.
     */
    private static boolean isAllowedLocalMessage(TalkBalloonTextParser.ParsedMessage parsed, WelcomeButtonConfig config) {
        String categoryId = ChatCategory.canonicalId(parsed.categoryId());
        if (config.talkBalloonsHideInIsolatedChannels && isCurrentChannelIsolated(config)) {
            TalkBalloonDebug.log("Balão local bloqueado: opção de ocultar em canais isolados.");
            return false;
        }
        if (config.talkBalloonsPublicOnly && !isPublicCategory(categoryId)) {
            TalkBalloonDebug.log("Balão local bloqueado: apenas mensagens públicas está ativo.");
            return false;
        }
        if ("private".equals(categoryId) && config.talkBalloonsIgnorePrivate) {
            TalkBalloonDebug.log("Balão local bloqueado: mensagens privadas estão desativadas.");
            return false;
        }
        if ("clan".equals(categoryId) && config.talkBalloonsIgnoreClan) {
            TalkBalloonDebug.log("Balão local bloqueado: mensagens de Clan estão desativadas.");
            return false;
        }
        if (config.talkBalloonsCurrentChannelOnly && !matchesSelectedChannel(config, categoryId)) {
            TalkBalloonDebug.log("Balão local bloqueado: a mensagem não pertence ao canal atual.");
            return false;
        }
        // Passes when the custom filter option is off, when no selected-channel filter is active,
        // or when the category matches the selected channel.
        boolean allowed = !config.talkBalloonsRespectCustomFilter
                || !ChatChannelSelector.isSelectedChannelFilterActive()
                || matchesSelectedChannel(config, categoryId);
        if (!allowed) {
            TalkBalloonDebug.log("Balão local bloqueado: mensagem ocultada pelo Filtro Custom.");
        }
        return allowed;
    }

    /**
     * Hides private messages when tell blocking is on, or any message whose lower-cased raw text
     * contains a non-blank blocked term. For example, the term "Spawn" blocks "meet at SPAWN".
     */
    private static boolean isHiddenByStreamerMode(TalkBalloonTextParser.ParsedMessage parsed, WelcomeButtonConfig config) {
        if (config.streamerBlockTellMessages && "private".equals(parsed.categoryId())) {
            return true;
        }
        String lowerMessage = parsed.rawMessage().toLowerCase(Locale.ROOT);
        for (String term : config.streamerBlockedChatTerms) {
            if (term != null && !term.isBlank() && lowerMessage.contains(term.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Having no selected channel yields an empty id, which is never isolated.
     */
    private static boolean isCurrentChannelIsolated(WelcomeButtonConfig config) {
        String selectedId = ChatChannel.findSelected(config).map(ChatChannel::id).orElse("");
        return ("tell".equals(selectedId) && config.tellIsolationEnabled)
                || ("clan".equals(selectedId) && config.isolateClanChannel);
    }

    /**
     * With no selected channel this defaults to global, so only global and discord_global
     * categories pass. The tell channel corresponds to the private category.
     */
    private static boolean matchesSelectedChannel(WelcomeButtonConfig config, String categoryId) {
        String selectedId = ChatChannel.findSelected(config).map(ChatChannel::id).orElse("global");
        return switch (selectedId) {
            case "global" -> "global".equals(categoryId) || "discord_global".equals(categoryId);
            case "local" -> "local".equals(categoryId);
            case "clan" -> "clan".equals(categoryId);
            case "tell" -> "private".equals(categoryId);
            default -> selectedId.equals(categoryId);
        };
    }

    /**
     * Global, discord_global and local count as public; the local outgoing path defers these
     * categories to the server echo.
     */
    private static boolean isPublicCategory(String categoryId) {
        return "global".equals(categoryId)
                || "discord_global".equals(categoryId)
                || "local".equals(categoryId);
    }

    /**
     * Three-step lookup: exact UUID from the sender profile, then the parsed name compared
     * case-insensitively without a leading dot, then a scan of the raw text for player names. A
     * parsed name that matches nobody returns empty without trying the scan, and the scan succeeds
     * only when exactly one player name appears.
     */
    private static Optional<class_742> resolvePlayer(
            class_310 client,
            TalkBalloonTextParser.ParsedMessage parsed,
            GameProfile sender
    ) {
        if (client.field_1687 == null) {
            return Optional.empty();
        }
        if (sender != null && sender.id() != null) {
            for (class_742 player : client.field_1687.method_18456()) {
                if (sender.id().equals(player.method_5667())) {
                    return Optional.of(player);
                }
            }
        }
        if (!parsed.playerName().isBlank()) {
            String targetName = canonicalPlayerName(parsed.playerName());
            for (class_742 player : client.field_1687.method_18456()) {
                if (canonicalPlayerName(player.method_5477().getString()).equals(targetName)) {
                    return Optional.of(player);
                }
            }
            return Optional.empty();
        }
        List<class_742> matches = new ArrayList<>();
        for (class_742 player : client.field_1687.method_18456()) {
            String playerName = player.method_5477().getString();
            if (containsPlayerName(parsed.rawMessage(), playerName)) {
                matches.add(player);
            }
        }
        return matches.size() == 1 ? Optional.of(matches.getFirst()) : Optional.empty();
    }

    /**
     * Returns a list so callers can handle several parts, but a non-blank message always yields
     * one trimmed part.
     */
    private static List<String> splitMessage(String message) {
        String cleanMessage = message == null ? "" : message.trim();
        return cleanMessage.isBlank() ? List.of() : List.of(cleanMessage);
    }


    /**
     * Plain text goes to the selected channel's category, defaulting to global. Slash text is
     * matched first against the configured global command and then against the fixed list, and any
     * other command yields empty.
     */
    private static Optional<OutgoingMessage> parseOutgoingMessage(String outgoingText, WelcomeButtonConfig config) {
        String cleanText = outgoingText == null ? "" : outgoingText.trim();
        if (cleanText.isBlank()) {
            return Optional.empty();
        }
        if (!cleanText.startsWith("/")) {
            String selectedId = ChatChannel.findSelected(config).map(ChatChannel::id).orElse("global");
            return Optional.of(new OutgoingMessage(categoryForChannel(selectedId), cleanText));
        }

        String commandText = cleanText.substring(1).trim();
        Optional<OutgoingMessage> matched = matchCommand(commandText, config.globalChatCommand, "global", false);
        if (matched.isPresent()) {
            return matched;
        }
        // "l" is listed before "local", but matchCommand requires whitespace right after the
        // command, so "local hi" fails on "l" and then matches "local". The tell, msg and w
        // entries also drop the recipient word.
        for (CommandPattern pattern : List.of(
                new CommandPattern("g", "global", false),
                new CommandPattern("l", "local", false),
                new CommandPattern("local", "local", false),
                new CommandPattern("clan chat", "clan", false),
                new CommandPattern("r", "private", false),
                new CommandPattern("reply", "private", false),
                new CommandPattern("tell", "private", true),
                new CommandPattern("msg", "private", true),
                new CommandPattern("w", "private", true)
        )) {
            matched = matchCommand(commandText, pattern.command(), pattern.categoryId(), pattern.skipRecipient());
            if (matched.isPresent()) {
                return matched;
            }
        }
        return Optional.empty();
    }

    /**
     * Case-insensitive prefix match that needs whitespace after the command. For example, "msg
     * Steve hi there" with "msg" gives "Steve hi there", and skipping the recipient leaves "hi
     * there". "msgSteve hi" and "tell Steve" both return empty.
     */
    private static Optional<OutgoingMessage> matchCommand(String commandText, String command, String categoryId, boolean skipRecipient) {
        String cleanCommand = command == null ? "" : command.trim();
        if (cleanCommand.isBlank() || !commandText.regionMatches(true, 0, cleanCommand, 0, cleanCommand.length())) {
            return Optional.empty();
        }
        if (commandText.length() <= cleanCommand.length() || !Character.isWhitespace(commandText.charAt(cleanCommand.length()))) {
            return Optional.empty();
        }

        String body = commandText.substring(cleanCommand.length()).trim();
        if (skipRecipient) {
            int separatorIndex = firstWhitespaceIndex(body);
            if (separatorIndex < 0) {
                return Optional.empty();
            }
            body = body.substring(separatorIndex + 1).trim();
        }
        return body.isBlank() ? Optional.empty() : Optional.of(new OutgoingMessage(categoryId, body));
    }

    /**
     * Returns -1 when the text has no whitespace; matchCommand treats that as a recipient with no
     * message.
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
     * Any unrecognised channel id falls back to the global category.
     */
    private static String categoryForChannel(String channelId) {
        return switch (ChatChannel.canonicalId(channelId)) {
            case "local" -> "local";
            case "clan" -> "clan";
            case "tell" -> "private";
            default -> "global";
        };
    }

    /**
     * Fixed mode uses the configured seconds, floored at 1. Adaptive mode uses 2500 ms plus 70 ms
     * per code point plus 900 ms per extra balloon, capped at 30 s, and never goes below the fixed
     * minimum. For example, 5 s and 40 characters in 1 balloon give max(5000, 5300) = 5300 ms.
     */
    private static long resolveDurationMillis(String message, int balloonCount, WelcomeButtonConfig config) {
        long minimumDuration = Math.max(1, config.talkBalloonsDurationSeconds) * 1000L;
        if (!config.talkBalloonsAdaptiveDuration) {
            return minimumDuration;
        }
        // Code points are counted instead of chars, so an emoji outside the BMP adds 70 ms once,
        // not twice.
        int characterCount = message == null ? 0 : message.codePointCount(0, message.length());
        long readingDuration = 2500L + characterCount * 70L + Math.max(0, balloonCount - 1) * 900L;
        return Math.max(minimumDuration, Math.min(30_000L, readingDuration));
    }

    /**
     * Matches a name only as a whole token, case-insensitively. In "hi steve_2!" the name "steve"
     * is followed by '_' and so is rejected, and the search resumes one character later.
     */
    private static boolean containsPlayerName(String message, String playerName) {
        String source = message == null ? "" : message.toLowerCase(Locale.ROOT);
        String target = playerName == null ? "" : playerName.toLowerCase(Locale.ROOT);
        for (int index = source.indexOf(target); index >= 0; index = source.indexOf(target, index + 1)) {
            boolean validBefore = index == 0 || !isPlayerNameCharacter(source.charAt(index - 1));
            int afterIndex = index + target.length();
            boolean validAfter = afterIndex >= source.length() || !isPlayerNameCharacter(source.charAt(afterIndex));
            if (validBefore && validAfter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects lower-cased input, because containsPlayerName lowers both strings first; the dot
     * counts as part of a name.
     */
    private static boolean isPlayerNameCharacter(char character) {
        return character == '_' || character == '.' || (character >= '0' && character <= '9') || (character >= 'a' && character <= 'z');
    }

    /**
     * Each hit re-stamps the key, so a text repeated every 3 seconds keeps being rejected instead
     * of passing once per window. A blank fingerprint is never recorded and never counts as a
     * duplicate.
     */
    private static boolean isDuplicate(UUID playerUuid, TalkBalloonTextParser.ParsedMessage parsed) {
        long now = System.currentTimeMillis();
        RECENT_MESSAGES.entrySet().removeIf(entry -> now - entry.getValue() > DUPLICATE_WINDOW_MILLIS);
        String fingerprint = duplicateFingerprint(parsed.body());
        if (fingerprint.isBlank()) {
            return false;
        }
        String key = playerUuid + "|" + fingerprint;
        Long previous = RECENT_MESSAGES.put(key, now);
        return previous != null && now - previous <= DUPLICATE_WINDOW_MILLIS;
    }

    /**
     * Applies only to single-part messages. It walks from newest to oldest and stops at the first
     * balloon older than the window, relying on the queue being in creation order.
     */
    private static boolean isAlreadyActiveDuplicate(Deque<TalkBalloonMessage> balloons, List<String> messageParts, long now) {
        if (balloons.isEmpty() || messageParts.size() != 1) {
            return false;
        }
        String newestPart = duplicateFingerprint(messageParts.getLast());
        for (TalkBalloonMessage balloon : balloons.reversed()) {
            if (now - balloon.createdAtMillis() > DUPLICATE_WINDOW_MILLIS) {
                break;
            }
            if (duplicateFingerprint(balloon.message()).equals(newestPart)) {
                return true;
            }
        }
        return false;
    }

    /**
     * NFKC folding, color-code removal, line breaks turned into spaces, whitespace collapsed and
     * lower-casing make "§aHello\n  World" and "hello world" compare equal.
     */
    private static String duplicateFingerprint(String value) {
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFKC);
        normalized = DUPLICATE_COLOR_CODES.matcher(normalized).replaceAll("");
        normalized = normalized.replace('\n', ' ').replace('\r', ' ');
        return DUPLICATE_WHITESPACE.matcher(normalized).replaceAll(" ").trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Maps the category to a channel id and takes that channel's color from the parsed
     * definitions. Masking with 0xFFFFFF drops any alpha byte, so 0xFF55FF55 becomes 0x55FF55. An
     * unknown category or a missing channel gives the fallback color.
     */
    private static int resolveMessageColor(WelcomeButtonConfig config, String categoryId) {
        if (!config.talkBalloonsShowChatColors) {
            return 0xF2F2F2;
        }
        String channelId = switch (ChatCategory.canonicalId(categoryId)) {
            case "global", "discord_global" -> "global";
            case "local" -> "local";
            case "clan" -> "clan";
            case "private" -> "tell";
            default -> "";
        };
        for (ChatChannel channel : ChatChannel.parseDefinitions(config.chatChannelDefinitions)) {
            if (channel.id().equals(channelId)) {
                return channel.color() & 0xFFFFFF;
            }
        }
        return 0xF2F2F2;
    }

    /**
     * Only one leading dot is removed after trimming and lower-casing, so ".Steve " becomes
     * "steve".
     */
    private static String canonicalPlayerName(String value) {
        String cleanValue = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        return cleanValue.startsWith(".") ? cleanValue.substring(1) : cleanValue;
    }


    /**
     * Longer text keeps 177 characters plus "...", so the logged string is at most 180 characters.
     */
    private static String safeLogText(String value) {
        String cleanValue = value == null ? "" : value.replace('\n', ' ').replace('\r', ' ').trim();
        return cleanValue.length() <= 180 ? cleanValue : cleanValue.substring(0, 177) + "...";
    }

    /**
     * One fixed slash-command rule: the command text, the category it produces, and whether the
     * first word after it is a recipient to skip.
     */
    private record CommandPattern(String command, String categoryId, boolean skipRecipient) {
    }

    /**
     * The category and message body extracted from locally typed text.
     */
    private record OutgoingMessage(String categoryId, String body) {
    }

}
