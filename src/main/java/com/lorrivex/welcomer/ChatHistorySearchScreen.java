/*
 * Shows a screen for searching a snapshot of the chat history, filtered by a text query and one of
 * four search modes. Opening the screen takes the snapshot, builds the query field and one button
 * per mode, and filters once. Typing or choosing a mode re-runs the filter into an immutable
 * results list. Drawing shows a window of results starting at scrollOffset, and the mouse wheel
 * moves that window. Drawing and maxScrollOffset must use the same row arithmetic so that the last
 * page fills the screen.
 */
package com.lorrivex.welcomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ChatHistorySearchScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Pesquisa do hist\u00f3rico");
    /**
     * Row pitch shared by the drawing loop and maxScrollOffset; changing it in one place only
     * would let scrolling go past the last row or stop short of it.
     */
    private static final int ROW_HEIGHT = 11;
    private final class_437 parent;
    private final String initialQuery;
    private class_342 queryField;
    private SearchMode searchMode = SearchMode.ALL;
    /**
     * Empty until the screen is opened, so a filter run before that finds nothing.
     */
    private List<ChatHistoryEntry> history = List.of();
    private List<ChatHistoryEntry> results = List.of();
    private int scrollOffset;

    public ChatHistorySearchScreen(class_437 parent, String initialQuery) {
        super(TITLE);
        this.parent = parent;
        // A null query becomes the empty string, and any query is trimmed, so matches sees no
        // stray spaces.
        this.initialQuery = initialQuery == null ? "" : initialQuery.trim();
    }

    @Override
    protected void method_25426() {
        // The history is read only here, so lines that arrive while the screen is open are not
        // searched.
        this.history = BoasVindasButtonClient.chatHistorySnapshot();
        this.queryField = new class_342(this.field_22793, 20, 28, Math.max(80, this.field_22789 - 40), 20, class_2561.method_43470("Pesquisa"));
        this.queryField.method_47404(class_2561.method_43470("Texto, jogador ou canal..."));
        this.queryField.method_1880(256);
        this.queryField.method_1852(this.initialQuery);
        // The listener is attached after the initial text is set, so setting that text starts no
        // filter; the explicit refresh below does the first pass.
        this.queryField.method_1863(value -> this.refreshResults());
        this.method_37063(this.queryField);
        int y = 52;
        // Splits the width among the mode buttons with a 54-pixel minimum; at width 320 this gives
        // (320-50)/4 = 67, so buttons start at x 20, 90, 160 and 230.
        int buttonWidth = Math.max(54, (this.field_22789 - 50) / SearchMode.values().length);
        int x = 20;
        for (SearchMode mode : SearchMode.values()) {
            this.method_37063(class_4185.method_46430(mode.label, button -> {
                        this.searchMode = mode;
                        // Goes back to the top, because the old offset refers to a different
                        // result list.
                        this.scrollOffset = 0;
                        this.refreshResults();
                    })
                    .method_46434(x, y, buttonWidth, 20)
                    .method_46431());
            x += buttonWidth + 3;
        }
        this.refreshResults();
        this.method_48265(this.queryField);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xE810141A);
        context.method_27534(this.field_22793, TITLE, this.field_22789 / 2, 10, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
        int top = 80;
        // The 80-pixel top plus an 18-pixel footer, the same 98 that maxScrollOffset subtracts; at
        // height 240 this gives (240-98)/11 = 12 rows.
        int visibleRows = Math.max(1, (this.field_22790 - top - 18) / ROW_HEIGHT);
        int end = Math.min(results.size(), scrollOffset + visibleRows);
        for (int index = scrollOffset; index < end; index++) {
            ChatHistoryEntry entry = results.get(index);
            int y = top + (index - scrollOffset) * ROW_HEIGHT;
            String prefix = "[" + entry.channelId() + "] ";
            int prefixColor = channelColor(entry.channelId());
            context.method_25303(this.field_22793, prefix, 20, y, prefixColor);
            // The message is cut to the width left after the channel prefix, but never to less
            // than 40 pixels.
            String message = this.field_22793.method_27523(entry.message().getString(), Math.max(40, this.field_22789 - 44 - this.field_22793.method_1727(prefix)));
            context.method_25303(this.field_22793, message, 20 + this.field_22793.method_1727(prefix), y, 0xFFE8E8E8);
        }
        // With 30 results, offset 0 and 12 rows, this reads "30 resultado(s) · 1-12"; with no
        // results the range is left off.
        String status = results.size() + " resultado(s)" + (results.isEmpty() ? "" : " \u00b7 " + (scrollOffset + 1) + "-" + end);
        context.method_25303(this.field_22793, status, 20, this.field_22790 - 14, 0xFFAAB2BD);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maximum = maxScrollOffset();
        // Each wheel step moves 3 rows, clamped to 0..(results - visible rows); a horizontal scroll moves none.
        scrollOffset = Math.max(0, Math.min(maximum, scrollOffset + (verticalAmount > 0 ? -3 : verticalAmount < 0 ? 3 : 0)));
        return true;
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    private void refreshResults() {
        // A text change can fire before the query field is assigned; without a field there is
        // nothing to filter.
        if (queryField == null) {
            return;
        }
        // Lower-cased with Locale.ROOT, as matches does with each field, so the search ignores
        // case whatever the default locale.
        String query = queryField.method_1882().trim().toLowerCase(Locale.ROOT);
        List<ChatHistoryEntry> filtered = new ArrayList<>();
        for (ChatHistoryEntry entry : history) {
            if (matches(entry, query)) {
                filtered.add(entry);
            }
        }
        results = List.copyOf(filtered);
        // Clamps to the last full page, as scrolling does, so a shrunken list keeps its first rows
        // in view.
        scrollOffset = Math.min(scrollOffset, maxScrollOffset());
    }

    /**
     * The offset that shows the last full page of results.
     */
    private int maxScrollOffset() {
        // With 30 results and 12 visible rows the maximum offset is 18; with fewer results than
        // rows it is 0.
        int visibleRows = Math.max(1, (this.field_22790 - 98) / ROW_HEIGHT);
        return Math.max(0, results.size() - visibleRows);
    }

    /**
     * An empty query matches every entry in every mode.
     */
    private boolean matches(ChatHistoryEntry entry, String query) {
        if (query.isEmpty()) {
            return true;
        }
        String message = entry.message().getString().toLowerCase(Locale.ROOT);
        String player = entry.playerName().toLowerCase(Locale.ROOT);
        String channel = entry.channelId().toLowerCase(Locale.ROOT);
        return switch (searchMode) {
            case ALL -> message.contains(query) || player.contains(query) || channel.contains(query);
            case TEXT -> message.contains(query);
            case PLAYER -> player.contains(query);
            // Only here is the query passed through ChatCategory.canonicalId before the
            // containment test, so a channel search compares against the canonical form of what
            // was typed.
            case CHANNEL -> channel.contains(ChatCategory.canonicalId(query));
        };
    }

    private static int channelColor(String channelId) {
        // Ids are made canonical first, so any spelling that ChatCategory maps to one of these
        // gets its color; every other id gets the green default.
        return switch (ChatCategory.canonicalId(channelId)) {
            case "local" -> 0xFFF6C344;
            case "global", "discord_global" -> 0xFFFFFFFF;
            case "clan" -> 0xFF4AA3FF;
            case "private" -> 0xFFFF7AD9;
            default -> 0xFF8FD7A5;
        };
    }

    /**
     * The constants' order is the left-to-right order of the buttons.
     */
    private enum SearchMode {
        ALL(class_2561.method_43470("Tudo")),
        TEXT(class_2561.method_43470("Texto")),
        PLAYER(class_2561.method_43470("Jogador")),
        CHANNEL(class_2561.method_43470("Canal"));

        private final class_2561 label;

        SearchMode(class_2561 label) {
            this.label = label;
        }
    }
}
