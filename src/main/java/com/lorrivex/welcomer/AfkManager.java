/*
 * Tracks whether the local player is away: it enters that state by command or after a period
 * without input, and leaves it on input, on a sent chat line or on a repeated command. tick must
 * run every client tick. It compares the player's position, rotation, selected slot, open screen
 * and a set of held keys against the previous tick's snapshot, then acts on the idle time. All
 * state is static and shared. setAfk and resetRuntime are the only writers of the flag, and both
 * notify TalkBalloonStyleSyncService. While away, incoming private messages are deduplicated,
 * counted, answered with a per-sender auto-reply and summarized on return, and decorateTabName
 * prefixes an [AFK] tag to tab-list names.
 */
package com.lorrivex.welcomer;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

public final class AfkManager {
    /**
     * Matches runs of combining marks. After NFKD decomposition in fold, removing them turns
     * "você" into "voce", so every matcher can use plain lowercase phrases.
     */
    private static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");
    private static final long ACTIVITY_GRACE_MILLIS = 1200L;
    /**
     * The same sender and body arriving again within 3000 ms is a duplicate. Entries live for
     * max(10000, 3000) = 10000 ms before they are purged.
     */
    private static final long TELL_DEDUPLICATION_MILLIS = 3000L;
    /**
     * Spaces out only the on-screen warning; counting and auto-replies are not limited by it.
     */
    private static final long TELL_WARNING_COOLDOWN_MILLIS = 10000L;
    /**
     * Per-sender gap between auto-replies. Messages from one sender at 0 s, 30 s and 46 s get
     * replies at 0 s and 46 s only.
     */
    private static final long AUTO_REPLY_COOLDOWN_MILLIS = 45000L;
    /**
     * Longer reasons are cut to 80 characters, then trimmed.
     */
    private static final int MAX_REASON_LENGTH = 80;
    private static boolean afk;
    /**
     * False until detectActivity takes its first snapshot. resetRuntime clears it, so the next
     * tick re-seeds the snapshot instead of comparing against stale values.
     */
    private static boolean initialized;
    private static boolean automaticAfk;
    private static String reason = "";
    /**
     * Base of the idle timer. Activity, sent lines, every setAfk call and resetRuntime move it to
     * the current time.
     */
    private static long lastActivityMillis = System.currentTimeMillis();
    private static long stateChangedMillis;
    private static long lastTellWarningMillis;
    private static int tellsWhileAfk;
    /**
     * Keyed by lowercased sender and folded body; the value is the time received in ms. It is
     * emptied when AFK ends.
     */
    private static final java.util.Map<String, Long> RECENT_RECEIVED_TELLS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Keyed by lowercased sender name. Unlike the tell map, it survives leaving AFK and is cleared
     * only by resetRuntime, so the 45 s gap also spans a quick return and re-entry.
     */
    private static final java.util.Map<String, Long> LAST_AUTO_REPLIES = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Snapshot from the previous tick, read and overwritten by detectActivity.
     */
    private static double lastX;
    private static double lastY;
    private static double lastZ;
    private static float lastYaw;
    private static float lastPitch;
    /**
     * -1 until the first snapshot.
     */
    private static int lastSelectedSlot = -1;
    /**
     * Class name of the open screen; "" for no screen or the chat screen.
     */
    private static String lastScreen = "";

    private AfkManager() {
    }

    /**
     * A missing client, player or config, or a disabled system, resets all state on every such
     * tick. Auto-detection example: afkAutoMinutes 5 gives 300000 ms of idle time, and 0 or a
     * negative value is clamped to 1 minute.
     */
    public static void tick(net.minecraft.class_310 client) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (client == null || client.field_1724 == null || config == null || !config.afkSystemEnabled) {
            resetRuntime();
            return;
        }
        long now = System.currentTimeMillis();
        if (detectActivity(client)) {
            lastActivityMillis = now;
            // Activity within 1200 ms of the last AFK change is ignored, so the input that went
            // with entering AFK (releasing a key) does not end it at once.
            if (afk && config.afkRemoveOnActivity && now - stateChangedMillis > ACTIVITY_GRACE_MILLIS) {
                setAfk(false, "", false);
            }
        }
        if (!afk && config.afkAutoDetectionEnabled && now - lastActivityMillis >= Math.max(1, config.afkAutoMinutes) * 60_000L) {
            setAfk(true, "", true);
        }
    }

    /**
     * Returns 1 when handled and 0 when the system is off. A blank reason while away leaves AFK.
     * Any other call enters AFK, or stays in it with the new reason, which lets a player change
     * the reason without leaving. The server receives the same afk command, with the cleaned
     * reason when one is given.
     */
    public static int toggleAfk(String requestedReason) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (config == null || !config.afkSystemEnabled) {
            BoasVindasButtonClient.showFeedback("Sistema AFK desativado.");
            return 0;
        }
        String cleanReason = sanitizeReason(requestedReason);
        if (afk && cleanReason.isBlank()) {
            setAfk(false, "", false);
            if (config.afkForwardCommandToServer) {
                BoasVindasButtonClient.sendClientCommand("afk");
            }
            return 1;
        }
        setAfk(true, cleanReason, false);
        if (config.afkForwardCommandToServer) {
            BoasVindasButtonClient.sendClientCommand(cleanReason.isBlank() ? "afk" : "afk " + cleanReason);
        }
        return 1;
    }

    /**
     * Every sent line counts as activity. An /afk line does not end AFK here, so it cannot undo
     * the state it is meant to set or change.
     */
    public static void markMessageSent(String chatText) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        lastActivityMillis = System.currentTimeMillis();
        if (config != null && afk && config.afkRemoveOnMessage && !isAfkCommand(chatText)) {
            setAfk(false, "", false);
        }
    }

    /**
     * Duplicates are dropped before counting, so a message delivered twice within 3000 ms counts
     * once. Each remaining message is counted and passed to the auto-reply, but the on-screen
     * warning appears at most once per 10000 ms.
     */
    public static void handleIncomingTell(String rawMessage) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (config == null || !config.afkSystemEnabled || !config.tellAfkWarningsEnabled || !afk) {
            return;
        }
        if (!isIncomingPrivateMessage(rawMessage)) {
            return;
        }
        if (isDuplicateIncomingTell(rawMessage)) {
            return;
        }
        tellsWhileAfk++;
        sendAfkAutoReply(rawMessage);
        long now = System.currentTimeMillis();
        if (now - lastTellWarningMillis < TELL_WARNING_COOLDOWN_MILLIS) {
            return;
        }
        lastTellWarningMillis = now;
        BoasVindasButtonClient.showFeedback("Recebeste tell enquanto estavas AFK.");
    }

    /**
     * Names that already contain "[AFK" are returned unchanged, so a name passed through twice is
     * not tagged twice. The result is a new text made of the styled tag, a space and the original.
     */
    public static net.minecraft.class_2561 decorateTabName(net.minecraft.class_2561 original, net.minecraft.class_640 entry) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (original == null || entry == null || entry.method_2966() == null || client == null || client.field_1724 == null || config == null || !config.afkSystemEnabled || !config.afkShowTabTag || original.getString().contains("[AFK")) {
            return original;
        }
        // The local player's entry follows the local flag; other entries follow the state held by
        // TalkBalloonStyleSyncService.
        if (!isAfkVisibleFor(entry.method_2966().id(), client.field_1724.method_5667())) {
            return original;
        }
        net.minecraft.class_5250 output = net.minecraft.class_2561.method_43473();
        output.method_10852(net.minecraft.class_2561.method_43470(buildTag(config))
            .method_27696(net.minecraft.class_2583.field_24360.method_36139(0xF6C344).method_10982(true)));
        output.method_10852(net.minecraft.class_2561.method_43470(" "));
        output.method_10852(original);
        return output;
    }

    public static boolean isAfk() {
        return afk;
    }

    public static String reason() {
        return reason;
    }

    /**
     * Restarts the idle timer at now, so auto-detection waits a full interval after a reset.
     * Because tick calls this on every tick while disabled, the sync service is notified on each
     * of those ticks. Only the initialized flag of the snapshot is cleared.
     */
    public static void resetRuntime() {
        afk = false;
        automaticAfk = false;
        reason = "";
        initialized = false;
        tellsWhileAfk = 0;
        RECENT_RECEIVED_TELLS.clear();
        LAST_AUTO_REPLIES.clear();
        lastTellWarningMillis = 0L;
        lastActivityMillis = System.currentTimeMillis();
        TalkBalloonStyleSyncService.onAfkStateChanged();
    }

    /**
     * Does nothing while the system is off. Every call, changed or not, restarts the idle timer
     * and the 1200 ms grace window used by tick. The sync service is notified only on a real
     * change.
     */
    private static void setAfk(boolean nextAfk, String nextReason, boolean automatic) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (config == null || !config.afkSystemEnabled) {
            return;
        }
        boolean changed = afk != nextAfk;
        afk = nextAfk;
        automaticAfk = automatic;
        reason = nextAfk ? sanitizeReason(nextReason) : "";
        stateChangedMillis = System.currentTimeMillis();
        lastActivityMillis = stateChangedMillis;
        if (changed) {
            TalkBalloonStyleSyncService.onAfkStateChanged();
        }
        if (!nextAfk) {
            // Must run before tellsWhileAfk is reset, because the summary reads it.
            showReturnMessage(config, changed);
            automaticAfk = false;
            reason = "";
            tellsWhileAfk = 0;
            RECENT_RECEIVED_TELLS.clear();
            return;
        }
        // When entering, the reason has already been sanitized above, and it is shown only if
        // afkShowReason is on.
        if (config.afkShowAwayMessage) {
            if (!reason.isBlank() && config.afkShowReason) {
                BoasVindasButtonClient.showFeedback("Estás agora AFK: " + reason);
            } else {
                BoasVindasButtonClient.showFeedback("Estás agora AFK.");
            }
        }
    }

    /**
     * The return message needs a real change, but the summary only needs a positive count. For
     * example, 3 yields "Recebeste 3 tells enquanto estavas AFK."
     */
    private static void showReturnMessage(WelcomeButtonConfig config, boolean changed) {
        if (changed && config.afkShowReturnMessage) {
            BoasVindasButtonClient.showFeedback("Já não estás AFK.");
        }
        if (config.tellShowAfkTellSummaryOnReturn && tellsWhileAfk > 0) {
            BoasVindasButtonClient.showFeedback("Recebeste " + tellCountText(tellsWhileAfk) + " enquanto estavas AFK.");
        }
    }

    /**
     * Skips lines with no sender found and lines whose sender matches the local name, ignoring
     * case. The cooldown time is recorded before the command is sent.
     */
    private static void sendAfkAutoReply(String rawMessage) {
        if (!isIncomingPrivateMessage(rawMessage)) {
            return;
        }
        String sender = ChatMessageClassifier.extractPlayerName(rawMessage).orElse("");
        if (sender.isBlank() || isLocalPlayer(sender)) {
            return;
        }
        String key = sender.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        Long last = LAST_AUTO_REPLIES.get(key);
        if (last != null && now - last < AUTO_REPLY_COOLDOWN_MILLIS) {
            return;
        }
        LAST_AUTO_REPLIES.put(key, now);
        BoasVindasButtonClient.sendClientCommand("tell " + sender + " " + buildAfkReplyMessage());
    }

    /**
     * Purges entries older than 10000 ms, records the message, and reports a duplicate only if the
     * same key was seen at most 3000 ms earlier. Because put replaces the stored time, repeats
     * every 2 s are duplicates for as long as they keep coming.
     */
    private static boolean isDuplicateIncomingTell(String rawMessage) {
        long now = System.currentTimeMillis();
        RECENT_RECEIVED_TELLS.entrySet().removeIf(entry -> now - entry.getValue() > Math.max(TELL_WARNING_COOLDOWN_MILLIS, TELL_DEDUPLICATION_MILLIS));
        String key = buildTellDeduplicationKey(rawMessage);
        Long previous = RECENT_RECEIVED_TELLS.put(key, now);
        return previous != null && now - previous <= TELL_DEDUPLICATION_MILLIS;
    }

    /**
     * The key is the lowercased sender, a bar, then the folded body with whitespace runs
     * collapsed. "Olá  Mundo" and "ola mundo" from one sender therefore collide. With no colon the
     * whole folded line is the body, and with no sender found the sender part is empty.
     */
    private static String buildTellDeduplicationKey(String rawMessage) {
        String sender = ChatMessageClassifier.extractPlayerName(rawMessage)
            .map(value -> value.toLowerCase(Locale.ROOT))
            .orElse("");
        String body = extractPrivateMessageBody(rawMessage)
            .map(AfkManager::fold)
            .orElseGet(() -> fold(rawMessage));
        body = body.replaceAll("\\s+", " ").trim();
        return sender + "|" + body;
    }

    /**
     * The reason is cleaned again, so the sent command stays on one line and within 80 characters.
     */
    private static String buildAfkReplyMessage() {
        String cleanReason = sanitizeReason(reason);
        if (cleanReason.isBlank()) {
            return "Este jogador esta AFK.";
        }
        return "Este jogador esta AFK, motivo: " + cleanReason + ".";
    }

    /**
     * The body is everything after the first colon, trimmed. "Mensagem de Ana: oi: tudo" gives
     * "oi: tudo". A line with no colon, or ending in one, gives empty.
     */
    private static Optional<String> extractPrivateMessageBody(String rawMessage) {
        String cleanMessage = rawMessage == null ? "" : rawMessage;
        int separatorIndex = cleanMessage.indexOf(':');
        if (separatorIndex >= 0 && separatorIndex + 1 < cleanMessage.length()) {
            return Optional.of(cleanMessage.substring(separatorIndex + 1).trim());
        }
        return Optional.empty();
    }

    /**
     * A line must be classified "private" and also contain one of the listed receiving phrases
     * after folding. Folding lets accented forms such as "você" match "voce".
     */
    private static boolean isIncomingPrivateMessage(String rawMessage) {
        if (!"private".equals(ChatMessageClassifier.classify(rawMessage))) {
            return false;
        }
        String folded = fold(rawMessage);
        return folded.contains("mensagem de")
            || folded.contains("sussurro de")
            || folded.contains("sussurra para voce")
            || folded.contains("sussurrou para voce")
            || folded.contains("whisper from")
            || folded.contains("whispers to you")
            || folded.contains("msg from");
    }

    /**
     * The first call after a reset seeds the snapshot and returns true, so tick restarts the idle
     * timer then. Later calls compare against the snapshot, then always overwrite it, so each
     * change is reported on one tick only. A held key in any of the eight bindings counts on every
     * tick it is down.
     */
    private static boolean detectActivity(net.minecraft.class_310 client) {
        if (client.field_1724 == null) {
            return false;
        }
        double currentX = client.field_1724.method_23317();
        double currentY = client.field_1724.method_23318();
        double currentZ = client.field_1724.method_23321();
        float currentYaw = client.field_1724.method_36454();
        float currentPitch = client.field_1724.method_36455();
        int currentSelectedSlot = client.field_1724.method_31548().method_67532();
        // The chat screen counts as no screen, so opening it to type "/afk" does not end AFK first.
        // A sent line ends AFK through markMessageSent.
        String currentScreen = client.field_1755 == null || client.field_1755 instanceof net.minecraft.class_408 ? "" : client.field_1755.getClass().getName();
        boolean keyPressed = client.field_1690.field_1894.method_1434()
            || client.field_1690.field_1881.method_1434()
            || client.field_1690.field_1913.method_1434()
            || client.field_1690.field_1849.method_1434()
            || client.field_1690.field_1903.method_1434()
            || client.field_1690.field_1832.method_1434()
            || client.field_1690.field_1886.method_1434()
            || client.field_1690.field_1904.method_1434();
        if (!initialized) {
            initialized = true;
            lastX = currentX;
            lastY = currentY;
            lastZ = currentZ;
            lastYaw = currentYaw;
            lastPitch = currentPitch;
            lastSelectedSlot = currentSelectedSlot;
            lastScreen = currentScreen;
            return true;
        }
        // 0.0001 is 0.01 squared, so any straight-line move greater than 0.01 counts.
        boolean moved = distanceSquared(lastX, lastY, lastZ, currentX, currentY, currentZ) > 0.0001D;
        boolean looked = Math.abs(lastYaw - currentYaw) > 0.01F || Math.abs(lastPitch - currentPitch) > 0.01F;
        boolean switchedSlot = lastSelectedSlot != currentSelectedSlot;
        boolean changedScreen = !lastScreen.equals(currentScreen);
        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;
        lastYaw = currentYaw;
        lastPitch = currentPitch;
        lastSelectedSlot = currentSelectedSlot;
        lastScreen = currentScreen;
        return moved || looked || switchedSlot || changedScreen || keyPressed;
    }

    private static double distanceSquared(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        double dz = z1 - z2;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Ignores config and always returns the fixed tag, which decorateTabName's "[AFK" check relies
     * on.
     */
    private static String buildTag(WelcomeButtonConfig config) {
        return "[AFK]";
    }

    /**
     * Example: "  (Motivo: jantar)  " is trimmed, loses its enclosing parentheses to become
     * "Motivo: jantar", and its folded form starts with "motivo:", so the result is "jantar". Null
     * gives "". Only one pair of parentheses and one prefix are removed.
     */
    private static String sanitizeReason(String value) {
        String cleanValue = value == null ? "" : value.trim().replaceAll("[\\r\\n]", " ");
        cleanValue = cleanValue.replaceAll("\\s+", " ");
        if (cleanValue.length() >= 2 && cleanValue.startsWith("(") && cleanValue.endsWith(")")) {
            cleanValue = cleanValue.substring(1, cleanValue.length() - 1).trim();
        }
        String foldedValue = fold(cleanValue);
        if (foldedValue.startsWith("motivo:")) {
            cleanValue = cleanValue.substring("motivo:".length()).trim();
        } else if (foldedValue.startsWith("motivo ")) {
            cleanValue = cleanValue.substring("motivo ".length()).trim();
        }
        return cleanValue.length() > MAX_REASON_LENGTH ? cleanValue.substring(0, MAX_REASON_LENGTH).trim() : cleanValue;
    }

    private static String tellCountText(int count) {
        return count == 1 ? "1 tell" : count + " tells";
    }

    private static boolean isLocalPlayer(String playerName) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        return client != null
            && client.field_1724 != null
            && client.field_1724.method_5477().getString().equalsIgnoreCase(playerName);
    }

    /**
     * Matches "/afk" alone or followed by a space, ignoring case, so "/afkx" is not an afk
     * command.
     */
    private static boolean isAfkCommand(String chatText) {
        String cleanText = chatText == null ? "" : chatText.trim().toLowerCase(Locale.ROOT);
        return cleanText.equals("/afk") || cleanText.startsWith("/afk ");
    }

    private static boolean isAfkVisibleFor(java.util.UUID playerUuid, java.util.UUID localPlayerUuid) {
        if (sameUuid(playerUuid, localPlayerUuid)) {
            return afk;
        }
        return TalkBalloonStyleSyncService.isAfk(playerUuid);
    }

    private static boolean sameUuid(java.util.UUID left, java.util.UUID right) {
        return left != null && left.equals(right);
    }

    /**
     * NFKD splits accented letters into base plus mark, the marks are removed, and the result is
     * lowercased, so "É" becomes "e".
     */
    private static String fold(String value) {
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFKD);
        return DIACRITICS.matcher(normalized).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
