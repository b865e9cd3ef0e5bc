/*
 * Turns an incoming message into a ParsedMessage for talk balloons, or an empty Optional when
 * nothing usable is left. It removes variation selectors from the flattened text and classifies it
 * into a category. It takes the player name from the caller or from ChatMessageClassifier, then
 * keeps the text after the first separator that follows that name. The result is cleaned of color
 * codes (when configured) and of extra whitespace. The only shared state is the precompiled
 * patterns.
 */
package com.lorrivex.welcomer;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.class_2561;

public final class TalkBalloonTextParser {
	private static final Pattern COLOR_CODES = Pattern.compile("(?i)(?:§|&)[0-9A-FK-ORX]");
	/**
	 * Removed before COLOR_CODES so the "&#" six-digit form, which the single-code pattern cannot
	 * reach, goes as one whole match.
	 */
	private static final Pattern HEX_COLOR_CODES = Pattern.compile("(?i)(?:§x(?:§[0-9A-F]){6}|&#[0-9A-F]{6})");
	/**
	 * Variation selectors are stripped from both the raw message and the body, so they never count
	 * toward blankness or name matching.
	 */
	private static final Pattern VARIATION_SELECTORS = Pattern.compile("[\\uFE00-\\uFE0F]");
	private static final Pattern WHITESPACE = Pattern.compile("\\s+");

	private TalkBalloonTextParser() {
	}

	public static Optional<ParsedMessage> parse(class_2561 message, WelcomeButtonConfig config) {
		// Empty forced values count as "not forced", so the name and body are both extracted from
		// the message.
		return parse(message, config, "", "");
	}

	public static Optional<ParsedMessage> parse(
		class_2561 message,
		WelcomeButtonConfig config,
		String forcedPlayerName,
		String forcedBody
	) {
		if (message == null || config == null) {
			return Optional.empty();
		}

		String rawMessage = sanitizeVariationSelectors(message.getString()).trim();
		if (rawMessage.isBlank()) {
			return Optional.empty();
		}

		String categoryId = ChatMessageClassifier.classify(rawMessage);
		String cleanForcedPlayerName = forcedPlayerName == null ? "" : forcedPlayerName.trim();
		Optional<String> playerName = cleanForcedPlayerName.isBlank()
			? ChatMessageClassifier.extractPlayerName(rawMessage)
			: Optional.of(cleanForcedPlayerName);

		// A caller-supplied name on a message the classifier did not put in a player category is
		// filed under "global" instead.
		if (!cleanForcedPlayerName.isBlank() && !ChatMessageClassifier.isPlayerChatCategory(categoryId)) {
			categoryId = "global";
		}

		// A non-blank forced body wins; otherwise the body is cut after the name, and with no name
		// at all the whole raw message becomes the body.
		String body = forcedBody != null && !forcedBody.isBlank()
			? sanitizeVariationSelectors(forcedBody)
			: playerName.map(name -> extractBody(rawMessage, name)).orElse(rawMessage);
		body = sanitize(body, config.talkBalloonsStripColorCodes);
		if (body.isBlank()) {
			return Optional.empty();
		}

		return Optional.of(new ParsedMessage(
			playerName.orElse(""),
			categoryId,
			rawMessage,
			body
		));
	}

	public static boolean looksLikeStaffMessage(String rawMessage) {
		// Case-insensitive substring test against fixed bracketed tags; a null message gives
		// false.
		String normalized = rawMessage == null ? "" : rawMessage.toLowerCase(Locale.ROOT);
		return normalized.contains("[staff]")
			|| normalized.contains("[admin]")
			|| normalized.contains("[administrador]")
			|| normalized.contains("[mod]")
			|| normalized.contains("[moderador]")
			|| normalized.contains("[helper]")
			|| normalized.contains("[suporte]");
	}

	/**
	 * Example: raw "[VIP] Steve: hi" with name "Steve" finds the name at 6, searches from 11,
	 * finds ':' at 11 and returns " hi" (trimmed later). A separator as the last character gives
	 * "".
	 */
	private static String extractBody(String rawMessage, String playerName) {
		int nameIndex = indexOfIgnoreCase(rawMessage, playerName);
		int searchFrom = nameIndex < 0 ? 0 : nameIndex + playerName.length();
		int separatorIndex = firstSeparatorIndex(rawMessage, searchFrom);
		if (separatorIndex >= 0 && separatorIndex + 1 < rawMessage.length()) {
			return rawMessage.substring(separatorIndex + 1);
		}

		return "";
	}

	/**
	 * Picks the smallest index among the four separators at or after searchFrom, or -1 when none
	 * occurs.
	 */
	private static int firstSeparatorIndex(String value, int searchFrom) {
		int bestIndex = -1;
		for (char separator : new char[]{':', '»', '›', '>'}) {
			int index = value.indexOf(separator, Math.max(0, searchFrom));
			if (index >= 0 && (bestIndex < 0 || index < bestIndex)) {
				bestIndex = index;
			}
		}
		return bestIndex;
	}

	private static int indexOfIgnoreCase(String source, String target) {
		// A blank name yields -1, which makes extractBody search for separators from the start of
		// the message.
		if (source == null || target == null || target.isBlank()) {
			return -1;
		}

		return source.toLowerCase(Locale.ROOT).indexOf(target.toLowerCase(Locale.ROOT));
	}

	private static String sanitize(String value, boolean stripColorCodes) {
		String cleanValue = sanitizeVariationSelectors(value);
		if (stripColorCodes) {
			cleanValue = HEX_COLOR_CODES.matcher(cleanValue).replaceAll("");
			cleanValue = COLOR_CODES.matcher(cleanValue).replaceAll("");
		}

		// Line breaks become spaces, then whitespace runs collapse to one space, so balloon bodies
		// are always single-line and trimmed.
		cleanValue = cleanValue.replace('\n', ' ').replace('\r', ' ');
		return WHITESPACE.matcher(cleanValue).replaceAll(" ").trim();
	}

	private static String sanitizeVariationSelectors(String value) {
		return VARIATION_SELECTORS.matcher(value == null ? "" : value).replaceAll("");
	}

	/**
	 * rawMessage keeps its color codes; playerName is "" when no name was forced or extracted.
	 */
	public record ParsedMessage(
		String playerName,
		String categoryId,
		String rawMessage,
		String body
	) {
	}
}
