package net.telnolix.hud.shop;

import java.util.List;

/**
 * One catalogue view: the listed items, the chosen one's card, and the labels/flags the rows need. Decided
 * server-side, rendered here.
 *
 * @param title   the panel's title
 * @param balance the player's gold, already formatted
 * @param tab     the selected category — {@code 0} TÜMÜ, {@code 1} SİLAHLAR, {@code 2} ZIRHLAR
 * @param rows    the listings in the current tab, in order
 * @param detail  the selected listing's card, or {@code null} when the tab has nothing to sell
 */
public record EquipmentViewData(
        String title,
        String balance,
        int tab,
        List<Row> rows,
        Detail detail
) {

    /** The category tab labels, indexed like {@code tab}. */
    public static final String[] TABS = {"TÜMÜ", "SİLAHLAR", "ZIRHLAR"};

    /** One item row. */
    public record Row(
            String id,
            String icon,
            String name,
            String price,
            boolean selected,
            boolean affordable,
            String tooltip
    ) {
    }

    /**
     * The selected listing's card: icon, name, kind, stats, notes, description, and the purchase row (price,
     * whether it can be bought, and the note explaining it).
     */
    public record Detail(
            String icon,
            String name,
            String kind,
            List<String> stats,
            List<String> notes,
            List<String> description,
            String price,
            boolean canBuy,
            String note
    ) {
    }
}
