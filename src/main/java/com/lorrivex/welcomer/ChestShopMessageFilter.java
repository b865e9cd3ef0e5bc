/*
 * Decides for each incoming chat line whether to hide it as chest-shop output, keeping a
 * short-lived block in static state shared by all calls. A border line or a shop-info heading
 * opens a block of up to MAX_BLOCK_LINES lines. The block expires BLOCK_TIMEOUT_MILLIS after its
 * last matched line. Inside a block, loosely matching lines also count as shop output, while any
 * unmatched line closes it, and prompt lines close it too. HIDE mode hides every matched line; the
 * remaining non-SHOW mode keeps prompts visible.
 */
package com.lorrivex.welcomer;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.class_2561;

public final class ChestShopMessageFilter {
    private static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");
    private static final long BLOCK_TIMEOUT_MILLIS = 2500L;
    private static final int MAX_BLOCK_LINES = 14;

    /**
     * Expiry time in wall-clock milliseconds and the remaining line budget; zero in both means no
     * block is open.
     */
    private static long blockExpiresAtMillis;
    private static int remainingBlockLines;

    private ChestShopMessageFilter() {
    }

    public static boolean shouldHide(class_2561 message) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (message == null
                || config == null
                || !config.chestShopFilterEnabled
                || config.chestShopFilterMode == WelcomeButtonConfig.ChestShopFilterMode.SHOW
                || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return false;
        }

        String rawMessage = stripChatLogPrefix(message.getString());
        if (rawMessage.isBlank()) {
            return false;
        }

        long now = System.currentTimeMillis();
        // A stale block is dropped before classifying, so this line cannot extend an expired
        // block.
        if (now > blockExpiresAtMillis || remainingBlockLines <= 0) {
            clearBlock();
        }

        LineRole role = classifyLine(rawMessage);
        if (role.startsBlock()) {
            // A new start line resets the budget to 14, even inside an open block.
            startBlock(now);
        }

        boolean insideBlock = remainingBlockLines > 0 && now <= blockExpiresAtMillis;
        // A line with a non-NORMAL role counts on its own, even with no open block; other lines
        // count only as continuations of an open block.
        boolean chestShopLine = role != LineRole.NORMAL || (insideBlock && looksLikeBlockContinuation(rawMessage));

        if (!chestShopLine) {
            // Any unmatched line ends the block, so later keyword matches need a fresh start line.
            clearBlock();
            return false;
        }

        if (insideBlock) {
            // The start line is counted here as well, since startBlock opened the block just
            // above. A block therefore covers at most 14 lines, each pushing the expiry 2.5 s
            // later.
            remainingBlockLines--;
            blockExpiresAtMillis = now + BLOCK_TIMEOUT_MILLIS;
        }

        if (role.endsBlock()) {
            clearBlock();
        }

        if (config.chestShopFilterMode == WelcomeButtonConfig.ChestShopFilterMode.HIDE) {
            return true;
        }

        // Remaining mode: every matched line is hidden except the prompts asking for a quantity.
        return role != LineRole.PROMPT;
    }

    public static void clear() {
        clearBlock();
    }

    private static void startBlock(long now) {
        remainingBlockLines = MAX_BLOCK_LINES;
        blockExpiresAtMillis = now + BLOCK_TIMEOUT_MILLIS;
    }

    private static void clearBlock() {
        remainingBlockLines = 0;
        blockExpiresAtMillis = 0L;
    }

    private static LineRole classifyLine(String rawMessage) {
        String folded = fold(rawMessage);

        // Comparison strings are in folded form, so "Informações da loja" matches "informacoes da
        // loja".
        if (isBorderLine(rawMessage)
                || folded.contains("informacoes da loja")
                || folded.contains("informacoes de loja")) {
            return LineRole.START;
        }

        if (containsAny(
                folded,
                "proprietario:",
                "item:",
                "estoque",
                "preco de",
                "visualizacao do item",
                "esta loja esta vendendo itens",
                "esta loja esta comprando itens"
        )) {
            return LineRole.DETAIL;
        }

        if (containsAny(
                folded,
                "digite no chat, quantos voce deseja comprar",
                "digite no chat, quantos voce deseja vender",
                "digite all para comprar todos",
                "digite all para vender todos"
        )) {
            return LineRole.PROMPT;
        }

        return LineRole.NORMAL;
    }

    private static boolean looksLikeBlockContinuation(String rawMessage) {
        String cleanMessage = rawMessage == null ? "" : rawMessage.trim();
        String folded = fold(cleanMessage);
        return cleanMessage.startsWith("|")
                || isBorderLine(cleanMessage)
                || containsAny(folded, "loja", "proprietario", "item", "estoque", "preco", "comprar", "vender", "visualizacao");
    }

    private static boolean isBorderLine(String rawMessage) {
        String cleanMessage = rawMessage == null ? "" : rawMessage.trim();
        // A border must be at least 12 characters long after trimming and framed by '+' on both
        // ends.
        if (cleanMessage.length() < 12 || !cleanMessage.startsWith("+") || !cleanMessage.endsWith("+")) {
            return false;
        }

        int dashCount = 0;
        for (int index = 0; index < cleanMessage.length(); index++) {
            char character = cleanMessage.charAt(index);
            if (character == '-' || character == '\u2500') {
                dashCount++;
            }
        }
        // At most four characters may be non-dashes, the two '+' included. "+----------+" has 12
        // characters and 10 dashes, and 10 ≥ 8, so it is a border.
        return dashCount >= cleanMessage.length() - 4;
    }

    private static boolean containsAny(String source, String... needles) {
        for (String needle : needles) {
            if (source.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String stripChatLogPrefix(String value) {
        String cleanValue = value == null ? "" : value.trim();
        // The match ignores case, so "[chat]" is stripped too.
        if (cleanValue.regionMatches(true, 0, "[CHAT]", 0, "[CHAT]".length())) {
            return cleanValue.substring("[CHAT]".length()).trim();
        }
        return cleanValue;
    }

    private static String fold(String value) {
        // NFKD splits accented letters into a base letter plus combining marks; the pattern
        // removes the marks before lowercasing with Locale.ROOT.
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFKD);
        return DIACRITICS.matcher(normalized).replaceAll("").toLowerCase(Locale.ROOT);
    }

    private enum LineRole {
        NORMAL,
        START,
        DETAIL,
        PROMPT;

        private boolean startsBlock() {
            return this == START;
        }

        private boolean endsBlock() {
            return this == PROMPT;
        }
    }
}
