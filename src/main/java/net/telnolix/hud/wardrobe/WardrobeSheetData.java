package net.telnolix.hud.wardrobe;

import java.util.List;

/**
 * Gardırop ekranının gösterdiği veri; dolap sayfalara bölünebilir.
 */
public record WardrobeSheetData(
        String title,
        String subtitle,
        List<Slot> slots,
        boolean hideHelmet,
        String worn,
        String drawerTitle,
        List<Item> drawer,
        boolean anyEquipped) {

    /** Bir sayfadaki dolap öğesi sayısı. */
    public static final int PER_PAGE = 18;

    /**
     * Ceiling division with a minimum of one page. Example: 0 items gives 1 page, 18 gives 1 and
     * 19 gives 2.
     */
    public int pages() {
        return Math.max(1, (drawer.size() + PER_PAGE - 1) / PER_PAGE);
    }

    /** @param side 0 = sol sıra, diğerleri sağ sıra. @param row 0 üstte. @param color kuşanılı görünümün rengi, boşsa negatif. */
    public record Slot(String key, String label, int side, int row, String icon, String name, int color,
            String tooltip) {}

    /** @param invSlot kuşanma isteğinde gönderilen envanter slotu; @param color etiket rengi (RGB). */
    public record Item(int invSlot, String icon, String label, int color, String tooltip,
            String key, String name, int amount) {}
}
