package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Usta Balıkçı paneli verisi — iki sekme: OLTA DÜKKANI (acemi oltası + balıkçılık
 * rehberi) ve BALIK PAZARI (tutulan balıkların seçmeli satışı). İstemci yerel
 * durum tutmaz; her aksiyon sunucuya gider ve dönen görünüm yeniden çizilir.
 */
public record FishermanView(String title, String balance, int tab,
                            RodOffer shop, MarketView market) {

    /**
     * The index is the tab value: 0 is the shop and 1 is the market. FishermanScreen draws exactly
     * two sections and uses this order for SECTION_TIPS and the 1/2 keys.
     */
    public static final String[] TABS = {"OLTA DÜKKANI", "BALIK PAZARI"};

    /** Dükkan sekmesi: olta kartı, fiyat, rehber maddeleri ve durum notu. */
    public record RodOffer(String icon, String name, String sub, String price,
                           List<String> bullets, boolean canBuy, String note) {}

    /** Pazar sekmesi: nadirlik filtreleri ve balık listesi. */
    public record MarketView(List<FilterChip> chips, List<FishEntry> fish,
                             int page, int pages, String summary, boolean canSell,
                             String sellLabel, String empty) {}

    /** Nadirlik filtre hapı: ad, hap rengi, bu nadirlikte kaç balık var. */
    public record FilterChip(String label, int color, int count, boolean selected,
                             String tooltip) {}

    /** Tek balık: çanta slotu (toggle anahtarı), adı, uzunluğu, adedi, değeri. */
    public record FishEntry(int slot, String icon, String name, int color,
                            String length, String amount, String value,
                            boolean selected, String tooltip) {}
}
