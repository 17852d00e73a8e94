/*
 * Immutable view model for the blacksmith screen: the title, balance and selected tab index, plus
 * one nested record per tab for the shop, costume extraction, max durability restore and repair.
 * Nearly every field is display-ready text or a flag. The few helper methods, mostly in the
 * extract record, derive selection state and totals from its entry list.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Demirci ekranının görünüm verisi: dükkan, kostüm parçalama, maks dayanıklılık ve tamir sekmeleri.
 */
public record BlacksmithView(
        String title, String balance, int tab,
        BlacksmithShop shop, BlacksmithExtract extract,
        BlacksmithRestore restore, BlacksmithRepair repair) {

    /** Sekme başlıkları. */
    public static final String[] TABS = {
            "DÜKKAN", "KOSTÜM PARÇALA", "MAKS DAYANIKLILIK", "TAMİR"};
    public static final int CHEST_STONES = 990;
    public static final int RESTORE_STEP = 10;
    public static final int NAME_W = 162;
    public static final int INFO_W = 210;

    public record BlacksmithShop(
            String icon, String name, String price, List<String> description,
            String owned, List<BlacksmithBuyOption> buys, List<String> tip,
            int product, List<String> products) {
    }

    public record BlacksmithBuyOption(int amount, String label, String cost, boolean canAfford) {}

    public record BlacksmithExtract(
            String chestIcon, String stoneIcon, int chests, boolean canExtract,
            String count, String note, List<BlacksmithEntry> entries, String pick, int page,
            int pages, String listCount, String listNote, String pickIcon, String pickName,
            String pickCron) {
        /**
         * A null entries list means there is no list to show; an empty list still counts as having
         * one.
         */
        public boolean hasList() { return entries != null; }
        /**
         * A null, empty or whitespace-only pick counts as nothing picked.
         */
        public boolean picked() { return pick != null && !pick.isBlank(); }
        /** Seçili anahtara ait kayıt; yoksa null. */
        public BlacksmithEntry pickedEntry() {
            // Compares pick with each entry's key in list order and returns the first match, so if
            // keys repeat, the earlier entry wins.
            if (!picked() || entries == null) return null;
            for (BlacksmithEntry e : entries) if (pick.equals(e.key())) return e;
            return null;
        }
        /** Kayıtların toplam adedi. */
        public int total() {
            // Sums each entry's count rather than counting entries: counts 2 and 5 give 7, and a
            // null list gives 0.
            int t = 0;
            if (entries != null) for (BlacksmithEntry e : entries) t += e.count();
            return t;
        }
    }

    public record BlacksmithEntry(
            String key, String icon, String name, int count, long cron, String cronText,
            boolean selected, String tooltip) {}

    public record BlacksmithRestore(
            java.util.List<BlacksmithRestoreRow> rows, int page, int pages,
            BlacksmithRestoreDetail detail) {}

    public record BlacksmithRestoreRow(
            int slot, String icon, String name, int cur, int cap, boolean selected, String tooltip) {}

    public record BlacksmithRestoreDetail(
            int slot, String icon, String name, String level, int cur, int cap,
            String after, String fragIcon, String fragments, boolean canRestore, String note) {}

    public record BlacksmithRepair(
            List<BlacksmithRepairSlot> slots, String worn, String wornCost,
            String all, String allCost, boolean canWorn, boolean canAll,
            boolean wornDamaged, boolean allDamaged, String discount) {
        /** İndirim satırı; yoksa boş metin. */
        public String discountLine() { return discount == null ? "" : discount; }
    }

    public record BlacksmithRepairSlot(
            String key, String label, String icon, boolean hasItem,
            int damage, int max, String cost, boolean damaged, boolean canAfford,
            String tooltip) {}
}
