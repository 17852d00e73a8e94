package net.telnolix.hud.overlay;

import java.util.List;

/** Dolap ekranının görünümü: takılı slotlar, çekmece öğeleri ve başlıklar. */
public record WardrobeLayout(String title, String subtitle, List<WardrobeSlot> slots, boolean hideHelmet,
                             String worn, String drawerTitle, List<DrawerItem> drawer, boolean anyEquipped) {

    /** Çekmecede bir sayfadaki öğe sayısı. */
    public static final int PER_PAGE = 18;

    /**
     * Ceiling division that never goes below 1. An empty drawer still has one page, 18 items give
     * 1 page, and 19 give (19 + 17) / 18 = 2.
     */
    public int pages() {
        return Math.max(1, (drawer.size() + PER_PAGE - 1) / PER_PAGE);
    }

    /** Dolaptaki bir takma slotu. */
    public record WardrobeSlot(String key, String label, int side, int row, String icon, String name,
                               int color, String tooltip, boolean locked) {}

    /** Çekmecedeki bir öğe. */
    public record DrawerItem(int invSlot, String icon, String label, int color, String tooltip,
                             String key, String name, int amount) {}
}
