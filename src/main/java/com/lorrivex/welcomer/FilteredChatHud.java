/*
 * Declares the zenusutils$ operations a chat HUD exposes: refreshing its channel filter, clearing
 * all history or chosen categories, taking a ChatHistoryEntry snapshot, and setting a search
 * query.
 */
package com.lorrivex.welcomer;

import java.util.List;
import java.util.Set;

public interface FilteredChatHud {
    void zenusutils$refreshChannelFilter();
    void zenusutils$clearAllChatHistory();
    void zenusutils$clearChatCategories(Set<String> categories);
    List<ChatHistoryEntry> zenusutils$getChatHistorySnapshot();
    void zenusutils$setSearchQuery(String query);
}
