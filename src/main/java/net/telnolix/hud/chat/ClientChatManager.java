package net.telnolix.hud.chat;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * ClientChatManager: Aktif sekmeyi, sekme başına mesaj arabelleklerini,
 * okunmamış sayıları ve komut öneklerini yönetir.
 * İş parçacığı güvenliği için eşzamanlı veri yapıları kullanır.
 */
public class ClientChatManager {

    /**
     * Eagerly created single instance shared by every caller.
     */
    private static final ClientChatManager INSTANCE = new ClientChatManager();

    public static ClientChatManager getInstance() {
        return INSTANCE;
    }

    // Aktif sekme (volatile)
    private volatile ChatTab activeTab = ChatTab.ALL;

    // Okunmamış sayılar
    private final Map<ChatTab, Integer> unreadCounts = new ConcurrentHashMap<>();

    // Sekme başına arabellekler (sınırlı boyut)
    private final Map<ChatTab, List<ClientChatMessage>> messagesByTab = new ConcurrentHashMap<>();
    /**
     * Cap applies to each tab separately. ALL receives every channel, so it drops old messages
     * sooner than the single-channel tabs.
     */
    private static final int MAX_BUFFER_PER_TAB = 100;

    /**
     * Every tab gets a count and a list up front, so lookups never miss.
     */
    private ClientChatManager() {
        // Enum değerleri için unread sayıları ve arabellekleri başlat
        for (ChatTab tab : ChatTab.values()) {
            unreadCounts.put(tab, 0);
            messagesByTab.put(tab, new CopyOnWriteArrayList<>());
        }
    }

    public ChatTab getActiveTab() {
        return activeTab;
    }

    /**
     * Null is ignored. Focusing a tab clears its unread count.
     */
    public void setActiveTab(ChatTab tab) {
        if (tab == null) return;
        this.activeTab = tab;
        // Odaklanmada o sekme için okunmamış sayıyı sıfırla
        unreadCounts.put(tab, 0);
    }

    public int getUnreadCount(ChatTab tab) {
        return unreadCounts.getOrDefault(tab, 0);
    }

    /**
     * Returns the live buffer, not a copy. Iterating it sees a snapshot because it is a
     * CopyOnWriteArrayList.
     */
    public List<ClientChatMessage> getMessages(ChatTab tab) {
        return messagesByTab.getOrDefault(tab, Collections.emptyList());
    }

    /**
     * Sunucudan gelen ChatMessagePayload'ı işle.
     * Mesajı uygun sekmeye yönlendirmek için sunucu kanal ID'sini kullanır:
     * - Genel sekmesi (kanal 0 ve bilinmeyenler)
     * - Klan sekmesi (kanal 1)
     * - Parti sekmesi (kanal 2)
     * Tüm mesajlar ayrıca ALL sekmesinde de görünür.
     */
    public void handleIncomingChatMessage(ChatMessagePayload payload) {
        if (payload == null) return;
        ChatTab tab = ChatTab.fromChannelId(payload.channelId());
        String sender = payload.senderName();
        String raw = payload.rawMessage();
        // formattedMini is shown as literal text; its MiniMessage tags are not parsed here.
        MutableComponent component = Component.literal(payload.formattedMini());
        long ts = payload.timestamp();

        ClientChatMessage msg = new ClientChatMessage(tab, sender, component, raw, ts);

        // Hem ALL hem de ilgili sekmede arabelleğe al
        addMessageToTab(ChatTab.ALL, msg);
        // Unread is counted only while a different specific tab is open. With ALL open nothing is
        // counted, and ALL's own count never rises.
        if (tab != ChatTab.ALL) {
            addMessageToTab(tab, msg);
            if (activeTab != tab && activeTab != ChatTab.ALL) {
                unreadCounts.compute(tab, (k, v) -> (v == null ? 0 : v) + 1);
            }
        }
    }

    /**
     * Trims from the front so the newest 100 remain. Each removal copies the backing array.
     */
    private void addMessageToTab(ChatTab tab, ClientChatMessage msg) {
        List<ClientChatMessage> buf = messagesByTab.computeIfAbsent(tab, k -> new CopyOnWriteArrayList<>());
        buf.add(msg);
        // Sınırı aşan en eski mesajları at
        while (buf.size() > MAX_BUFFER_PER_TAB) {
            buf.remove(0);
        }
    }

    /**
     * Aktif sekmeye uygun komut ön ekini döndür:
     * - CLAN sekmesi => "/kc "
     * - PARTY sekmesi => "/pc "
     * - Diğer sekmeler => "" (komut yok)
     */
    public String getCommandPrefixForActiveTab() {
        // Returned prefix includes the trailing space, ready for the message text.
        return switch (activeTab) {
            case CLAN -> "/kc ";
            case PARTY -> "/pc ";
            default -> "";
        };
    }

    /**
     * Durumu sıfırla: aktif sekme, okunmamış sayılar ve arabellekler
     */
    public void reset() {
        // Lists are cleared in place, so references from getMessages stay valid and become empty.
        activeTab = ChatTab.ALL;
        for (ChatTab t : ChatTab.values()) {
            unreadCounts.put(t, 0);
            List<ClientChatMessage> buf = messagesByTab.get(t);
            if (buf != null) buf.clear();
        }
    }
}
