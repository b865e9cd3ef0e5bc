/*
 * Builds the styled chat lines and plain outgoing chat strings for welcome, join, level-milestone
 * and purchase congratulations, reading every text, toggle and mode from a WelcomeButtonConfig.
 * Templates are filled by plain string replacement. appendHighlightedPlayer then splits the result
 * around the player name so the name gets its own bold color. Every clickable button goes through
 * buildButton and buildClickEvent, so the config's click mode applies to all of them, and each
 * button command starts with /zenusutils and ends with the player name. The class holds no state
 * beyond its color constants.
 */
package com.lorrivex.welcomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

public final class WelcomeMessageFormatter {
    /**
     * Color values passed to the text style. ACCENT_COLOR (used for hover text) and SITE_COLOR
     * (used for the purchase prefix) hold the same value but are separate constants, so changing
     * one leaves the other alone.
     */
    private static final int ACCENT_COLOR = 16171844;
    private static final int BODY_COLOR = 15985106;
    private static final int PLAYER_COLOR = 7264224;
    private static final int SUBTLE_COLOR = 11120824;
    private static final int BUTTON_COLOR = 9036653;
    private static final int IGNORE_BUTTON_COLOR = 15755867;
    private static final int MCMMO_COLOR = 7594078;
    private static final int SITE_COLOR = 16171844;

    private WelcomeMessageFormatter() {
    }

    /**
     * Parts are appended in a fixed order: the highlighted template, then the optional action
     * button, then the optional ignore button, then the optional description on a new line. Each
     * button is preceded by a single space.
     */
    public static class_2561 buildIncomingMessage(String playerName, WelcomeButtonConfig config, WelcomeMessageType messageType) {
        // The keyword is one of four, chosen by message type and action mode. For example,
        // PLAYER_JOIN with SEND_CHAT yields "/zenusutils sendjoin PlayerOne".
        String triggerCommand = "/zenusutils " + resolveActionKeyword(config, messageType) + " " + playerName;
        String triggerText = resolveButtonLabel(config, messageType);
        String triggerHover = resolveButtonHover(config, messageType);
        String ignoreCommand = "/zenusutils ignore " + playerName;
        // Uses config.serverName for %server%, unlike buildOutgoingMessage, which takes the server
        // name as an argument.
        String displayTemplate = buildTemplateMessage(
                playerName,
                resolveDisplayTemplate(config, messageType),
                config.serverName,
                config
        );

        class_5250 root = class_2561.method_43473();
        appendHighlightedPlayer(root, displayTemplate, playerName);

        if (config.actionButtonsEnabled) {
            root.method_10852(class_2561.method_43470(" "));
            root.method_10852(buildButton(triggerText, triggerHover, triggerCommand, BUTTON_COLOR, config));
        }

        if (config.ignoreButtonEnabled) {
            root.method_10852(class_2561.method_43470(" "));
            root.method_10852(buildButton(
                    "Ignorar",
                    "Não mostrar mais botões para este jogador.",
                    ignoreCommand,
                    IGNORE_BUTTON_COLOR,
                    config
            ));
        }

        // The description is appended raw, with no placeholder substitution, in the subtle color.
        if (!config.displayDescription.isBlank()) {
            root.method_10852(class_2561.method_43470("\n"));
            root.method_10852(styledLiteral(config.displayDescription, SUBTLE_COLOR, false));
        }

        return root;
    }

    /**
     * Returns a plain string rather than styled text. When random messages are enabled for this
     * type, repeated calls may pick different templates.
     */
    public static String buildOutgoingMessage(String playerName, WelcomeButtonConfig config, String serverName, WelcomeMessageType messageType) {
        return buildTemplateMessage(playerName, resolveRandomMessageTemplate(config, messageType), serverName, config);
    }

    /**
     * Only %player%, %level% and the literal backslash-n are substituted here, so %server% and
     * %greeting% in this template stay as typed.
     */
    public static class_2561 buildMcmmoGgMessage(String playerName, String levelText, WelcomeButtonConfig config) {
        String displayTemplate = config.mcmmoGgDisplayTemplate
                .replace("%player%", playerName)
                .replace("%level%", levelText)
                .replace("\\n", "\n")
                .trim();

        class_5250 root = class_2561.method_43473();
        root.method_10852(styledLiteral("[mcMMO] ", MCMMO_COLOR, true));
        appendHighlightedPlayer(root, displayTemplate, playerName);

        if (config.mcmmoGgButtonEnabled) {
            List<String> ggMessages = resolveMcmmoGgMessages(config);
            // The index in the command is the position in the filtered list, not in the config
            // list. A blank or null config entry therefore shifts the indices of the entries after
            // it.
            for (int index = 0; index < ggMessages.size(); index++) {
                String message = ggMessages.get(index);
                root.method_10852(class_2561.method_43470(" "));
                root.method_10852(buildButton(
                        buildMcmmoButtonLabel(message, index),
                        "Enviar /g " + message + ".",
                        "/zenusutils ggmsg " + index + " " + playerName,
                        BUTTON_COLOR,
                        config
                ));
            }
        }

        return root;
    }

    /**
     * A null original starts from an empty text. The GG buttons are skipped when the feature is
     * off or when the rendered text already contains "[GG]" or "[GGS]", which are the labels the
     * default messages produce.
     */
    public static class_2561 appendMcmmoGgButtons(class_2561 originalMessage, String playerName, WelcomeButtonConfig config) {
        class_5250 root = originalMessage == null ? class_2561.method_43473() : originalMessage.method_27661();
        if (!config.mcmmoGgButtonEnabled || root.getString().contains("[GG]") || root.getString().contains("[GGS]")) {
            return root;
        }

        List<String> ggMessages = resolveMcmmoGgMessages(config);
        for (int index = 0; index < ggMessages.size(); index++) {
            String message = ggMessages.get(index);
            root.method_10852(class_2561.method_43470(" "));
            root.method_10852(buildButton(
                    buildMcmmoButtonLabel(message, index),
                    "Enviar /g " + message + ".",
                    "/zenusutils ggmsg " + index + " " + playerName,
                    BUTTON_COLOR,
                    config
            ));
        }
        return root;
    }

    /**
     * Reuses the same GG message list and the same ggmsg command as the milestone message; only
     * the prefix, template and hover wording differ.
     */
    public static class_2561 buildServerPurchaseGgMessage(String playerName, String purchaseName, WelcomeButtonConfig config) {
        String displayTemplate = config.serverPurchaseGgDisplayTemplate
                .replace("%player%", playerName)
                .replace("%purchase%", purchaseName)
                .replace("\\n", "\n")
                .trim();

        class_5250 root = class_2561.method_43473();
        root.method_10852(styledLiteral("[SITE] ", SITE_COLOR, true));
        appendHighlightedPlayer(root, displayTemplate, playerName);

        if (config.serverPurchaseGgButtonEnabled) {
            List<String> ggMessages = resolveMcmmoGgMessages(config);
            for (int index = 0; index < ggMessages.size(); index++) {
                String message = ggMessages.get(index);
                root.method_10852(class_2561.method_43470(" "));
                root.method_10852(buildButton(
                        buildMcmmoButtonLabel(message, index),
                        "Enviar /g " + message + " pela compra de " + playerName + ".",
                        "/zenusutils ggmsg " + index + " " + playerName,
                        BUTTON_COLOR,
                        config
                ));
            }
        }

        return root;
    }

    /**
     * The greeting is resolved once and shared by both placeholder spellings. Each replacement
     * covers every occurrence, and the final trim drops whitespace or newlines left at the ends.
     */
    private static String buildTemplateMessage(String playerName, String template, String serverName, WelcomeButtonConfig config) {
        String greeting = TimeGreetingResolver.resolve(config);
        String resolved = template
                .replace("%player%", playerName)
                .replace("%server%", serverName)
                .replace("%greetings%", greeting)
                .replace("%greeting%", greeting)
                .replace("\\n", "\n");
        return resolved.trim();
    }

    /**
     * Splits the message around the first occurrence of the name only. For example, "Welcome
     * PlayerOne!" yields "Welcome " in body color, then "PlayerOne" bold in player color, then "!"
     * in body color. An empty name matches at index 0, so an empty bold part is followed by the
     * whole message.
     */
    private static void appendHighlightedPlayer(class_5250 root, String message, String playerName) {
        int playerIndex = message.indexOf(playerName);
        if (playerIndex < 0) {
            root.method_10852(styledLiteral(message, BODY_COLOR, false));
            return;
        }

        if (playerIndex > 0) {
            root.method_10852(styledLiteral(message.substring(0, playerIndex), BODY_COLOR, false));
        }

        root.method_10852(styledLiteral(playerName, PLAYER_COLOR, true));

        // The guard skips the trailing part when the name ends the message, so no empty segment is
        // appended.
        int afterPlayerIndex = playerIndex + playerName.length();
        if (afterPlayerIndex < message.length()) {
            root.method_10852(styledLiteral(message.substring(afterPlayerIndex), BODY_COLOR, false));
        }
    }

    /**
     * The label is wrapped in brackets. The style is set again here so that the click action and
     * the hover text (accent color, not bold) sit on the same component as the color and bold.
     */
    private static class_2561 buildButton(String label, String hover, String command, int color, WelcomeButtonConfig config) {
        return styledLiteral("[" + label + "]", color, true)
                .method_27696(class_2583.field_24360
                        .method_36139(color)
                        .method_10982(true)
                        .method_10958(buildClickEvent(command, config))
                        .method_10949(new class_2568.class_10613(styledLiteral(hover, ACCENT_COLOR, false))));
    }

    /**
     * Only SUGGEST_COMMAND selects the first event type; every other click mode falls through to
     * the second.
     */
    private static class_2558 buildClickEvent(String command, WelcomeButtonConfig config) {
        if (config.buttonClickMode == WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND) {
            return new class_2558.class_10610(command);
        }
        return new class_2558.class_10609(command);
    }

    private static class_5250 styledLiteral(String content, int color, boolean bold) {
        return class_2561.method_43470(content)
                .method_27696(class_2583.field_24360
                        .method_36139(color)
                        .method_10982(bold));
    }

    /**
     * Only PLAYER_JOIN uses the join template. NEW_PLAYER and the other types use the default
     * display template.
     */
    private static String resolveDisplayTemplate(WelcomeButtonConfig config, WelcomeMessageType messageType) {
        return messageType == WelcomeMessageType.PLAYER_JOIN ? config.joinDisplayTemplate : config.displayTemplate;
    }

    private static String resolveMessageTemplate(WelcomeButtonConfig config, WelcomeMessageType messageType) {
        return messageType == WelcomeMessageType.PLAYER_JOIN ? config.joinMessageTemplate : config.messageTemplate;
    }

    /**
     * Falls back to the fixed template when random mode is off, when the list is null or empty, or
     * when the drawn entry is null or blank. A blank entry is not redrawn.
     */
    private static String resolveRandomMessageTemplate(WelcomeButtonConfig config, WelcomeMessageType messageType) {
        if (!isRandomMessagesEnabled(config, messageType)) {
            return resolveMessageTemplate(config, messageType);
        }

        List<String> templates = messageType == WelcomeMessageType.PLAYER_JOIN
                ? config.randomJoinMessageTemplates
                : config.randomWelcomeMessageTemplates;
        if (templates == null || templates.isEmpty()) {
            return resolveMessageTemplate(config, messageType);
        }

        // The bound is exclusive, so any index from 0 to size minus one is drawn with equal
        // chance.
        int index = ThreadLocalRandom.current().nextInt(templates.size());
        String selected = templates.get(index);
        return selected == null || selected.isBlank()
                ? resolveMessageTemplate(config, messageType)
                : selected;
    }

    private static boolean isRandomMessagesEnabled(WelcomeButtonConfig config, WelcomeMessageType messageType) {
        return messageType == WelcomeMessageType.PLAYER_JOIN
                ? config.randomJoinMessagesEnabled
                : config.randomWelcomeMessagesEnabled;
    }

    /**
     * The label, hover and keyword resolvers share one rule: the type picks the join or default
     * set, and SEND_CHAT picks the send variant while any other action mode picks the suggest
     * variant.
     */
    private static String resolveButtonLabel(WelcomeButtonConfig config, WelcomeMessageType messageType) {
        if (messageType == WelcomeMessageType.PLAYER_JOIN) {
            return config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT
                    ? config.joinButtonTextSend
                    : config.joinButtonTextSuggest;
        }
        return config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT
                ? config.buttonTextSend
                : config.buttonTextSuggest;
    }

    private static String resolveButtonHover(WelcomeButtonConfig config, WelcomeMessageType messageType) {
        if (messageType == WelcomeMessageType.PLAYER_JOIN) {
            return config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT
                    ? config.joinButtonHoverSend
                    : config.joinButtonHoverSuggest;
        }
        return config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT
                ? config.buttonHoverSend
                : config.buttonHoverSuggest;
    }

    private static String resolveActionKeyword(WelcomeButtonConfig config, WelcomeMessageType messageType) {
        if (messageType == WelcomeMessageType.PLAYER_JOIN) {
            return config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT ? "sendjoin" : "suggestjoin";
        }
        return config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT ? "send" : "suggest";
    }

    /**
     * The configured list wins whenever it has at least one element, even if every element is
     * blank. In that case filtering empties it and the result is the built-in "gg", "ggs" pair
     * instead of the legacy fields.
     */
    private static List<String> resolveMcmmoGgMessages(WelcomeButtonConfig config) {
        List<String> source = config.mcmmoGgMessages == null || config.mcmmoGgMessages.isEmpty()
                ? legacyMcmmoGgMessages(config)
                : config.mcmmoGgMessages;

        List<String> messages = new ArrayList<>();
        for (String message : source) {
            // Entries are trimmed before they are stored, so the command hover and label never see
            // surrounding spaces.
            if (message != null && !message.trim().isBlank()) {
                messages.add(message.trim());
            }
        }
        return messages.isEmpty() ? List.of("gg", "ggs") : messages;
    }

    /**
     * Collects the two single-message fields, skipping nulls. Blank values are kept here and
     * removed by the caller's filter.
     */
    private static List<String> legacyMcmmoGgMessages(WelcomeButtonConfig config) {
        List<String> messages = new ArrayList<>();
        if (config.mcmmoGgMessage != null) {
            messages.add(config.mcmmoGgMessage);
        }
        if (config.mcmmoGgsMessage != null) {
            messages.add(config.mcmmoGgsMessage);
        }
        return messages;
    }

    /**
     * Collapses runs of whitespace, uppercases with the root locale and cuts to 12 characters. For
     * example, "  good   game " becomes "GOOD GAME", and "congratulations" becomes "CONGRATULATI".
     * A blank message labels as "GGS" at index 1 and "GG" otherwise.
     */
    private static String buildMcmmoButtonLabel(String message, int index) {
        String cleanMessage = message == null ? "" : message.replaceAll("\\s+", " ").trim();
        if (cleanMessage.isBlank()) {
            return index == 1 ? "GGS" : "GG";
        }
        String label = cleanMessage.toUpperCase(Locale.ROOT);
        return label.length() > 12 ? label.substring(0, 12) : label;
    }
}
