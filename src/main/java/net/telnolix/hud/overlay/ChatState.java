/*
 * Keeps the client's chat history per tab, the selected tab and unread counters in one shared
 * instance from getInstance(). addMessage files each payload under ALL and under its own tab,
 * getMessages hands the buffers to readers, and setActiveTab and reset clear counters. Each buffer
 * is a CopyOnWriteArrayList, so a reader iterating it sees a snapshot while lines are added.
 */
package net.telnolix.hud.overlay;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class ChatState {

    private static final ChatState INSTANCE = new ChatState();

    public static ChatState getInstance() {
        return INSTANCE;
    }

    private volatile ChatTab activeTab = ChatTab.ALL;

    private final Map<ChatTab, Integer> unreadCounts = new ConcurrentHashMap<>();
    private final Map<ChatTab, List<ChatLine>> messagesByTab = new ConcurrentHashMap<>();

    private static final int MAX_BUFFER_PER_TAB = 100;

    private ChatState() {
        for (ChatTab tab : ChatTab.values()) {
            unreadCounts.put(tab, 0);
            messagesByTab.put(tab, new CopyOnWriteArrayList<>());
        }
    }

    public ChatTab getActiveTab() {
        return activeTab;
    }

    public void setActiveTab(ChatTab tab) {
        if (tab == null) return;
        activeTab = tab;
        // Selecting a tab marks it read, while the counters of other tabs are left as they are.
        unreadCounts.put(tab, 0);
    }

    public int getUnreadCount(ChatTab tab) {
        return unreadCounts.getOrDefault(tab, 0);
    }

    public List<ChatLine> getMessages(ChatTab tab) {
        // Returns the live buffer itself, so a caller holding it later sees new lines and the
        // clearing done by reset.
        return messagesByTab.getOrDefault(tab, Collections.emptyList());
    }

    public void addMessage(ChatMessagePayload payload) {
        if (payload == null) return;

        ChatTab tab = ChatTab.fromChannelId(payload.channelId());
        String senderName = payload.senderName();
        String rawMessage = payload.rawMessage();
        MutableComponent textComponent = Component.literal(payload.formattedMini());
        long timestamp = payload.timestamp();

        ChatLine line = new ChatLine(tab, senderName, textComponent, rawMessage, timestamp);

        appendToTab(ChatTab.ALL, line);

        // Secondary tab
        if (tab != ChatTab.ALL) {
            appendToTab(tab, line);
            // Unread counts grow only while another specific tab is shown: with GLOBAL active a
            // CLAN line adds 1 to CLAN, but with ALL or CLAN active it adds nothing.
            if (activeTab != tab && activeTab != ChatTab.ALL) {
                unreadCounts.compute(tab, (k, v) -> (v == null ? 0 : v) + 1);
            }
        }
    }

    private void appendToTab(ChatTab tab, ChatLine line) {
        List<ChatLine> buffer = messagesByTab.computeIfAbsent(tab, k -> new CopyOnWriteArrayList<>());
        buffer.add(line);
        // Limit buffer
        while (buffer.size() > MAX_BUFFER_PER_TAB) {
            buffer.remove(0);
        }
    }

    public String getInputPrefix() {
        // Text placed before typed chat so the active tab's channel command is used; GLOBAL and
        // ALL add nothing.
        return switch (activeTab) {
            case CLAN -> "/kc ";
            case PARTY -> "/pc ";
            default -> "";
        };
    }

    public void reset() {
        activeTab = ChatTab.ALL;
        for (ChatTab tab : ChatTab.values()) {
            unreadCounts.put(tab, 0);
            List<ChatLine> buffer = messagesByTab.get(tab);
            if (buffer != null) {
                buffer.clear();
            }
        }
    }
}
