package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Bölge (spot) ekranının görünüm modeli.
 *
 * <p>Liste satırları; etiket, zorluk (AP/DP), cap ve uygunluk bilgilerini taşır.
 * Detay tarafı ise seçili bölgenin istatistiklerini, açıklamasını, yaratıklarını ve
 * sayfalı ganimet listesini anlatır.</p>
 */
public record SpotScreenData(String title, String apDp, int filter, int detailTab,
                             List<Spot> spots, SpotDetail detail) {

    /**
     * Display labels for the list filters. They are plain strings, not translation lookups.
     */
    public static final String[] FILTERS = {"TÜMÜ", "ÖNERİLEN", "ZİNDAN"};
    public static final String[] DETAIL_TABS = {"BİLGİ", "GANİMET"};

    public record Spot(
            String id,
            String name, String tag, int tagColor,
            boolean selected, String tooltip,
            int minAp, int minDp, int capAp, String region, int fit) {
    }

    public record SpotMob(String name, String rank, int rankColor, String tooltip) {
    }

    public record SpotDrop(String icon, String name, int nameColor, String chance,
                           String amount, String tooltip) {
    }

    /**
     * The detail holds only one page of drops. dropPage and dropPages carry the paging position,
     * and stats and statColors are parallel lists.
     */
    public record SpotDetail(String id,
                             String name, String sub,
                             List<String> stats, List<Integer> statColors,
                             List<String> lore,
                             List<SpotMob> mobs,
                             List<SpotDrop> drops, int dropPage, int dropPages, String dropNote) {
    }
}
