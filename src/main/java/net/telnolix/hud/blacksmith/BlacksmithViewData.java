/*
 * Describes, as nested immutable records, what the blacksmith screen shows: a title, a balance,
 * the selected tab index and one record for each section (shop, extract, restore and repair).
 * Restore pairs a page of rows with a detail record, and repair pairs per-slot entries with two
 * collective actions. Prices, costs and counts are mostly strings rather than numbers, while TABS
 * supplies the four tab captions.
 */
package net.telnolix.hud.blacksmith;

import java.util.List;

/**
 * Demirci görünümünün veri kaydı.
 */
public record BlacksmithViewData(
        String title,
        String balance,
        int tab,
        Shop shop,
        Extract extract,
        Restore restore,
        Repair repair) {

    public record Shop(String icon, String name, String price,
                       List<String> description, String owned,
                       List<Buy> buys, List<String> tip) {}

    public record Buy(int amount, String label, String cost, boolean canAfford) {}

    public record Extract(String chestIcon, String stoneIcon, int chests,
                          boolean canExtract, String count, String note) {}

    /**
     * page and pages locate the current page within the row list. detail describes one slot, which
     * Detail identifies by its own slot number.
     */
    public record Restore(List<Row> rows, int page, int pages, Detail detail) {}

    /**
     * cur and cap are integers here and in Detail. selected is a per-row flag, so more than one
     * row could carry it.
     */
    public record Row(int slot, String icon, String name, int cur, int cap,
                      boolean selected, String tooltip) {}

    public record Detail(int slot, String icon, String name, String level,
                         int cur, int cap, String after, String fragIcon,
                         String fragments, boolean canRestore, String note) {}

    /**
     * The worn and all actions each have a label, a cost, a can-flag and a damaged-flag, all kept
     * apart from the per-slot list.
     */
    public record Repair(List<Slot> slots, String worn, String wornCost,
                         String all, String allCost,
                         boolean canWorn, boolean canAll,
                         boolean wornDamaged, boolean allDamaged) {}

    /**
     * damage and max are integer counters, while cost stays a string. damaged and canAfford are
     * separate flags, so a slot can be undamaged yet affordable.
     */
    public record Slot(String key, String label, String icon, boolean hasItem,
                       int damage, int max, String cost, boolean damaged,
                       boolean canAfford, String tooltip) {}

    /** Sekme başlıkları. */
    public static final String[] TABS = {"ZAMAN PARÇASI", "KOSTÜM PARÇALA",
            "MAKS DAYANIKLILIK", "TAMİR"};
    public static final int CHEST_STONES = 990;
    public static final int RESTORE_STEP = 10;

    /** İsim sütunu genişliği. */
    public static final int NAME_W = 162;

    /** Bilgi kutusu genişliği. */
    public static final int INFO_W = 210;
}
