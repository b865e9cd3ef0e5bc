/*
 * Replaces :name: tokens in chat text with single private-use glyphs drawn with the
 * welcomer:chat_emojis font. A static table maps lowercase names, aliases included, to glyphs.
 * replaceTokens walks each styled segment of a message, copying plain text with its own style and
 * inserting each glyph with an adjusted copy of that style. containsRegisteredEmoji runs the same
 * token scan on a plain string to say whether any registered name occurs.
 */
package com.lorrivex.welcomer;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class EmojiRegistry {
    /**
     * Case-insensitive, 1 to 32 letters, digits or underscores between colons; ":Skull:" gives
     * group "Skull", which normalizes to "skull", while ":a b:" does not match.
     */
    private static final Pattern TOKEN = Pattern.compile("(?i):([a-z0-9_]{1,32}):");
    private static final class_11719.class_11721 EMOJI_FONT = new class_11719.class_11721(class_2960.method_60655("welcomer", "chat_emojis"));
    /**
     * Several names can point to one Emoji instance, as "winnieuai_love" and "love" do.
     */
    private static final Map<String, Emoji> EMOJIS = new LinkedHashMap<>();

    static {
        register('\uE100', "winnieuai_love", "love");
        register('\uE101', "winnieuai_sleep", "sleep");
        register('\uE102', "winnieuai_smile", "smile");
        register('\uE103', "winnieuai_angry", "angry");
        register('\uE104', "winnieuai_cry", "cry");
        register('\uE105', "winnieuai_flame", "flame");
        register('\uE106', "warden");
        register('\uE107', "p2w");
        register('\uE108', "skull");
        register('\uE109', "heart");
    }

    private EmojiRegistry() {
    }

    public static class_2561 replaceTokens(class_2561 message) {
        // Null input and text without any colon are returned as the same instance, skipping the
        // rebuild.
        if (message == null || message.getString().indexOf(':') < 0) {
            return message;
        }

        class_5250 output = class_2561.method_43473();
        // One-element array so the lambda passed to the visitor can set the flag.
        boolean[] replaced = new boolean[] { false };
        // Segments are processed one at a time, so a token split across two differently styled
        // segments is not matched.
        message.method_27658((style, segment) -> {
            appendSegment(output, style, segment, replaced);
            return Optional.empty();
        }, class_2583.field_24360);
        // When no token was known, the original is returned instead of the rebuilt copy.
        return replaced[0] ? output : message;
    }

    public static boolean containsRegisteredEmoji(String message) {
        if (message == null || message.indexOf(':') < 0) {
            return false;
        }
        Matcher matcher = TOKEN.matcher(message);
        while (matcher.find()) {
            if (EMOJIS.containsKey(normalize(matcher.group(1)))) {
                return true;
            }
            // The closing colon may open the next token.
            matcher.region(matcher.end() - 1, message.length());
        }
        return false;
    }

    private static void appendSegment(class_5250 output, class_2583 style, String segment, boolean[] replaced) {
        Matcher matcher = TOKEN.matcher(segment);
        // Start of the segment text not yet copied to output.
        int cursor = 0;
        // Example: in "hi :foo:skull:", ":foo:" is unknown, so the search resumes at its closing
        // colon, ":skull:" matches at index 7, and "hi :foo" is copied before the glyph.
        while (matcher.find()) {
            Emoji emoji = EMOJIS.get(normalize(matcher.group(1)));
            if (emoji == null) {
                // Unknown names are left in place: cursor does not move, so the text is copied
                // later with the surrounding substring. The closing colon may open the next token.
                matcher.region(matcher.end() - 1, segment.length());
                continue;
            }

            if (matcher.start() > cursor) {
                output.method_10852(class_2561.method_43470(segment.substring(cursor, matcher.start())).method_27696(style));
            }
            class_2583 emojiStyle = style
                .method_27704(EMOJI_FONT)
                .method_36139(0xFFFFFF)
                .method_10982(false)
                .method_10978(false);
            output.method_10852(class_2561.method_43470(Character.toString(emoji.glyph())).method_27696(emojiStyle));
            cursor = matcher.end();
            replaced[0] = true;
        }
        // Copies whatever follows the last replaced token, or the whole segment when none matched.
        if (cursor < segment.length()) {
            output.method_10852(class_2561.method_43470(segment.substring(cursor)).method_27696(style));
        }
    }

    /**
     * A later registration under an existing name would replace the earlier glyph.
     */
    private static void register(char glyph, String... names) {
        Emoji emoji = new Emoji(glyph);
        for (String name : names) {
            EMOJIS.put(normalize(name), emoji);
        }
    }

    private static String normalize(String name) {
        // Null becomes "", which matches no registered name.
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    private record Emoji(char glyph) {
    }
}
