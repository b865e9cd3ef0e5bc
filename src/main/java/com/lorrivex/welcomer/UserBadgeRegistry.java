/*
 * Adds a role badge glyph after a player's name in tab entries, nametags and chat text. Each
 * public decorate method checks its per-location config switch and gets the player's UUID. The
 * UUID is given directly or found through a single case-insensitive name match among the client's
 * player entries. decorateName then asks resolveRole for a role and rebuilds the text with a space
 * and the badge after the first whole-word match of the name. Text already holding a badge glyph
 * is returned as is, so repeated calls don't stack badges. Badge fonts are cached per height in a
 * shared concurrent map.
 */
package com.lorrivex.welcomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_640;

public final class UserBadgeRegistry {
	/**
	 * Glyph range checked by containsBadge; any character from here through LAST_BADGE_GLYPH marks
	 * text as already decorated.
	 */
	private static final char FIRST_BADGE_GLYPH = '\uE200';
	private static final char LAST_BADGE_GLYPH = '\uE202';
	private static final UUID OWNER_UUID = UUID.fromString("00000000-0000-4000-8000-000000000001");
	/**
	 * Only these heights get a font; resolveFontHeight snaps any size percent to one of them.
	 */
	private static final int[] FONT_HEIGHTS = {7, 9, 11, 13, 15};
	/**
	 * One font object per height, created lazily by computeIfAbsent so concurrent callers share
	 * the same instance.
	 */
	private static final Map<Integer, class_11719.class_11721> FONTS = new ConcurrentHashMap<>();

	private UserBadgeRegistry() {
	}

	public static class_2561 decorateTabName(class_2561 original, class_640 entry) {
		if (entry == null || entry.method_2966() == null) {
			return original;
		}

		WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
		if (!isEnabled(config, DisplayLocation.TAB)) {
			return original;
		}

		// Tab entries may fall back to a badge at the end of the whole text when the name is not
		// found as a separate word.
		return decorateName(original, entry.method_2966().name(), entry.method_2966().id(), config.badgesTabSizePercent, true);
	}

	public static class_2561 decorateNametag(class_2561 original, String playerName, UUID playerUuid) {
		WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
		if (!isEnabled(config, DisplayLocation.NAMETAG)) {
			return original;
		}

		return decorateName(original, playerName, playerUuid, config.badgesNametagSizePercent, true);
	}

	public static class_2561 decorateNametag(class_2561 original, String playerName) {
		if (playerName == null || playerName.isBlank()) {
			return original;
		}

		Optional<UUID> playerUuid = resolvePlayerUuid(playerName);
		// Without exactly one matching player entry the nametag is left undecorated.
		return playerUuid.map(uuid -> decorateNametag(original, playerName, uuid)).orElse(original);
	}

	public static class_2561 decorateChatMessage(class_2561 original) {
		WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
		if (original == null || !isEnabled(config, DisplayLocation.CHAT) || containsBadge(original.getString())) {
			return original;
		}

		String playerName = ChatMessageClassifier.extractPlayerName(original.getString()).orElse("");
		if (playerName.isBlank()) {
			return original;
		}

		Optional<UUID> playerUuid = resolvePlayerUuid(playerName);
		if (playerUuid.isEmpty()) {
			return original;
		}

		// Chat passes false so a message without a clean name match is left alone rather than
		// getting a trailing badge.
		return decorateName(original, playerName, playerUuid.get(), config.badgesChatSizePercent, false);
	}

	/**
	 * Checks in fixed order: the owner UUID, then supporter entries from config, then the local
	 * player as USER, then the sync service's known-user state.
	 */
	public static Optional<BadgeRole> resolveRole(UUID playerUuid) {
		if (playerUuid == null) {
			return Optional.empty();
		}

		if (OWNER_UUID.equals(playerUuid)) {
			return Optional.of(BadgeRole.OWNER);
		}

		WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
		if (isConfiguredSupporter(playerUuid, config)) {
			return Optional.of(BadgeRole.SUPPORTER);
		}

		class_310 client = class_310.method_1551();
		if (client != null && client.field_1724 != null && playerUuid.equals(client.field_1724.method_5667())) {
			return Optional.of(BadgeRole.USER);
		}

		// Requests a refresh on each lookup of a non-local player not matched above, but answers
		// from current knowledge, so an unknown player gets no badge until a later call.
		TalkBalloonStyleSyncService.requestUserStateRefresh(playerUuid);
		return TalkBalloonStyleSyncService.isKnownUser(playerUuid) ? Optional.of(BadgeRole.USER) : Optional.empty();
	}

	public static boolean isLocalOwner() {
		class_310 client = class_310.method_1551();
		return client != null
			&& client.field_1724 != null
			&& OWNER_UUID.equals(client.field_1724.method_5667());
	}

	public static boolean isOwnerUuid(UUID uuid) {
		return OWNER_UUID.equals(uuid);
	}

	public static List<String> protectedRoleSummary() {
		return List.of("OWNER: " + maskUuid(OWNER_UUID));
	}

	/**
	 * Each entry reads "uuid|role"; the split keeps trailing empties, entries with fewer than two
	 * parts are skipped, and invalid values raising IllegalArgumentException are ignored. Only
	 * SUPPORTER entries count here.
	 */
	private static boolean isConfiguredSupporter(UUID playerUuid, WelcomeButtonConfig config) {
		if (playerUuid == null || config == null || config.badgeRoleAssignments == null) {
			return false;
		}

		for (String assignment : config.badgeRoleAssignments) {
			String[] parts = assignment == null ? new String[0] : assignment.split("\\|", -1);
			if (parts.length < 2) {
				continue;
			}

			try {
				UUID configuredUuid = UUID.fromString(parts[0].trim());
				BadgeRole role = BadgeRole.fromName(parts[1]);
				if (playerUuid.equals(configuredUuid) && role == BadgeRole.SUPPORTER) {
					return true;
				}
			} catch (IllegalArgumentException ignored) {
			}
		}

		return false;
	}

	private static String maskUuid(UUID uuid) {
		String value = uuid == null ? "" : uuid.toString();
		// A 36-character UUID string shows as its first 8 characters, "...", and its last 4;
		// strings of 13 characters or fewer show in full.
		return value.length() <= 13 ? value : value.substring(0, 8) + "..." + value.substring(value.length() - 4);
	}

	private static class_2561 decorateName(class_2561 original, String playerName, UUID playerUuid, int sizePercent, boolean allowWholeTextFallback) {
		if (original == null || playerName == null || playerName.isBlank() || containsBadge(original.getString())) {
			return original;
		}

		Optional<BadgeRole> role = resolveRole(playerUuid);
		if (role.isEmpty()) {
			return original;
		}

		String raw = original.getString();
		// A name found only as part of a longer word (such as "Steve" in "Steve2") counts as not
		// found.
		int nameStart = findExactName(raw, playerName);
		if (nameStart < 0) {
			return allowWholeTextFallback ? decorateWholeText(original, role.get(), sizePercent) : original;
		}

		int nameEnd = nameStart + playerName.length();
		class_5250 output = class_2561.method_43473();
		// One-element arrays let the segment visitor lambda update the running offset and the
		// inserted flag.
		int[] offset = {0};
		boolean[] inserted = {false};
		original.method_27658((style, segment) -> {
			int segmentStart = offset[0];
			int segmentEnd = segmentStart + segment.length();
			// The badge goes in only when the whole name lies inside a single styled segment, and
			// only once; a name split across segments leaves inserted false and the original is
			// returned.
			if (!inserted[0] && nameStart >= segmentStart && nameEnd <= segmentEnd) {
				int localStart = nameStart - segmentStart;
				int localEnd = nameEnd - segmentStart;
				appendLiteral(output, segment.substring(0, localStart), style);
				appendLiteral(output, segment.substring(localStart, localEnd), style);
				output.method_10852(class_2561.method_43470(" ")).method_10852(badgeText(role.get(), sizePercent));
				appendLiteral(output, segment.substring(localEnd), style);
				inserted[0] = true;
			} else {
				appendLiteral(output, segment, style);
			}
			offset[0] = segmentEnd;
			return Optional.empty();
		}, class_2583.field_24360);

		return inserted[0] ? output : original;
	}

	private static class_2561 decorateWholeText(class_2561 original, BadgeRole role, int sizePercent) {
		class_5250 output = class_2561.method_43473();
		output.method_10852(original);
		output.method_10852(class_2561.method_43470(" ")).method_10852(badgeText(role, sizePercent));
		return output;
	}

	private static class_2561 badgeText(BadgeRole role, int sizePercent) {
		int height = resolveFontHeight(sizePercent);
		// The badge style starts from the empty base style, with the cached font for the chosen
		// height and color 0xFFFFFF.
		class_2583 style = class_2583.field_24360
			.method_27704(FONTS.computeIfAbsent(height, UserBadgeRegistry::createFont))
			.method_36139(0xFFFFFF)
			.method_10982(false)
			.method_10978(false);
		return class_2561.method_43470(Character.toString(role.glyph())).method_27696(style);
	}

	private static class_11719.class_11721 createFont(int height) {
		return new class_11719.class_11721(class_2960.method_60655("welcomer", "user_badges_" + height));
	}

	private static int resolveFontHeight(int sizePercent) {
		// The base height 9 is scaled by the percent, rounded and clamped to 7–15. Example: 130%
		// gives 11.7, rounded to 12; 11 and 13 are equally close, and the strict comparison keeps
		// the earlier 11. At 50%, 4.5 rounds to 5 and clamps to 7.
		int target = Math.max(7, Math.min(15, Math.round(9.0F * sizePercent / 100.0F)));
		int closest = FONT_HEIGHTS[0];
		for (int height : FONT_HEIGHTS) {
			if (Math.abs(height - target) < Math.abs(closest - target)) {
				closest = height;
			}
		}
		return closest;
	}

	private static boolean isEnabled(WelcomeButtonConfig config, DisplayLocation location) {
		if (config == null) {
			return false;
		}

		// When this config flag is set, every location is disabled unless BoasVindasButtonClient
		// reports the current server as allowed.
		if (config.badgesZenusOnly && !BoasVindasButtonClient.isCurrentServerAllowed()) {
			return false;
		}

		return switch (location) {
			case TAB -> config.badgesShowInTab;
			case NAMETAG -> config.badgesShowInNametag;
			case CHAT -> config.badgesShowInChat;
		};
	}

	private static Optional<UUID> resolvePlayerUuid(String playerName) {
		class_310 client = class_310.method_1551();
		if (client == null || client.method_1562() == null) {
			return Optional.empty();
		}

		// Every case-insensitive name match is collected so that duplicates can be detected.
		List<UUID> matches = new ArrayList<>();
		for (class_640 entry : client.method_1562().method_2880()) {
			if (entry.method_2966() != null && entry.method_2966().name().equalsIgnoreCase(playerName)) {
				matches.add(entry.method_2966().id());
			}
		}

		// Only a unique match is trusted
		return matches.size() == 1 ? Optional.of(matches.getFirst()) : Optional.empty();
	}

	private static int findExactName(String source, String playerName) {
		String lowerSource = source.toLowerCase(Locale.ROOT);
		String lowerName = playerName.toLowerCase(Locale.ROOT);
		int index = lowerSource.indexOf(lowerName);
		while (index >= 0) {
			// A match must not touch letters, digits, '.' or '_' on either side. A rejected hit
			// resumes the search one character later, so later occurrences still get checked.
			boolean validBefore = index == 0 || !isNameCharacter(source.charAt(index - 1));
			int after = index + playerName.length();
			boolean validAfter = after >= source.length() || !isNameCharacter(source.charAt(after));
			if (validBefore && validAfter) {
				return index;
			}
			index = lowerSource.indexOf(lowerName, index + 1);
		}
		return -1;
	}

	private static boolean isNameCharacter(char character) {
		return character == '.' || character == '_' || character >= '0' && character <= '9'
			|| character >= 'A' && character <= 'Z' || character >= 'a' && character <= 'z';
	}

	private static boolean containsBadge(String value) {
		if (value == null) {
			return false;
		}

		for (int index = 0; index < value.length(); index++) {
			char character = value.charAt(index);
			if (character >= FIRST_BADGE_GLYPH && character <= LAST_BADGE_GLYPH) {
				return true;
			}
		}
		return false;
	}

	private static void appendLiteral(class_5250 target, String value, class_2583 style) {
		// Empty pieces are skipped, so a name at a segment edge doesn't add empty components.
		if (!value.isEmpty()) {
			target.method_10852(class_2561.method_43470(value).method_27696(style));
		}
	}

	private enum DisplayLocation {
		TAB,
		NAMETAG,
		CHAT
	}
}
