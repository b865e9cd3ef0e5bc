/*
 * Sorts raw chat lines into category ids and pulls player names out of them. classify strips an
 * optional "[CHAT]" log prefix. It then checks private messages, clan chat and bracketed channel
 * tags. Lines that are not player chat go to a first-match table of server and system keywords,
 * and anything left over is "unknown". Most tests run on a folded copy of the line:
 * NFKD-normalised, with combining marks removed, and lower-cased. This makes keyword matches
 * ignore accents and case, and the keyword lists are folded the same way when they are compared.
 * The name extractors first classify the line, then cut out the text before the message separator
 * and keep its last name-shaped token.
 */
package com.lorrivex.welcomer;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ChatMessageClassifier {
    /**
     * NFKD splits accented letters into a base letter plus combining marks, and this pattern
     * removes the marks.
     */
    private static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");
    /**
     * An optional leading dot, then 3 to 16 ASCII letters, digits or underscores. The extractors
     * use it with find to scan for tokens and sanitizePlayerName uses it with matches to validate
     * a whole string.
     */
    private static final Pattern PLAYER_NAME = Pattern.compile("\\.?[A-Za-z0-9_]{3,16}");
    /**
     * Must match the whole line; group 1 is the name right after "mensagem de" or "mensagem para".
     */
    private static final Pattern PRIVATE_NAME = Pattern.compile("(?i).*?mensagem\\s+(?:de|para)\\s+(\\.?[A-Za-z0-9_]{3,16})\\b.*");
    /**
     * Fallback that only locates the marker, for lines whose name is not followed by a word
     * boundary in the form PRIVATE_NAME expects.
     */
    private static final Pattern PRIVATE_MARKER = Pattern.compile("(?i)mensagem\\s+(?:de|para)\\b");

    private ChatMessageClassifier() {}

    public static String classify(class_2561 message) {
        return classify(message == null ? "" : message.getString());
    }

    /**
     * Order decides ties. Private lines are tested first, so a bracketed private line is never
     * taken for channel chat. Clan chat is tested before the "[LF-Clans]" tag, which
     * isRealClanChat excludes on its own. The system table runs only when no channel tag matched.
     */
    public static String classify(String rawMessage) {
        String clean = stripChatLogPrefix(rawMessage);
        String lower = fold(clean);
        if (isPrivate(clean, lower)) return "private";
        if (isRealClanChat(clean)) return "clan";
        if (startsWithIgnoreCase(clean, "[LF-Clans]")) return "clans";
        if (startsWithIgnoreCase(clean, "[g]")) return "global";
        if (startsWithIgnoreCase(clean, "[Discord]")) return "discord_global";
        if (startsWithIgnoreCase(clean, "[l]")) return "local";

        String systemCategory = classifySystem(clean, lower);
        return systemCategory == null ? "unknown" : systemCategory;
    }

    public static boolean isPlayerChatCategory(String categoryId) {
        return switch (ChatCategory.canonicalId(categoryId)) {
            case "global", "discord_global", "local", "clan", "private" -> true;
            default -> false;
        };
    }

    public static Optional<String> extractPlayerName(String rawMessage) {
        String clean = stripChatLogPrefix(rawMessage);
        String category = classify(clean);
        // Lines that are not player chat yield no name, even if they contain something
        // name-shaped.
        if (!isPlayerChatCategory(category)) return Optional.empty();

        return switch (category) {
            case "private" -> extractPrivatePlayerName(clean);
            // For example "[g] [Admin] Steve: hi" becomes "[Admin] Steve: hi". The text before ':'
            // holds the tokens Admin and Steve, and the last one, Steve, is returned.
            case "global" -> extractNameBeforeMessage(stripPrefix(clean, "[g]"));
            case "discord_global" -> extractNameBeforeMessage(stripPrefix(clean, "[Discord]"));
            case "local" -> extractNameBeforeMessage(stripPrefix(clean, "[l]"));
            case "clan" -> extractNameBeforeMessage(stripClanPrefix(clean));
            default -> Optional.empty();
        };
    }

    public static Optional<String> extractJoinLeavePlayerName(String rawMessage) {
        String clean = stripChatLogPrefix(rawMessage);
        // Only lines that classify as "joins" are parsed; a "+ " line that hits an earlier
        // keyword, say "loja", is classified as shop and gives no name.
        if (!"joins".equals(classify(clean))) return Optional.empty();
        String lower = fold(clean);
        if (startsWithFolded(lower, "jogador entrou:")) {
            // The mod's own line: the name comes right after the colon, before the buttons.
            Matcher matcher = PLAYER_NAME.matcher(clean.substring(clean.indexOf(':') + 1));
            return matcher.find() ? sanitizePlayerName(matcher.group()) : Optional.empty();
        }
        // The sign is removed first, and the last token of the remainder is taken, so "+ Steve"
        // gives Steve.
        if (clean.startsWith("+ ") || clean.startsWith("- ")) return extractLastPlayerToken(clean.substring(2));
        return extractLastPlayerToken(clean);
    }

    public static boolean mentionsLocalPlayer(class_2561 message) {
        class_310 client = class_310.method_1551();
        // Returns false when there is no client, no local player or no message.
        if (client == null || client.field_1724 == null || message == null) return false;
        String playerName = client.field_1724.method_5477().getString();
        return !playerName.isBlank() && containsWordIgnoreCase(message.getString(), playerName);
    }

    /**
     * Returns the first category whose test passes, or null so that classify reports "unknown".
     * Broad substrings such as "loja", "caixa", "keys" or "terreno" catch many lines, so earlier
     * rows win: a line containing both "evento" and "loja" is event. Moving a row changes results
     * for lines that match more than one.
     */
    private static String classifySystem(String clean, String lower) {
        if (startsWithFolded(lower, "[zenusutils]")) return "server";
        if (startsWithFolded(lower, "site |")) return "server";
        if (isWelcomeOrTutorialMessage(lower)) return "welcome";

        if (containsAnyFolded(lower, "evento", "eventos |", "paintball", "corrida de vidro")) return "event";
        if (containsAnyFolded(lower, "bloodmoon", "blood moon", "☾ blood moon ☽")) return "bloodmoon";
        if (startsWithFolded(lower, "recompensas |") || lower.contains("recompensa")) return "rewards";
        if (startsWithFolded(lower, "reinicio diario |")) return "restart";
        if (startsWithFolded(lower, "mcmmo |") || startsWithFolded(lower, "[mcmmo]")) return "mcmmo";
        if (startsWithFolded(lower, "leilao")) return "auction";
        if (startsWithFolded(lower, "pws")) return "pw";
        if (startsWithFolded(lower, "terreno |") || lower.contains("terreno") || lower.contains("reivindicacao")) return "claims";
        if (startsWithSmallCapsShop(clean) || containsAnyFolded(lower, "criacao de loja cancelada", "voce nao pode criar a loja", "mensagens de criacao de loja") || lower.contains("loja")) return "shop";
        if (startsWithFolded(lower, "lf-advancedstorage")) return "storage";
        if (startsWithFolded(lower, "[treasures]") || lower.contains("tesouro") || lower.contains("mobs restantes")) return "treasures";
        if (startsWithFolded(lower, "pvp") || containsAnyFolded(lower, "combate bloqueado", "pvp desativado", "pvp ativado", "inimigo foi marcado", "disparo marcou o alvo")) return "pvp";
        if (startsWithFolded(lower, "[pinhata]")) return "pinhata";
        if (lower.contains("chat games")) return "chatgames";
        if (startsWithFolded(lower, "caixas |") || lower.contains("caixa") || lower.contains("keys")) return "caixas";
        if (startsWithFolded(lower, "[anuncio]")) return "announcements";

        if (startsWithFolded(lower, "teletransportado para casa:")
                || startsWithFolded(lower, "lf-elevators")
                || containsAnyFolded(lower, "teletransporte aceito", "nao pode se teletransportar tao rapido", "pedido de teleporte", "solicitacao de teleporte", "solicita teletransporte para voce", "solicitou teleportar", "quer se teletransportar", "quer que voce se teletransporte", "/tpaccept", "/tpdeny", "/tpyes", "/tpno")) {
            return "teleport";
        }

        // Checked after every keyword row, so a join or leave line that happens to contain a
        // keyword takes that keyword's category.
        if (startsWithFolded(lower, "jogador entrou:") || clean.startsWith("+ ") || clean.startsWith("- ")) return "joins";
        if (startsWithAnyFolded(lower, "zenus |", "zenus network |")) return "server";
        return null;
    }

    private static boolean isWelcomeOrTutorialMessage(String lower) {
        return containsAnyFolded(lower,
                "bem-vindo ao servidor",
                "bem-vinda ao servidor",
                "bem-vindo,",
                "bem-vinda,",
                "novo jogador detetado:",
                "estamos felizes que voce chegou",
                "estamos felizes que voce tenha chegado",
                "alguns comandos uteis para comecar",
                "comandos uteis para comecar",
                "veja todos os comandos disponiveis",
                "teleporte aleatorio pelo mapa",
                "divirta-se e aproveite sua aventura",
                "aproveite sua aventura",
                "zamboo esta de olho em voce",
                "use os itens do seu inventario",
                "para navegar pelo servidor",
                "selecione um item para navegar",
                "tutorial do servidor",
                "/ajudas",
                "/rtp"
        );
    }

    private static boolean isPrivate(String clean, String lower) {
        // Skips any leading run of non-name characters, such as icons, brackets or arrows, so that
        // "» mensagem de ..." is still recognised.
        String withoutLeadingIcons = stripLeadingNonNameCharacters(lower);
        // The envelope forms are tested on the unfolded line, case-insensitively; the bracketed
        // and icon-free forms use the folded copy.
        return startsWithIgnoreCase(clean, "[✉] Mensagem de")
                || startsWithIgnoreCase(clean, "[✉] Mensagem para")
                || startsWithIgnoreCase(clean, "✉ Mensagem de")
                || startsWithIgnoreCase(clean, "✉ Mensagem para")
                || startsWithFolded(lower, "[mensagem de")
                || startsWithFolded(lower, "[mensagem para")
                || (lower.startsWith("[") && lower.contains("] mensagem de"))
                || (lower.startsWith("[") && lower.contains("] mensagem para"))
                || startsWithFolded(withoutLeadingIcons, "mensagem de")
                || startsWithFolded(withoutLeadingIcons, "mensagem para");
    }

    private static boolean isRealClanChat(String clean) {
        if (startsWithIgnoreCase(clean, "[LF-Clans]")) return false;
        // Real clan chat needs a second bracket group right after "[Clan]", with or without a
        // space.
        return startsWithIgnoreCase(clean, "[Clan][")
                || startsWithIgnoreCase(clean, "[Clan] [");
    }

    private static Optional<String> extractPrivatePlayerName(String clean) {
        String withoutLeadingIcons = stripLeadingNonNameCharacters(clean);
        Matcher named = PRIVATE_NAME.matcher(withoutLeadingIcons);
        // For example "[✉] Mensagem de Steve: oi" loses its leading "[✉] ", and group 1 is Steve.
        if (named.matches()) return sanitizePlayerName(named.group(1));

        Matcher marker = PRIVATE_MARKER.matcher(withoutLeadingIcons);
        if (!marker.find()) return Optional.empty();
        String afterMarker = withoutLeadingIcons.substring(marker.end());
        // Fallback: everything after the marker up to the first separator, or to the end if there
        // is none; the last name-shaped token in it is the name.
        int separator = firstMessageSeparatorIndex(afterMarker);
        String name = separator >= 0 ? afterMarker.substring(0, separator) : afterMarker;
        return extractLastPlayerToken(name);
    }

    private static Optional<String> extractNameBeforeMessage(String source) {
        int separator = firstMessageSeparatorIndex(source);
        // Without a separator there is no way to tell the name from the message, so no name is
        // returned.
        if (separator < 0) return Optional.empty();
        return extractLastPlayerToken(source.substring(0, separator));
    }

    private static Optional<String> extractLastPlayerToken(String source) {
        Matcher matcher = PLAYER_NAME.matcher(source == null ? "" : source);
        String candidate = "";
        // Keeps the last match, so rank tags before the name are skipped; if nothing matches, the
        // empty candidate fails sanitizePlayerName.
        while (matcher.find()) {
            candidate = matcher.group();
        }
        return sanitizePlayerName(candidate);
    }

    private static Optional<String> sanitizePlayerName(String value) {
        String clean = value == null ? "" : value.trim();
        // The whole trimmed string must be name-shaped and must not be a reserved word.
        if (!PLAYER_NAME.matcher(clean).matches()) return Optional.empty();
        if (isReservedToken(clean)) return Optional.empty();
        return Optional.of(clean);
    }

    private static boolean isReservedToken(String value) {
        // Folded before comparing, so "Clan" and "CLAN" are rejected too.
        return switch (fold(value)) {
            case "clan", "member", "admin", "leader", "discord", "global", "local", "tell", "private" -> true;
            default -> false;
        };
    }

    private static int firstMessageSeparatorIndex(String source) {
        String value = source == null ? "" : source;
        int best = -1;
        // The earliest of the four separators wins: in "Steve » oi: x" the '»' at index 6 comes
        // before ':'. Returns -1 when none occurs.
        for (char separator : new char[]{':', '»', '›', '>'}) {
            int index = value.indexOf(separator);
            if (index >= 0 && (best < 0 || index < best)) best = index;
        }
        return best;
    }

    private static String stripPrefix(String value, String prefix) {
        String clean = value == null ? "" : value.trim();
        return startsWithIgnoreCase(clean, prefix) ? clean.substring(prefix.length()).trim() : clean;
    }

    private static String stripClanPrefix(String value) {
        String clean = stripPrefix(value, "[Clan]");
        // Drops each leading bracket group in turn, so "[Clan][ABC] [Mod] Steve: hi" ends as
        // "Steve: hi". An unclosed bracket stops the loop.
        while (clean.startsWith("[")) {
            int end = clean.indexOf(']');
            if (end <= 0) break;
            clean = clean.substring(end + 1).trim();
        }
        return clean;
    }

    private static String stripChatLogPrefix(String value) {
        String clean = value == null ? "" : value.trim();
        // Removes only one "[CHAT]" prefix.
        if (startsWithIgnoreCase(clean, "[CHAT]")) return clean.substring("[CHAT]".length()).trim();
        return clean;
    }

    private static boolean startsWithSmallCapsShop(String source) {
        return startsWithIgnoreCase(source, "ʟᴏᴊᴀ |");
    }

    private static boolean startsWithAnyFolded(String source, String... prefixes) {
        for (String prefix : prefixes) {
            if (startsWithFolded(source, prefix)) return true;
        }
        return false;
    }

    /**
     * The source must be non-null and already folded; each needle is folded here before the test.
     */
    private static boolean containsAnyFolded(String source, String... needles) {
        for (String needle : needles) {
            if (source.contains(fold(needle))) return true;
        }
        return false;
    }

    private static boolean startsWithFolded(String source, String prefix) {
        // Null-tolerant; the prefix is folded, but the source must already be folded.
        return source != null && prefix != null && source.startsWith(fold(prefix));
    }

    private static boolean containsWordIgnoreCase(String source, String needle) {
        String lowerSource = source == null ? "" : source.toLowerCase(Locale.ROOT);
        String lowerNeedle = needle == null ? "" : needle.toLowerCase(Locale.ROOT);
        int start = 0;
        int index = lowerSource.indexOf(lowerNeedle, start);
        while (index >= 0) {
            // Word boundaries are checked on the original text with isNameCharacter, so "Steve" is
            // found in "@Steve!" but not in "Steve123" or "xSteve".
            boolean leftBoundary = index == 0 || !isNameCharacter(source.charAt(index - 1));
            int end = index + needle.length();
            boolean rightBoundary = end >= source.length() || !isNameCharacter(source.charAt(end));
            if (leftBoundary && rightBoundary) return true;
            // Restarts one character later, so overlapping occurrences are still checked.
            start = index + 1;
            index = lowerSource.indexOf(lowerNeedle, start);
        }
        return false;
    }

    private static boolean startsWithIgnoreCase(String source, String prefix) {
        return source != null
                && prefix != null
                && source.length() >= prefix.length()
                && source.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    private static String fold(String value) {
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFKD);
        // For example "Reinício" folds to "reinicio"; null folds to the empty string.
        return DIACRITICS.matcher(normalized).replaceAll("").toLowerCase(Locale.ROOT);
    }

    private static String stripLeadingNonNameCharacters(String value) {
        String clean = value == null ? "" : value.trim();
        int index = 0;
        while (index < clean.length() && !isNameCharacter(clean.charAt(index))) index++;
        return clean.substring(index).trim();
    }

    private static boolean isNameCharacter(char character) {
        // Only ASCII letters, digits, '_' and '.' count, so accented letters act as boundaries.
        return character == '_'
                || character == '.'
                || (character >= '0' && character <= '9')
                || (character >= 'A' && character <= 'Z')
                || (character >= 'a' && character <= 'z');
    }
}
