/*
 * Holds one chat history record; the compact constructor replaces a null message or player name
 * and canonicalizes the channel id through ChatCategory.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_2561;

public record ChatHistoryEntry(class_2561 message, String channelId, String playerName, int creationTick) {
    public ChatHistoryEntry {
        message = message == null ? class_2561.method_43473() : message;
        channelId = ChatCategory.canonicalId(channelId);
        playerName = playerName == null ? "" : playerName;
    }
}
