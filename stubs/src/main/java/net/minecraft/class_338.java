// Stand-in for Minecraft's ChatHud (intermediary class_338): keeps the chat lines (newest first, at most 100), the
// visible lines wrapped from them (320 px wide), the scroll position and the sent-message history; prints each added line.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import standin.console.Out;

/**
 * Keeps chat lines and wraps them by counting 6 px characters against a fixed 320 px width, then
 * pages them in fixed windows of 20 or 10 lines. The game instead takes the width, height, scale
 * and line spacing from the chat options and measures the real glyphs.
 */
public class class_338 {
    private static final int LEFT = 4;
    private static final int WIDTH = 320;
    private static final int BOTTOM_MARGIN = 40;
    private final class_310 client;
    private final List<String> messageHistory = new ArrayList<>();
    private final List<class_303> field_2061 = new ArrayList<>(100);
    private final List<Visible> visibleMessages = new ArrayList<>();
    private int field_2066;
    private boolean field_2067;

    public class_338(class_310 client) {
        this.client = client;
    }

    // addMessage(Text)
    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    // addMessage(Text, MessageSignatureData, MessageIndicator)
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        class_303 line = new class_303(client.field_1705.getTicks(), message, signature, indicator);
        Out.line("[chat] " + message.getString().replace("\n", "\\n"));
        method_1815(line);
        method_58744(line);
    }

    // addVisibleMessage: wraps the line and adds its visible lines.
    private void method_1815(class_303 line) {
        for (List<Segment> segments : wrap(line.comp_893())) {
            if (isChatFocused() && field_2066 > 0) {
                field_2067 = true;
                method_1802(1);
            }
            visibleMessages.add(0, new Visible(line.comp_892(), segments));
        }
        while (visibleMessages.size() > 100) {
            visibleMessages.remove(visibleMessages.size() - 1);
        }
    }

    private record Segment(class_2583 style, String text) {
    }

    // ChatHudLine.Visible: one wrapped line of a chat line.
    private record Visible(int creationTick, List<Segment> segments) {
        String string() {
            StringBuilder builder = new StringBuilder();
            segments.forEach(segment -> builder.append(segment.text()));
            return builder.toString();
        }
    }

    // Breaks a text into lines of at most WIDTH px: at newlines, else at the last space that fits, else mid-word.
    private List<List<Segment>> wrap(class_2561 text) {
        List<class_2583> styles = new ArrayList<>();
        StringBuilder chars = new StringBuilder();
        text.method_27658((style, segment) -> {
            segment.codePoints().forEach(codePoint -> {
                chars.appendCodePoint(codePoint);
                styles.add(style);
            });
            return Optional.empty();
        }, class_2583.field_24360);
        int[] codePoints = chars.codePoints().toArray();
        int maxChars = WIDTH / class_327.CHAR_WIDTH;
        List<List<Segment>> lines = new ArrayList<>();
        int start = 0;
        while (true) {
            int end = start;
            int lastSpace = -1;
            while (end < codePoints.length && codePoints[end] != '\n' && end - start < maxChars) {
                if (codePoints[end] == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            int next;
            if (end >= codePoints.length) {
                next = -1;
            } else if (codePoints[end] == '\n' || codePoints[end] == ' ') {
                next = end + 1;
            } else if (lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else {
                next = end;
            }
            List<Segment> segments = new ArrayList<>();
            for (int i = start; i < end; i++) {
                String character = new String(codePoints, i, 1);
                if (!segments.isEmpty() && segments.getLast().style() == styles.get(i)) {
                    segments.set(segments.size() - 1, new Segment(styles.get(i), segments.getLast().text() + character));
                } else {
                    segments.add(new Segment(styles.get(i), character));
                }
            }
            lines.add(segments);
            if (next < 0) {
                return lines;
            }
            start = next;
        }
    }

    // addMessage(ChatHudLine)
    private void method_58744(class_303 line) {
        field_2061.add(0, line);
        while (field_2061.size() > 100) {
            field_2061.remove(field_2061.size() - 1);
        }
    }

    // addToMessageHistory
    public void method_1803(String message) {
        if (messageHistory.isEmpty() || !messageHistory.getLast().equals(message)) {
            messageHistory.add(message);
        }
        if (messageHistory.size() > 100) {
            messageHistory.remove(0);
        }
    }

    // clear
    public void method_1808(boolean clearHistory) {
        visibleMessages.clear();
        field_2061.clear();
        if (clearHistory) {
            messageHistory.clear();
        }
    }

    // removeMessage: drops the lines with this signature.
    public void method_44812(class_7469 signature) {
        // Matching lines are dropped outright here, whereas the game swaps a deleted message for a
        // marker line saying it was deleted.
        if (field_2061.removeIf(line -> signature.equals(line.comp_915()))) {
            method_44813();
        }
    }

    // refresh: rebuilds the visible lines from field_2061.
    public void method_44813() {
        visibleMessages.clear();
        method_1820();
        for (int i = field_2061.size() - 1; i >= 0; i--) {
            method_1815(field_2061.get(i));
        }
    }

    // resetScroll
    public void method_1820() {
        field_2066 = 0;
        field_2067 = false;
    }

    // scroll
    public void method_1802(int amount) {
        field_2066 += amount;
        int max = visibleMessages.size();
        if (field_2066 > max - getVisibleLineCount()) {
            field_2066 = max - getVisibleLineCount();
        }
        if (field_2066 <= 0) {
            field_2066 = 0;
            field_2067 = false;
        }
    }

    private boolean isChatFocused() {
        return client.field_1755 instanceof class_408;
    }

    // 180 px of lines while the chat screen is open, 90 px otherwise; 9 px per line.
    private int getVisibleLineCount() {
        return isChatFocused() ? 20 : 10;
    }

    // Host side: the lines on screen, newest (bottom) first. Closed chat shows only lines younger than 200 ticks.
    private List<Visible> linesInView() {
        List<Visible> lines = new ArrayList<>();
        int now = client.field_1705.getTicks();
        for (int k = 0; k < getVisibleLineCount() && field_2066 + k < visibleMessages.size(); k++) {
            Visible line = visibleMessages.get(field_2066 + k);
            // Lines appear or vanish outright at the 200-tick limit, while the game fades
            // closed-chat lines out as they age.
            if (isChatFocused() || now - line.creationTick() < 200) {
                lines.add(line);
            }
        }
        return lines;
    }

    private int lineTop(int screenHeight, int index) {
        return screenHeight - BOTTOM_MARGIN - (index + 1) * 9;
    }

    // Host side (render): draws the lines in view, one text call per styled segment.
    public void render(class_332 context) {
        // No background is filled behind the lines, unlike the game's chat, which draws one under
        // each line at the text background opacity.
        List<Visible> lines = linesInView();
        for (int k = 0; k < lines.size(); k++) {
            int y = lineTop(context.method_51443(), k);
            int x = LEFT;
            for (Segment segment : lines.get(k).segments()) {
                int color = 0xFF000000 | (segment.style().color == null ? 0xFFFFFF : segment.style().color);
                context.method_51439(client.field_1772, class_2561.method_43470(segment.text()), x, y, color, true);
                x += client.field_1772.method_1727(segment.text());
            }
        }
        if (field_2067) {
            context.method_25303(client.field_1772, "(new messages below)", LEFT, lineTop(context.method_51443(), -1), 0xFFFFFF55);
        }
    }

    // Host side: the style of the chat text at a screen point (only while the chat screen is open).
    public class_2583 getTextStyleAt(double mouseX, double mouseY) {
        if (!isChatFocused()) {
            return null;
        }
        List<Visible> lines = linesInView();
        for (int k = 0; k < lines.size(); k++) {
            int y = lineTop(client.method_22683().getScaledHeight(), k);
            if (mouseY < y || mouseY >= y + 9) {
                continue;
            }
            int x = LEFT;
            for (Segment segment : lines.get(k).segments()) {
                int end = x + client.field_1772.method_1727(segment.text());
                if (mouseX >= x && mouseX < end) {
                    return segment.style();
                }
                x = end;
            }
        }
        return null;
    }

    // Host side: prints the lines in view, top to bottom, with each segment's click and hover events.
    public void printVisibleLines() {
        List<Visible> lines = linesInView();
        int height = client.method_22683().getScaledHeight();
        Out.line("[chatlines] " + lines.size() + " of " + visibleMessages.size() + " visible, scroll " + field_2066);
        for (int k = lines.size() - 1; k >= 0; k--) {
            int y = lineTop(height, k);
            Out.line("[chatline] y=" + y + " \"" + lines.get(k).string() + "\"");
            int x = LEFT;
            for (Segment segment : lines.get(k).segments()) {
                int end = x + client.field_1772.method_1727(segment.text());
                class_2583 style = segment.style();
                if (style.clickEvent != null || style.hoverEvent != null) {
                    Out.line("[chatline]   x=" + x + ".." + end + " \"" + segment.text() + "\" click=" + describe(style.clickEvent)
                        + " hover=" + describe(style.hoverEvent));
                }
                x = end;
            }
        }
    }

    private static String describe(Object event) {
        return switch (event) {
            case null -> "none";
            case class_2558.class_10606 copy -> "copy_to_clipboard:" + copy.value();
            case class_2558.class_10608 url -> "open_url:" + url.uri();
            case class_2558.class_10609 run -> "run_command:" + run.command();
            case class_2558.class_10610 suggest -> "suggest_command:" + suggest.command();
            case class_2568.class_10613 show -> "show_text:" + show.value().getString().replace("\n", "\\n");
            default -> event.toString();
        };
    }
}
