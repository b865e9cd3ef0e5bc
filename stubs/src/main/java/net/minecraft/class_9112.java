// Stand-in for Minecraft's CookieStorage (intermediary class_9112): data carried across a server transfer.
package net.minecraft;

import java.util.Map;
import java.util.UUID;

public record class_9112(Map<class_2960, byte[]> cookies, Map<UUID, class_640> seenPlayers, boolean seenInsecureChatWarning) {
}
