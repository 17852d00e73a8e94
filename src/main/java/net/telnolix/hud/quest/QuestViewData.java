package net.telnolix.hud.quest;

import java.util.List;

/**
 * Görevler ekranının verisi.
 * Sekme id'leri: active / daily / weekly / clan / completed.
 */
public record QuestViewData(
        String title, String count, List<Tab> tabs,
        List<Card> cards, int page, int pages, String empty, Detail detail,
        Clan clan, List<Detail> details) {

    /** Üst sekme satırı sırası. */
    public static final String[] TAB_IDS = {"active", "daily", "weekly", "clan", "completed"};
    /** Liste sayfa başı satır. */
    public static final int PER_PAGE = 4;
    /** Lore metni genişliği. */
    public static final int LORE_W = 236;

    /**
     * One tab of the top row. Its id is one of TAB_IDS, which also fixes the row order. None of
     * these records checks or clamps its values: an empty list, a zero count or a page past pages
     * arrives unchanged.
     */
    public record Tab(String id, String label, int count, boolean selected) {}

    /** Bir görev kartı (liste satırı). */
    public record Card(String id, String badge, int badgeColor, String icon, String title,
                       String status, int statusColor, String progress, double fraction,
                       int barColor, boolean bar, boolean selected, String tooltip) {}

    /** Seçili görevin detay paneli. */
    public record Detail(String id, String type, int typeColor, String difficulty, String title,
                         List<String> lore, List<String> objective, String progress,
                         double fraction, int barColor, boolean bar, String coin, String exp,
                         List<String> item, Act act, String notice, int noticeColor, String goal,
                         String icon, List<RewardItem> rewards) {}

    /** Ödül önizlemesi: ikon + etiket. */
    public record RewardItem(String icon, String label) {}

    /** Eylem butonu. */
    public record Act(String op, String label, int kind, String tip) {}

    /** Klan sekmesi: bildirim + ilerleme + ödüller. */
    public record Clan(String message, String sub, String title, String time,
                       String progress, double fraction, boolean ready,
                       String coin, String exp) {}
}
