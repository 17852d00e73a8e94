package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Satıcı dükkânı görünümü: başlık, bakiye, sekme, liste satırları, seçili eşyanın
 * detayı, çöp satışı paneli ve eşya satma ızgarası.
 */
public record VendorShopView(
        String title,
        String balance,
        int tab,               // 0 Satın Al · 1 Çöp Satışı · 2 Eşya Sat
        List<VendorItem> items,
        VendorItemDetail detail,
        SellPanel trash,
        CellPage grid
) {
    /**
     * Array index equals the tab field: 0 buy, 1 trash sale, 2 item sell.
     */
    public static final String[] TABS = {"SATIN AL", "ÇÖP SATIŞI", "EŞYA SAT"};
    public static final int GRID_COLS = 6;
    public static final int MAX_BUY = 2000;

    /**
     * Liste satırı.
     * @param icon    simge
     * @param name    başlık
     * @param c1      birinci değer hücresi
     * @param c2      ikinci değer hücresi
     * @param action  satırın eylemi
     * @param arg     eylemin argümanı
     */
    public record VendorItem(String icon, String name, String c1, String c2,
                             boolean selected, boolean dim, String action, String arg, String tooltip) {}

    /**
     * Seçili eşyanın detayı.
     * @param unit        birim fiyat
     * @param description açıklama satırları
     * @param qty         adet metni
     * @param total       toplam fiyat
     * @param canBuy      satın alma etkin mi
     * @param note        durum notu
     */
    public record VendorItemDetail(String icon, String name, String unit,
                                   List<String> description, String qty, String total,
                                   boolean canBuy, String note, String text) {}

    /**
     * Çöp satışı paneli.
     * @param rows    satılacak kalemler
     * @param total   toplam tutar
     * @param canSell satış etkin mi
     */
    public record SellPanel(List<VendorItem> rows, String total, boolean canSell) {}

    /**
     * Eşya satma ızgarasının bir hücresi.
     * @param icon     simge
     * @param amount   adet metni
     * @param kind     hücre türü
     * @param selected hücre seçili mi
     * @param tooltip  ipucu
     */
    public record VendorSlot(String icon, String amount, int kind, boolean selected,
                             String tooltip) {}

    /**
     * Eşya satma ızgarasının bir sayfası.
     *
     * @param container başlık
     * @param canPrev   önceki sayfaya geçilebilir mi
     * @param canNext   sonraki sayfaya geçilebilir mi
     * @param cells     hücreler
     * @param page      geçerli sayfa
     * @param pages     toplam sayfa
     * @param summary   özet metni
     * @param canSell   satış etkin mi
     */
    public record CellPage(String container, boolean canPrev, boolean canNext,
                           List<VendorSlot> cells, int page, int pages,
                           String summary, boolean canSell) {}
}
