/*
 * Adds a clickable [TP] suffix to chat messages announcing a visit to a named pw, whose click runs
 * "/pw go <name>". appendTeleportButton acts only when the config flag and
 * BoasVindasButtonClient.isFeatureActiveOnCurrentServer allow it. It then checks the plain text
 * for the prefix and phrase, extracts the name with PW_NAME, and returns a decorated copy built
 * from the original; every other case returns empty.
 */
package com.lorrivex.welcomer;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

public final class PwTeleportButton {
    /**
     * The name is letters, digits, underscores or hyphens directly followed by "!": "visitou a pw
     * Base_1!" gives "Base_1".
     */
    private static final Pattern PW_NAME = Pattern.compile("(?i)visitou\\s+a\\s+pw\\s+([A-Za-z0-9_\\-]+)!");

    private PwTeleportButton() {
    }

    public static Optional<class_2561> appendTeleportButton(class_2561 original, WelcomeButtonConfig config) {
        if (original == null || config == null || !config.pwTeleportButtonEnabled || !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return Optional.empty();
        }

        String rawMessage = original.getString();
        // An existing "[TP]" stops a message from being decorated twice; the plain substring
        // checks run before the regex.
        if (rawMessage == null || rawMessage.contains("[TP]") || !containsPwPrefix(rawMessage) || rawMessage.toLowerCase(Locale.ROOT).indexOf("visitou a pw") < 0) {
            return Optional.empty();
        }

        Matcher matcher = PW_NAME.matcher(rawMessage);
        if (!matcher.find()) {
            return Optional.empty();
        }

        String pwName = matcher.group(1);
        class_5250 decorated = original.method_27661();
        decorated.method_10852(class_2561.method_43470(" "));
        decorated.method_10852(class_2561.method_43470("[TP]").method_27696(class_2583.field_24360
            .method_36139(0x4AA3FF)
            .method_10982(true)
            .method_10958(new class_2558.class_10609("/pw go " + pwName))
            .method_10949(new class_2568.class_10613(class_2561.method_43470("Teleportar para " + pwName)))));
        return Optional.of(decorated);
    }

    private static boolean containsPwPrefix(String rawMessage) {
        String cleanMessage = rawMessage == null ? "" : rawMessage;
        // the second form is the separator after a wrong charset decoding
        return cleanMessage.contains("PWs \u00bb")
            || cleanMessage.contains("PWs \u00c2\u00bb")
            || cleanMessage.regionMatches(true, 0, "PWs", 0, 3);
    }
}
