/*
 * Tests the badge characters appended to player names in the tab list, drawn name labels and chat,
 * and the bold [AFK] tag on the local player's tab entry. The single join in start() adds three
 * players: Bob gets SUPPORTER through badgeRoleAssignments, Own's fixed UUID shows OWNER, Ann's
 * random UUID shows none, and the local Tester shows USER. Both tests share that connection, so
 * the AFK test ends AFK again.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J41, J43: badges in the tab list, name tags and chat; the AFK tab tag. */
class BadgeTest extends GameHarness {
    private static final String USER = "\uE200";
    private static final String SUPPORTER = "\uE201";
    private static final String OWNER = "\uE202";
    private static final UUID BOB = UUID.fromString("11111111-1111-4111-8111-111111111111");

    @BeforeAll
    static void start() {
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"badgeRoleAssignments\": [\"" + BOB + "|SUPPORTER\"]}");
        join();
        // Label coordinates come out 100.5 less than these on x and z: Bob's x 102 is drawn at
        // 1.50, and Ann's z 101 at 0.50.
        client.addPlayer("Bob", BOB, 102, 64, 100);
        client.addPlayer("Own", UUID.fromString("00000000-0000-4000-8000-000000000001"), 99, 64, 100);
        client.addPlayer("Ann", UUID.randomUUID(), 99, 64, 101);
        ticks(3);
    }

    private static List<String> tabStrings() {
        return tab().stream().map(class_2561::getString).toList();
    }

    @Test
    void badgesFollowTheNameInTabNameTagsAndChat() {
        assertTrue(tabStrings().containsAll(List.of("Tester " + USER, "Bob " + SUPPORTER, "Own " + OWNER, "Ann")), tabStrings().toString());

        client.render();
        assertTrue(out().contains("[draw] label 1.50 2.30 -0.50 \"Bob " + SUPPORTER + "\""), out().toString());
        assertTrue(out().contains("[draw] label -1.50 2.30 -0.50 \"Own " + OWNER + "\""), out().toString());
        assertTrue(out().contains("[draw] label -1.50 2.30 0.50 \"Ann\""), out().toString());

        game("[g] [VIP] Bob: oi");
        // The badge goes between the name and the colon, ahead of the appended [Bloquear].
        assertTrue(chatLines().contains("[g] [VIP] Bob " + SUPPORTER + ": oi [Bloquear]"), out().toString());
    }

    @Test
    void afkPutsABoldTagBeforeYourTabNameUntilYouReturn() {
        say("/afk jantar");
        class_2561 own = tab().stream().filter(name -> name.getString().contains("Tester")).findFirst().orElseThrow();
        assertEquals("[AFK] Tester " + USER, own.getString());
        List<Boolean> bold = new ArrayList<>();
        // The callback records each styled segment's bold flag in order, so the first entry
        // belongs to the leading [AFK] tag.
        own.method_27658((style, segment) -> {
            bold.add(Boolean.TRUE.equals(style.bold));
            return Optional.empty();
        }, class_2583.field_24360);
        assertTrue(bold.getFirst(), "the [AFK] tag is bold");
        assertTrue(tabStrings().containsAll(List.of("Bob " + SUPPORTER, "Ann")), tabStrings().toString());

        say("/afk");
        assertTrue(tabStrings().contains("Tester " + USER), tabStrings().toString());
    }
}
