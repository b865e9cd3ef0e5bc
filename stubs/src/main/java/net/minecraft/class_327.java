// Stand-in for Minecraft's TextRenderer (intermediary class_327): fixed-width font, 6 px per character, 9 px high.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures, trims and wraps text as if every code point were 6 px wide, unlike the game's font,
 * whose glyph widths vary; wrapped lines here keep only the plain string and drop the styles the
 * game's wrapped lines carry.
 */
public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return length(text) * CHAR_WIDTH;
    }

    // trimToWidth: the longest prefix that fits in maxWidth.
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return length(text) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_1727(text.asString());
    }

    // wrapLines: breaks at spaces so each line fits in width; a word longer than a line is cut.
    public List<class_5481> method_1728(class_5348 text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (length(candidate) <= max) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) {
                    addLine(lines, line.toString());
                }
                String rest = word;
                while (length(rest) > max) {
                    int cut = rest.offsetByCodePoints(0, max);
                    addLine(lines, rest.substring(0, cut));
                    rest = rest.substring(cut);
                }
                line.setLength(0);
                line.append(rest);
            }
            addLine(lines, line.toString());
        }
        return lines;
    }

    private static int length(String text) {
        return text.codePointCount(0, text.length());
    }

    private static void addLine(List<class_5481> lines, String line) {
        lines.add(() -> line);
    }

    // TextLayerType
    public enum class_6415 {
        field_33995
    }
}
