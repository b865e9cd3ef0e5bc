/*
 * Decides, for each incoming chat message, whether to hide it, re-post it with extra buttons, or
 * post a separate message built by WelcomeMessageFormatter. handleIncomingMessage runs a fixed
 * chain: streamer hiding, ignored-tell blocking, per-player chat blocking and the PwTeleportButton
 * hook, then, once the shouldScan prefilter passes, mcMMO milestone, site purchase, and welcome or
 * join detection on a length-capped prefix of the text. Each detector tries a configured regex
 * first and falls back to hand-written string scanning, and every extracted name goes through the
 * same 3–16 character check. A static map of recent detections, shared by all handler instances,
 * suppresses repeats within the configured window.
 */
package com.lorrivex.welcomer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

public final class WelcomeMessageHandler {
    /**
     * Found with the ASCII-only indexOfIgnoreCase, so case differs only in A–Z; in strict mode the
     * parts below must also be present.
     */
    private static final String WELCOME_MARKER = "bem-vind";
    /**
     * Checked with String.contains, so unlike the marker these must match case exactly, and all of
     * them must lie within the first maxMessageScanLength characters.
     */
    private static final String[] REQUIRED_ZENUS_WELCOME_PARTS = {
            "Bem-vind@,",
            "Estamos felizes que você chegou.",
            "Alguns comandos úteis para começar",
            "/ajudas",
            "/rtp",
            "Divirta-se e aproveite sua aventura!"
    };

    /**
     * The four patterns are compiled once in the constructor; every other setting is read from
     * this object on each call.
     */
    private final WelcomeButtonConfig config;
    /**
     * Each of the four patterns is null when its regex failed to compile, and each use checks for
     * null and drops to the string-scanning fallback.
     */
    private final Pattern configuredPattern;
    private final Pattern configuredJoinPattern;
    private final Pattern configuredMcmmoPattern;
    private final Pattern configuredServerPurchasePattern;
    /**
     * Maps a type-prefixed key to the last time, in epoch milliseconds, it was seen. Static, so
     * the handler built anew on every config save or reload keeps it.
     */
    private static final Map<String, Long> recentDetections = new HashMap<>();

    /**
     * Compiles every configured regex with CASE_INSENSITIVE and UNICODE_CASE; an invalid one is
     * logged and leaves its field null instead of failing construction.
     */
    public WelcomeMessageHandler(WelcomeButtonConfig config) {
        this.config = config;
        this.configuredPattern = compilePattern(config.detectionRegex);
        this.configuredJoinPattern = compilePattern(config.joinDetectionRegex);
        this.configuredMcmmoPattern = compilePattern(config.mcmmoGgRegex);
        this.configuredServerPurchasePattern = compilePattern(config.serverPurchaseGgRegex);
    }

    /**
     * Returns true when the original message is to be withheld: hidden outright, or re-posted in
     * altered form. A false result after a site purchase or a non-button mcMMO match means the GG
     * message is posted alongside the unchanged original.
     */
    public boolean handleIncomingMessage(class_2561 message) {
        if (message == null) {
            return false;
        }

        if (!BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return false;
        }

        String rawMessage = message.getString();
        // Runs before any hiding check, so AutoReturnManager sees every message on an active
        // server, including those hidden below.
        AutoReturnManager.handleChatMessage(rawMessage);
        boolean tellMessage = ChatChannelSelector.isTellMessage(rawMessage);
        if (tellMessage) {
            // Marked before streamer hiding, so a tell still counts as seen even when it is then
            // hidden.
            BoasVindasButtonClient.markTellMessageSeen();
        }
        // Hiding comes before the AFK tell handling, so a hidden or blocked tell never reaches
        // AfkManager.
        if (shouldHideForStreamer(rawMessage)) {
            return true;
        }
        if (tellMessage && shouldBlockIgnoredTell(rawMessage)) {
            return true;
        }
        if (tellMessage) {
            AfkManager.handleIncomingTell(rawMessage);
        }
        if (handlePlayerChatBlocking(rawMessage, message)) {
            return true;
        }

        // When the teleport hook returns a message, it is posted in place of the original and no
        // detector runs.
        Optional<class_2561> pwTeleportMessage = PwTeleportButton.appendTeleportButton(message, config);
        if (pwTeleportMessage.isPresent()) {
            BoasVindasButtonClient.addWelcomerMessage(pwTeleportMessage.get());
            return true;
        }

        if (!shouldScan(rawMessage)) {
            return false;
        }

        // All detectors below see only this prefix, so a name placed past maxMessageScanLength
        // characters cannot be found.
        String scanMessage = limitScanMessage(rawMessage);
        if (handleMcmmoMilestone(message, scanMessage)) {
            return true;
        }

        // A purchase match stops further detection but keeps the original visible.
        if (handleServerPurchase(scanMessage)) {
            return false;
        }

        Optional<DetectedMessage> detectedMessage = detectMessage(scanMessage);
        if (detectedMessage.isEmpty()) {
            return false;
        }

        DetectedMessage detected = detectedMessage.get();
        // Messages from ignored players fall through unchanged: nothing is posted and the original
        // stays.
        if (config.isIgnoredPlayer(detected.playerName())) {
            logIgnoredPlayer(detected.playerName());
            return false;
        }

        // A repeat posts nothing, yet still returns the replace setting, so with replacing on, a
        // repeated welcome stays hidden instead of reappearing raw.
        if (isDuplicate(detected.playerName(), detected.type())) {
            return shouldReplaceOriginal(detected.type());
        }

        class_2561 formattedMessage = WelcomeMessageFormatter.buildIncomingMessage(detected.playerName(), config, detected.type());
        // The sound is tied to buttons: with both action and ignore buttons off, no notification
        // type is passed.
        boolean hasVisibleAction = config.actionButtonsEnabled || config.ignoreButtonEnabled;
        WelcomeMessageType notificationType = shouldPlayNotificationSound(detected.type(), hasVisibleAction) ? detected.type() : null;
        BoasVindasButtonClient.addWelcomerMessage(formattedMessage, notificationType);
        return shouldReplaceOriginal(detected.type());
    }

    /**
     * Defaults to NEW_PLAYER; previews skip detection, the ignore list and the duplicate check.
     */
    public void showPreview(String playerName) {
        showPreview(playerName, WelcomeMessageType.NEW_PLAYER);
    }

    public void showPreview(String playerName, WelcomeMessageType type) {
        class_2561 previewMessage = WelcomeMessageFormatter.buildIncomingMessage(playerName, config, type);
        BoasVindasButtonClient.addWelcomerMessage(previewMessage);
    }

    /**
     * Welcome detection wins over join detection: once a message passes isZenusWelcomeMessage, its
     * result is returned even when no name is found, and the join check is not tried.
     */
    private Optional<DetectedMessage> detectMessage(String rawMessage) {
        if (config.newPlayerMessagesEnabled && isZenusWelcomeMessage(rawMessage)) {
            Optional<DetectedMessage> detected = extractPlayerName(rawMessage)
                    .map(playerName -> new DetectedMessage(playerName, WelcomeMessageType.NEW_PLAYER));
            detected.ifPresent(this::logDetectedMessage);
            return detected;
        }

        if (config.joinGreetingMessagesEnabled && config.detectPlayerJoinMessages && looksLikePlayerJoinCandidate(rawMessage)) {
            Optional<DetectedMessage> detected = extractPlayerJoinName(rawMessage)
                    .map(playerName -> new DetectedMessage(playerName, WelcomeMessageType.PLAYER_JOIN));
            if (detected.isPresent()) {
                logDetectedMessage(detected.get());
                return detected;
            }

            // Reached only when the message looked like a join but no name could be extracted.
            logIgnoredJoinCandidate(rawMessage);
        }

        return Optional.empty();
    }

    /**
     * Returns true only in button mode, where the original is re-posted with GG buttons; otherwise
     * a separate GG message is posted and the original is kept.
     */
    private boolean handleMcmmoMilestone(class_2561 originalMessage, String rawMessage) {
        if (!config.mcmmoGgEnabled || !looksLikeMcmmoMilestone(rawMessage)) {
            return false;
        }

        Optional<McmmoMilestone> milestone = extractMcmmoMilestone(rawMessage);
        if (milestone.isEmpty()) {
            return false;
        }

        McmmoMilestone detected = milestone.get();
        // A milestone below the minimum is left as it came.
        if (detected.level() < config.mcmmoGgMinimumLevel) {
            return false;
        }

        // The level is part of the key, so the same player reaching a new level is not a
        // duplicate; isDuplicate adds the type prefix.
        String duplicateKey = "mcmmo:" + detected.playerName() + ":" + detected.levelText();
        if (isDuplicate(duplicateKey, WelcomeMessageType.MCMMO_MILESTONE)) {
            // A repeat posts nothing but returns the same value as a first hit, so a re-posted
            // original is not shown twice.
            return config.mcmmoGgButtonEnabled;
        }

        class_2561 formattedMessage = config.mcmmoGgButtonEnabled
                ? WelcomeMessageFormatter.appendMcmmoGgButtons(originalMessage, detected.playerName(), config)
                : WelcomeMessageFormatter.buildMcmmoGgMessage(detected.playerName(), detected.levelText(), config);
        BoasVindasButtonClient.addWelcomerMessage(formattedMessage, false);

        if (config.logDetections) {
            BoasVindasButtonClient.logInfo("Detected mcMMO milestone for player '" + detected.playerName() + "' level " + detected.levelText());
        }
        return config.mcmmoGgButtonEnabled;
    }

    private boolean handleServerPurchase(String rawMessage) {
        if (!config.serverPurchaseGgEnabled || !looksLikeServerPurchase(rawMessage)) {
            return false;
        }

        Optional<ServerPurchase> purchase = extractServerPurchase(rawMessage);
        if (purchase.isEmpty()) {
            return false;
        }

        ServerPurchase detected = purchase.get();
        // The purchase text is part of the key, so two different purchases by one player are both
        // announced.
        String duplicateKey = "site_purchase:" + detected.playerName() + ":" + detected.purchaseText();
        if (isDuplicate(duplicateKey, WelcomeMessageType.SERVER_PURCHASE)) {
            return true;
        }

        class_2561 formattedMessage = WelcomeMessageFormatter.buildServerPurchaseGgMessage(detected.playerName(), detected.purchaseText(), config);
        BoasVindasButtonClient.addWelcomerMessage(formattedMessage, false);

        if (config.logDetections) {
            BoasVindasButtonClient.logInfo("Detected SITE purchase for player '" + detected.playerName() + "': " + detected.purchaseText());
        }
        return true;
    }

    /**
     * Own messages are neither blocked nor given a button; a blocked sender's message is hidden,
     * and other player chat is re-posted with a block button when those buttons are on.
     */
    private boolean handlePlayerChatBlocking(String rawMessage, class_2561 originalMessage) {
        if (!ChatMessageClassifier.isPlayerChatCategory(ChatMessageClassifier.classify(rawMessage))) {
            return false;
        }

        Optional<String> playerName = ChatMessageClassifier.extractPlayerName(rawMessage);
        if (playerName.isEmpty() || isLocalPlayer(playerName.get())) {
            return false;
        }

        if (config.isBlockedChatPlayer(playerName.get())) {
            return true;
        }

        if (!config.chatPlayerBlockButtonsEnabled) {
            return false;
        }

        BoasVindasButtonClient.addWelcomerMessage(buildBlockablePlayerChatMessage(originalMessage, playerName.get()));
        return true;
    }

    /**
     * Builds on method_27661 of the original, adding a space and a [Bloquear] label whose click
     * event comes from buttonClickMode and whose hover text names the player.
     */
    private class_2561 buildBlockablePlayerChatMessage(class_2561 originalMessage, String playerName) {
        String command = "/zenusutils blockchat " + playerName;
        class_5250 message = originalMessage.method_27661();
        message.method_10852(class_2561.method_43470(" "));
        message.method_10852(class_2561.method_43470("[Bloquear]")
                .method_27696(class_2583.field_24360
                        .method_36139(0xF06A5B)
                        .method_10982(true)
                        .method_10958(buildClickEvent(command))
                        .method_10949(new class_2568.class_10613(class_2561.method_43470("Bloquear mensagens de " + playerName + ".")))));
        return message;
    }

    /**
     * SUGGEST_COMMAND selects class_10610; every other mode selects class_10609.
     */
    private class_2558 buildClickEvent(String command) {
        return config.buttonClickMode == WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND
                ? new class_2558.class_10610(command)
                : new class_2558.class_10609(command);
    }

    /**
     * While the client or field_1724 is null this reports false, so no message is treated as the
     * player's own at that time.
     */
    private boolean isLocalPlayer(String playerName) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return false;
        }

        return canonicalPlayerName(playerName).equals(canonicalPlayerName(client.field_1724.method_5477().getString()));
    }

    /**
     * Trims, drops one leading dot and lower-cases with Locale.ROOT, so " .Steve" and "steve"
     * compare equal; a second leading dot stays.
     */
    private static String canonicalPlayerName(String playerName) {
        String cleanName = playerName == null ? "" : playerName.trim();
        if (cleanName.startsWith(".")) {
            cleanName = cleanName.substring(1);
        }
        return cleanName.toLowerCase(Locale.ROOT);
    }

    /**
     * Drops to the fallback when there is no pattern, no match, a group index beyond groupCount,
     * an invalid name or a level without digits.
     */
    private Optional<McmmoMilestone> extractMcmmoMilestone(String rawMessage) {
        if (configuredMcmmoPattern == null) {
            return extractMcmmoMilestoneFallback(rawMessage);
        }

        Matcher matcher = configuredMcmmoPattern.matcher(rawMessage);
        if (!matcher.find() || config.mcmmoGgPlayerGroup > matcher.groupCount() || config.mcmmoGgLevelGroup > matcher.groupCount()) {
            return extractMcmmoMilestoneFallback(rawMessage);
        }

        Optional<String> playerName = sanitizePlayerName(matcher.group(config.mcmmoGgPlayerGroup));
        String levelText = matcher.group(config.mcmmoGgLevelGroup);
        // parseLevel keeps only digits, so a group text of "1.000" gives level 1000 while
        // levelText keeps "1.000".
        int level = parseLevel(levelText);
        if (playerName.isEmpty() || level < 0) {
            return extractMcmmoMilestoneFallback(rawMessage);
        }

        return Optional.of(new McmmoMilestone(playerName.get(), levelText, level));
    }

    /**
     * The player is the last valid name token before " chegou no ", and the level is the first
     * number after the earliest marker found. Example: "[mcMMO] Steve chegou no nível 1.000 de
     * Mineração" gives tokens "mcMMO" then "Steve", so Steve; "nível de" and "nivel" are absent,
     * "nível" matches, and the first number after it is "1.000", level 1000.
     */
    private Optional<McmmoMilestone> extractMcmmoMilestoneFallback(String rawMessage) {
        int reachedIndex = indexOfIgnoreCase(rawMessage, " chegou no ");
        if (reachedIndex < 0) {
            return Optional.empty();
        }

        Optional<String> playerName = extractLastNameToken(rawMessage.substring(0, reachedIndex));
        if (playerName.isEmpty()) {
            return Optional.empty();
        }

        // Markers are tried in this order over the whole message, not only after " chegou no ";
        // matching is ASCII-only, so an upper-case "Í" does not match "í".
        int levelMarkerIndex = indexOfIgnoreCase(rawMessage, "nível de");
        if (levelMarkerIndex < 0) {
            levelMarkerIndex = indexOfIgnoreCase(rawMessage, "nivel");
        }
        if (levelMarkerIndex < 0) {
            levelMarkerIndex = indexOfIgnoreCase(rawMessage, "nível");
        }
        if (levelMarkerIndex < 0) {
            return Optional.empty();
        }

        String afterLevelMarker = rawMessage.substring(levelMarkerIndex);
        String levelText = extractFirstNumber(afterLevelMarker);
        int level = parseLevel(levelText);
        if (level < 0) {
            return Optional.empty();
        }

        return Optional.of(new McmmoMilestone(playerName.get(), levelText, level));
    }

    private Optional<ServerPurchase> extractServerPurchase(String rawMessage) {
        // A regex match whose name is invalid or whose purchase text is blank also drops to the
        // fallback.
        if (configuredServerPurchasePattern != null) {
            Matcher matcher = configuredServerPurchasePattern.matcher(rawMessage);
            if (matcher.find() && config.serverPurchaseGgPlayerGroup <= matcher.groupCount() && config.serverPurchaseGgPurchaseGroup <= matcher.groupCount()) {
                Optional<String> playerName = sanitizePlayerName(matcher.group(config.serverPurchaseGgPlayerGroup));
                String purchaseText = sanitizePurchaseText(matcher.group(config.serverPurchaseGgPurchaseGroup));
                if (playerName.isPresent() && !purchaseText.isBlank()) {
                    return Optional.of(new ServerPurchase(playerName.get(), purchaseText));
                }
            }
        }

        return extractServerPurchaseFallback(rawMessage);
    }

    /**
     * Example: "SITE | O jogador Steve adquiriu VIP Ouro!" leaves "Steve adquiriu VIP Ouro!" after
     * the marker; " adquiriu " splits it into the name Steve and the purchase "VIP Ouro", the "!"
     * being stripped by sanitizePurchaseText.
     */
    private Optional<ServerPurchase> extractServerPurchaseFallback(String rawMessage) {
        int markerIndex = indexOfIgnoreCase(rawMessage, "site | o jogador");
        if (markerIndex < 0) {
            return Optional.empty();
        }

        String afterMarker = rawMessage.substring(markerIndex + "site | o jogador".length()).trim();
        int acquiredIndex = indexOfIgnoreCase(afterMarker, " adquiriu ");
        int acquiredLength = " adquiriu ".length();
        if (acquiredIndex < 0) {
            // Second try for when " adquiriu" is not followed by a space, such as at the end of
            // the text.
            acquiredIndex = indexOfIgnoreCase(afterMarker, " adquiriu");
            acquiredLength = " adquiriu".length();
        }
        if (acquiredIndex < 0) {
            return Optional.empty();
        }

        Optional<String> playerName = extractLastNameToken(afterMarker.substring(0, acquiredIndex));
        String purchaseText = sanitizePurchaseText(afterMarker.substring(acquiredIndex + acquiredLength));
        if (playerName.isEmpty() || purchaseText.isBlank()) {
            return Optional.empty();
        }

        return Optional.of(new ServerPurchase(playerName.get(), purchaseText));
    }

    private Optional<String> extractPlayerName(String rawMessage) {
        Optional<String> configuredMatch = extractWithConfiguredPattern(rawMessage);
        if (configuredMatch.isPresent()) {
            return configuredMatch;
        }

        return extractWithFallbackHeuristic(rawMessage);
    }

    /**
     * Tries the ranked join form first, then the configured regex, then the simple form. When the
     * regex matches with a usable group, its result is final, even if the name is invalid and the
     * simple form would have found one.
     */
    private Optional<String> extractPlayerJoinName(String rawMessage) {
        Optional<String> directMatch = extractJoinNameAfterRank(rawMessage);
        if (directMatch.isPresent()) {
            return directMatch;
        }

        if (configuredJoinPattern == null) {
            return extractSimpleJoinName(rawMessage);
        }

        Matcher matcher = configuredJoinPattern.matcher(rawMessage);
        if (matcher.find() && config.joinPlayerNameGroup <= matcher.groupCount()) {
            return sanitizePlayerName(matcher.group(config.joinPlayerNameGroup));
        }

        return extractSimpleJoinName(rawMessage);
    }

    private Optional<String> extractWithConfiguredPattern(String rawMessage) {
        if (configuredPattern == null) {
            return Optional.empty();
        }

        Matcher matcher = configuredPattern.matcher(rawMessage);
        // A group index beyond the pattern's group count yields no name rather than an exception.
        if (!matcher.find() || config.playerNameGroup > matcher.groupCount()) {
            return Optional.empty();
        }

        return sanitizePlayerName(matcher.group(config.playerNameGroup));
    }

    /**
     * Takes the last valid name token between the marker and the first newline or "!" within
     * maxMessageScanLength characters. Example: "Bem-vind@, Steve! ..." cuts to "Bem-vind@,
     * Steve"; tokens "Bem", "vind" and "Steve" are valid in turn, and the last, Steve, is kept.
     */
    private Optional<String> extractWithFallbackHeuristic(String rawMessage) {
        int markerIndex = findWelcomeMarker(rawMessage);
        if (markerIndex < 0) {
            return Optional.empty();
        }

        int chunkEnd = Math.min(rawMessage.length(), markerIndex + config.maxMessageScanLength);
        String relevantChunk = rawMessage.substring(markerIndex, chunkEnd);
        int lineBreakIndex = relevantChunk.indexOf('\n');
        if (lineBreakIndex >= 0) {
            relevantChunk = relevantChunk.substring(0, lineBreakIndex);
        }

        int exclamationIndex = relevantChunk.indexOf('!');
        if (exclamationIndex >= 0) {
            relevantChunk = relevantChunk.substring(0, exclamationIndex);
        }

        String candidate = null;
        int candidateStart = -1;
        // Tokens are runs of name characters plus dots; each valid one overwrites candidate, so
        // the last wins.
        for (int index = 0; index < relevantChunk.length(); index++) {
            char character = relevantChunk.charAt(index);
            if (isPotentialMinecraftNameCharacter(character)) {
                if (candidateStart < 0) {
                    candidateStart = index;
                }
            } else if (candidateStart >= 0) {
                Optional<String> sanitizedCandidate = sanitizePlayerName(relevantChunk.substring(candidateStart, index));
                if (sanitizedCandidate.isPresent()) {
                    candidate = sanitizedCandidate.get();
                }
                candidateStart = -1;
            }
        }

        // Flushes a token that runs to the end of the chunk, since the loop only closes a token on
        // a non-name character.
        if (candidateStart >= 0) {
            Optional<String> sanitizedCandidate = sanitizePlayerName(relevantChunk.substring(candidateStart));
            if (sanitizedCandidate.isPresent()) {
                candidate = sanitizedCandidate.get();
            }
        }

        return sanitizePlayerName(candidate);
    }

    /**
     * Accepts "+ ... [<text containing " head">] Name" with nothing but whitespace after the name.
     * Example: "+ [Rank Head] Steve" finds "+" at 0, "[" at 2 and "]" at 11; the bracket text
     * contains " Head", and Steve ends the message, so Steve is returned. A bracket holding just
     * "Head" fails, as the space is required.
     */
    private Optional<String> extractJoinNameAfterRank(String rawMessage) {
        int joinMarkerIndex = rawMessage.indexOf('+');
        if (joinMarkerIndex < 0) {
            return Optional.empty();
        }

        int rankEndIndex = rawMessage.lastIndexOf(']');
        // With no "]" this searches from -1 and returns -1, which the next check rejects because
        // it is not after the "+".
        int rankStartIndex = rawMessage.lastIndexOf('[', rankEndIndex);
        // The bracket pair must follow the first "+", and at least one character must follow "]".
        if (rankStartIndex <= joinMarkerIndex || rankEndIndex <= rankStartIndex || rankEndIndex + 1 >= rawMessage.length()) {
            return Optional.empty();
        }

        String rankContent = rawMessage.substring(rankStartIndex + 1, rankEndIndex);
        if (indexOfIgnoreCase(rankContent, " head") < 0) {
            return Optional.empty();
        }

        int nameStartIndex = rankEndIndex + 1;
        while (nameStartIndex < rawMessage.length() && Character.isWhitespace(rawMessage.charAt(nameStartIndex))) {
            nameStartIndex++;
        }

        int nameEndIndex = nameStartIndex;
        while (nameEndIndex < rawMessage.length() && isPotentialMinecraftNameCharacter(rawMessage.charAt(nameEndIndex))) {
            nameEndIndex++;
        }

        if (nameEndIndex <= nameStartIndex) {
            return Optional.empty();
        }

        String afterName = rawMessage.substring(nameEndIndex);
        // Any non-whitespace text after the name rejects the match.
        if (!afterName.isBlank()) {
            return Optional.empty();
        }

        return sanitizePlayerName(rawMessage.substring(nameStartIndex, nameEndIndex));
    }

    /**
     * After the first "+", exactly one valid, non-numeric name token must remain, and no "!" may
     * appear. "+ Steve" gives Steve; "+ Steve entrou" has two tokens and gives nothing; "+ 1234"
     * has only a numeric token and gives nothing. Each occurrence is counted, so a repeated name
     * also fails.
     */
    private Optional<String> extractSimpleJoinName(String rawMessage) {
        int joinMarkerIndex = rawMessage.indexOf('+');
        // A "+" as the last character leaves nothing to scan.
        if (joinMarkerIndex < 0 || joinMarkerIndex + 1 >= rawMessage.length()) {
            return Optional.empty();
        }

        String afterJoinMarker = rawMessage.substring(joinMarkerIndex + 1).trim();
        if (afterJoinMarker.isBlank() || afterJoinMarker.contains("!")) {
            return Optional.empty();
        }

        String candidate = null;
        int candidateCount = 0;
        int candidateStart = -1;
        for (int index = 0; index < afterJoinMarker.length(); index++) {
            char character = afterJoinMarker.charAt(index);
            if (isPotentialMinecraftNameCharacter(character)) {
                if (candidateStart < 0) {
                    candidateStart = index;
                }
            } else {
                if (candidateStart >= 0) {
                    Optional<String> sanitizedCandidate = sanitizePlayerName(afterJoinMarker.substring(candidateStart, index));
                    if (sanitizedCandidate.isPresent() && !isPurelyNumeric(sanitizedCandidate.get())) {
                        candidate = sanitizedCandidate.get();
                        candidateCount++;
                    }
                }
                candidateStart = -1;
            }
        }

        if (candidateStart >= 0) {
            Optional<String> sanitizedCandidate = sanitizePlayerName(afterJoinMarker.substring(candidateStart));
            if (sanitizedCandidate.isPresent() && !isPurelyNumeric(sanitizedCandidate.get())) {
                candidate = sanitizedCandidate.get();
                candidateCount++;
            }
        }

        return candidateCount == 1 ? Optional.of(candidate) : Optional.empty();
    }

    /**
     * Same token scan as the welcome heuristic, but over the whole given text with no newline or
     * "!" cut.
     */
    private Optional<String> extractLastNameToken(String rawMessage) {
        String candidate = null;
        int candidateStart = -1;
        for (int index = 0; index < rawMessage.length(); index++) {
            char character = rawMessage.charAt(index);
            if (isPotentialMinecraftNameCharacter(character)) {
                if (candidateStart < 0) {
                    candidateStart = index;
                }
            } else {
                if (candidateStart >= 0) {
                    Optional<String> sanitizedCandidate = sanitizePlayerName(rawMessage.substring(candidateStart, index));
                    if (sanitizedCandidate.isPresent()) {
                        candidate = sanitizedCandidate.get();
                    }
                }
                candidateStart = -1;
            }
        }

        if (candidateStart >= 0) {
            Optional<String> sanitizedCandidate = sanitizePlayerName(rawMessage.substring(candidateStart));
            if (sanitizedCandidate.isPresent()) {
                candidate = sanitizedCandidate.get();
            }
        }

        return sanitizePlayerName(candidate);
    }

    private int findWelcomeMarker(String rawMessage) {
        return indexOfIgnoreCase(rawMessage, WELCOME_MARKER);
    }

    /**
     * Returns the trimmed text when it is a valid name, otherwise empty; null gives empty.
     */
    private Optional<String> sanitizePlayerName(String playerName) {
        if (playerName == null) {
            return Optional.empty();
        }

        String trimmed = playerName.trim();
        if (!isValidMinecraftName(trimmed)) {
            return Optional.empty();
        }

        return Optional.of(trimmed);
    }

    /**
     * A syntax error returns null after logging the regex and exception.
     */
    private Pattern compilePattern(String regex) {
        try {
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (PatternSyntaxException exception) {
            BoasVindasButtonClient.LOGGER.warn("Regex inválida na configuração: {}", regex, exception);
            return null;
        }
    }

    /**
     * Prefilter built from the same predicates the detectors use, so the extraction code runs only
     * for messages that one enabled feature could handle.
     */
    private boolean shouldScan(String rawMessage) {
        return rawMessage != null
                && !rawMessage.isBlank()
                && passesDetectionChatFilter(rawMessage)
                && ((config.newPlayerMessagesEnabled && isZenusWelcomeMessage(rawMessage))
                || (config.joinGreetingMessagesEnabled && config.detectPlayerJoinMessages && looksLikePlayerJoinCandidate(rawMessage))
                || (config.mcmmoGgEnabled && looksLikeMcmmoMilestone(rawMessage))
                || (config.serverPurchaseGgEnabled && looksLikeServerPurchase(rawMessage)));
    }

    private boolean passesDetectionChatFilter(String rawMessage) {
        // When the filter is on and its term list is null or has only blank terms, no message
        // passes and all detection stops.
        return !config.detectionChatFilterEnabled || containsAnyConfiguredTerm(rawMessage, config.detectionChatFilterTerms);
    }

    private boolean shouldHideForStreamer(String rawMessage) {
        if (!config.streamerModeEnabled || rawMessage == null || rawMessage.isBlank()) {
            return false;
        }

        // With either tell setting on, every tell is hidden; any message containing a blocked term
        // is hidden too.
        boolean shouldHide = ((config.streamerBlockTellMessages || config.tellHideInStreamerMode)
                && ChatChannelSelector.isTellMessage(rawMessage))
                || containsAnyConfiguredTerm(rawMessage, config.streamerBlockedChatTerms);
        if (shouldHide && config.logDetections) {
            BoasVindasButtonClient.logInfo("Mensagem ocultada pelo modo streamer: " + abbreviateForLog(rawMessage));
        }
        return shouldHide;
    }

    /**
     * Applies only to tells whose lower-cased text contains "mensagem de" and whose sender, as
     * extracted by ChatMessageClassifier, is on the ignore list.
     */
    private boolean shouldBlockIgnoredTell(String rawMessage) {
        if (!config.tellBlockIgnoredPlayers || rawMessage == null) {
            return false;
        }

        String lowerMessage = rawMessage.toLowerCase(Locale.ROOT);
        if (!lowerMessage.contains("mensagem de")) {
            return false;
        }

        return ChatMessageClassifier.extractPlayerName(rawMessage)
                .map(config::isIgnoredPlayer)
                .orElse(false);
    }

    private boolean containsAnyConfiguredTerm(String rawMessage, Iterable<String> terms) {
        if (terms == null) {
            return false;
        }

        for (String term : terms) {
            // Terms are trimmed and blank ones skipped; matching ignores case for A–Z only.
            if (term != null && !term.trim().isBlank() && indexOfIgnoreCase(rawMessage, term.trim()) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The key is the type name plus the canonical detection key, so the same player can trigger
     * different types independently. The timestamp is refreshed even on a duplicate, so with a
     * 5000 ms window, hits at 0, 3000 and 7000 ms are suppressed at 3000 and again at 7000, since
     * 7000 − 3000 < 5000.
     */
    private boolean isDuplicate(String detectionKey, WelcomeMessageType type) {
        long now = System.currentTimeMillis();
        String key = type.name() + ":" + canonicalPlayerKey(detectionKey);
        // Entries live at least 10 seconds; a window of 0 makes no message a duplicate, as the gap
        // is never below 0.
        long evictionWindowMillis = Math.max(config.duplicateWindowMillis, 10_000);
        recentDetections.entrySet().removeIf(entry -> now - entry.getValue() > evictionWindowMillis);

        Long previousTimestamp = recentDetections.put(key, now);
        boolean duplicate = previousTimestamp != null && now - previousTimestamp < config.duplicateWindowMillis;
        if (duplicate && config.logDetections) {
            BoasVindasButtonClient.logInfo("Skipped duplicate " + type + " message for player '" + detectionKey + "'");
        }
        return duplicate;
    }

    /**
     * Null yields an empty key; otherwise the same trim, leading-dot drop and lower-casing as
     * canonicalPlayerName.
     */
    private static String canonicalPlayerKey(String playerName) {
        if (playerName == null) {
            return "";
        }

        String cleanName = playerName.trim();
        if (cleanName.startsWith(".")) {
            cleanName = cleanName.substring(1);
        }
        return cleanName.toLowerCase(Locale.ROOT);
    }

    private static int indexOfIgnoreCase(String source, String needle) {
        return indexOfIgnoreCase(source, needle, source.length());
    }

    /**
     * A match must lie fully within the first maxChars characters. Example: "Bem-vindo" and "VIND"
     * with maxChars 6 give maxStart 2, so the match at 4 is missed and -1 returned; with maxChars
     * 9 it returns 4.
     */
    private static int indexOfIgnoreCase(String source, String needle, int maxChars) {
        int sourceLength = source.length();
        int needleLength = needle.length();
        int maxLength = Math.min(sourceLength, Math.max(0, maxChars));
        int maxStart = maxLength - needleLength;
        for (int start = 0; start <= maxStart; start++) {
            int offset = 0;
            while (offset < needleLength && equalsIgnoreCaseAscii(source.charAt(start + offset), needle.charAt(offset))) {
                offset++;
            }
            if (offset == needleLength) {
                return start;
            }
        }
        return -1;
    }

    private String limitScanMessage(String rawMessage) {
        return rawMessage.length() <= config.maxMessageScanLength
                ? rawMessage
                : rawMessage.substring(0, config.maxMessageScanLength);
    }

    /**
     * Checked against the same capped prefix, so a required part past the limit fails strict mode.
     */
    private boolean containsRequiredZenusWelcomeParts(String rawMessage) {
        String scanMessage = limitScanMessage(rawMessage);
        for (String requiredPart : REQUIRED_ZENUS_WELCOME_PARTS) {
            if (!scanMessage.contains(requiredPart)) {
                return false;
            }
        }

        return true;
    }

    private boolean isZenusWelcomeMessage(String rawMessage) {
        // The marker must start early enough to end within the first maxMessageScanLength
        // characters.
        return indexOfIgnoreCase(rawMessage, WELCOME_MARKER, config.maxMessageScanLength) >= 0
                && (!config.strictZenusWelcomeOnly || containsRequiredZenusWelcomeParts(rawMessage));
    }

    /**
     * Needs a "+" and no "!" in the trimmed prefix, then runs a full name extraction, so the
     * prefilter only passes messages that will yield a join name.
     */
    private boolean looksLikePlayerJoinCandidate(String rawMessage) {
        String scanMessage = limitScanMessage(rawMessage).trim();
        int joinMarkerIndex = scanMessage.indexOf('+');
        if (joinMarkerIndex < 0 || scanMessage.contains("!")) {
            return false;
        }

        return extractJoinNameAfterRank(scanMessage).isPresent()
                || extractSimpleJoinName(scanMessage).isPresent();
    }

    /**
     * Only NEW_PLAYER messages ever replace the original.
     */
    private boolean shouldReplaceOriginal(WelcomeMessageType type) {
        return type == WelcomeMessageType.NEW_PLAYER && config.replaceOriginalMessage;
    }

    /**
     * Only NEW_PLAYER and PLAYER_JOIN can play a sound; milestones and purchases cannot.
     */
    private boolean shouldPlayNotificationSound(WelcomeMessageType type, boolean hasVisibleAction) {
        return config.notificationSoundEnabled
                && hasVisibleAction
                && ((type == WelcomeMessageType.NEW_PLAYER && config.notificationSoundForNewPlayers)
                || (type == WelcomeMessageType.PLAYER_JOIN && config.notificationSoundForJoinMessages));
    }

    private boolean looksLikeMcmmoMilestone(String rawMessage) {
        String scanMessage = limitScanMessage(rawMessage);
        // Both "mcmmo" and a "chegou no nível"/"nivel" phrase must appear within the scan prefix.
        return indexOfIgnoreCase(scanMessage, "mcmmo") >= 0
                && (indexOfIgnoreCase(scanMessage, "chegou no nível") >= 0
                || indexOfIgnoreCase(scanMessage, "chegou no nivel") >= 0);
    }

    private boolean looksLikeServerPurchase(String rawMessage) {
        String scanMessage = limitScanMessage(rawMessage);
        return indexOfIgnoreCase(scanMessage, "site | o jogador") >= 0
                && indexOfIgnoreCase(scanMessage, " adquiriu") >= 0;
    }

    /**
     * Example: "  VIP\nOuro!!  " becomes "VIP Ouro" after trimming, joining lines, collapsing
     * spaces and stripping trailing ".!?" marks; results are cut to 96 characters.
     */
    private static String sanitizePurchaseText(String purchaseText) {
        String cleanText = purchaseText == null ? "" : purchaseText.trim();
        cleanText = cleanText.replaceAll("[\\r\\n]", " ");
        cleanText = cleanText.replaceAll("\\s+", " ");
        while (!cleanText.isBlank() && ".!?".indexOf(cleanText.charAt(cleanText.length() - 1)) >= 0) {
            cleanText = cleanText.substring(0, cleanText.length() - 1).trim();
        }
        return cleanText.length() > 96 ? cleanText.substring(0, 96).trim() : cleanText;
    }

    /**
     * Keeps only digits, so "1.000" is 1000; no digits, or a value beyond int range, gives -1.
     */
    private static int parseLevel(String levelText) {
        if (levelText == null) {
            return -1;
        }

        String digitsOnly = levelText.replaceAll("[^0-9]", "");
        if (digitsOnly.isBlank()) {
            return -1;
        }

        try {
            return Integer.parseInt(digitsOnly);
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    /**
     * Starts at the first digit and extends over digits, "." and ","; the first other character
     * ends it. "12, x" gives "12,", and parseLevel then reads 12.
     */
    private static String extractFirstNumber(String value) {
        if (value == null) {
            return "";
        }

        int startIndex = -1;
        int endIndex = -1;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (Character.isDigit(character)) {
                if (startIndex < 0) {
                    startIndex = index;
                }
                endIndex = index + 1;
            } else if (startIndex >= 0 && (character == '.' || character == ',')) {
                endIndex = index + 1;
            } else if (startIndex >= 0) {
                break;
            }
        }

        return startIndex < 0 ? "" : value.substring(startIndex, endIndex);
    }

    private static boolean equalsIgnoreCaseAscii(char left, char right) {
        return toLowerAscii(left) == toLowerAscii(right);
    }

    private static char toLowerAscii(char value) {
        // Only A–Z are shifted; accented and other letters compare exactly.
        return value >= 'A' && value <= 'Z' ? (char) (value + 32) : value;
    }

    private static boolean isPurelyNumeric(String value) {
        // Blank text is not numeric, so it is never rejected as a number.
        if (value == null || value.isBlank()) {
            return false;
        }

        for (int index = 0; index < value.length(); index++) {
            if (!Character.isDigit(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * An optional leading dot is not counted; the rest must be 3 to 16 of A–Z, a–z, 0–9 or "_".
     * ".abc" passes, "..abc" fails because its body contains a dot.
     */
    private static boolean isValidMinecraftName(String name) {
        int startIndex = name.startsWith(".") ? 1 : 0;
        int bodyLength = name.length() - startIndex;
        if (bodyLength < 3 || bodyLength > 16) {
            return false;
        }

        for (int index = startIndex; index < name.length(); index++) {
            if (!isMinecraftNameCharacter(name.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dots join tokens so a leading-dot name stays whole; a name directly followed by a period
     * becomes "Steve." and fails validation.
     */
    private static boolean isPotentialMinecraftNameCharacter(char character) {
        return character == '.' || isMinecraftNameCharacter(character);
    }

    private static boolean isMinecraftNameCharacter(char character) {
        return character == '_'
                || (character >= '0' && character <= '9')
                || (character >= 'A' && character <= 'Z')
                || (character >= 'a' && character <= 'z');
    }

    private void logDetectedMessage(DetectedMessage detectedMessage) {
        if (config.logDetections) {
            BoasVindasButtonClient.logInfo("Detected " + detectedMessage.type() + " message for player '" + detectedMessage.playerName() + "'");
        }
    }

    private void logIgnoredJoinCandidate(String rawMessage) {
        if (config.logDetections) {
            BoasVindasButtonClient.logInfo("Ignored player join candidate: " + abbreviateForLog(rawMessage));
        }
    }

    private void logIgnoredPlayer(String playerName) {
        if (config.logDetections) {
            BoasVindasButtonClient.logInfo("Skipped ignored player '" + playerName + "'");
        }
    }

    private String abbreviateForLog(String rawMessage) {
        String compact = rawMessage.replace('\n', ' ').replace('\r', ' ');
        // Newlines are flattened, and text longer than 240 characters is cut with "..." appended.
        return compact.length() <= 240 ? compact : compact.substring(0, 240) + "...";
    }

    private record DetectedMessage(String playerName, WelcomeMessageType type) {
    }

    /**
     * levelText keeps the text as seen for keys and display, while level is the parsed number
     * compared with the minimum.
     */
    private record McmmoMilestone(String playerName, String levelText, int level) {
    }

    private record ServerPurchase(String playerName, String purchaseText) {
    }
}
