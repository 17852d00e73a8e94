package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Ekipman satıcısı görünümü: başlık, bakiye, etkin sekme, eşya satırları ve seçili
 * eşyanın detayı (yoksa {@code null}).
 */
public record EquipmentView(
        String title,
        String balance,
        int tab,
        List<EquipmentRow> rows,
        EquipmentDetail detail
) {
    /**
     * The order gives tab indices 0..2, matching the 1–3 keys. The screen always builds exactly
     * three tabs from this array.
     */
    public static final String[] TABS = {"TÜMÜ", "SİLAHLAR", "ZIRHLAR"};

    /** Liste satırı.
     *  @param selected satır seçili mi
     *  @param price    metin olarak fiyat ("36", "201K")
     *  @param tooltip  satır üzerindeki ipucu */
    public record EquipmentRow(String id, String icon, String name, String price,
                               boolean selected, boolean affordable, String tooltip) {}

    /** @param icon     büyük eşya simgesi
     *  @param name     başlık
     *  @param kind     başlığın altındaki tür yazısı
     *  @param stats    ÖZELLİKLER satırları — "etiket|değer" ya da tek metin
     *  @param notes    NOTLAR maddeleri
     *  @param description AÇIKLAMA gövdesi
     *  @param price    fiyat etiketi
     *  @param canBuy   satın alma butonu etkin mi
     *  @param note     buton üstündeki durum satırı */
    public record EquipmentDetail(String icon, String name, String kind,
                                  List<String> stats, List<String> notes, List<String> description,
                                  String price, boolean canBuy, String note) {}
}
