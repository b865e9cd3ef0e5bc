/*
 * Pairs each badge role with a fixed glyph character and parses role names, with aliases, ignoring
 * case and surrounding spaces; a null, blank or unknown name gives USER.
 */
package com.lorrivex.welcomer;

import java.util.Locale;

public enum BadgeRole {
    USER('\uE200'),
    SUPPORTER('\uE201'),
    OWNER('\uE202');

    private final char glyph;

    BadgeRole(char glyph) {
        this.glyph = glyph;
    }

    public char glyph() {
        return this.glyph;
    }

    public static BadgeRole fromName(String value) {
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "SUPPORTER", "SUPORTE", "APOIANTE" -> SUPPORTER;
            case "OWNER", "DONO" -> OWNER;
            default -> USER;
        };
    }
}
