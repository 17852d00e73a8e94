package net.telnolix.hud.shop;

import java.util.List;

/**
 * The Vendor menu's full render state.
 */
public record VendorViewData(
        String title,
        String balance,
        int tab,
        List<Row> items,
        Detail detail,
        Trash trash,
        Grid grid) {

    /**
     * Tab labels in display order, with three entries; the Turkish letters rely on the UTF-8
     * encoding the payload uses.
     */
    public static final String[] TABS = {"SATIN AL", "ÇÖP SATIŞI", "EŞYA SAT"};
    /**
     * Cells per grid row; a page of 12 cells fills exactly two rows.
     */
    public static final int GRID_COLS = 6;
    /**
     * Upper bound shared as one constant so every check on buy quantity uses the same cap.
     */
    public static final int MAX_BUY = 2000;

    /** One item in the buy/sell list: name plus two right-hand columns. */
    public record Row(String icon, String name, String c1, String c2,
                      boolean selected, boolean dim, String action, String arg,
                      String tooltip) {}

    /** The selected-item detail panel. */
    public record Detail(String icon, String name, String unit, List<String> description,
                         String qty, String total, boolean canBuy, String note, String text) {}

    /** The trash tab's list plus its confirm area. */
    public record Trash(List<Row> rows, String total, boolean canSell) {}

    /** One grid cell. */
    public record Cell(String icon, String amount, int kind, boolean selected,
                       String tooltip) {}

    /** The sell tab. */
    public record Grid(String container, boolean canPrev, boolean canNext,
                       List<Cell> cells, int page, int pages, String summary,
                       boolean canSell) {}
}
