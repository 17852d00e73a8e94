/*
 * Immutable snapshot of the market screen in one record, with nested records for categories, list
 * rows, header, price tiers, price graph, purchase panel, sell view, status view and item card.
 * Record fields only have accessors. The lists are stored as the references passed in, so the code
 * that builds an instance decides whether they can still change.
 */
package net.telnolix.hud.market;

import java.util.List;

/**
 * Borsa ekranının sunucudan gelen görünüm verisi.
 */
public record MarketViewData(

        String title,
        String balance,
        /** Ana sekme; {@link #TABS} içindeki sıra. */
        int tab,
        String view,
        /** Arama metni. */
        String search,
        /** Sıralama etiketi. */
        String sort,

        /** Geçerli sayfa ve toplam sayfa. */
        int page,
        int pages,
        List<Cat> categories,
        List<Row> rows,
        Header header,

        List<Row> levels,
        int levelPage,
        int levelPages,
        List<Tier> tiers,

        int tierOffset,
        int tierTotal,

        List<String> info,
        Graph graph,

        Panel panel,
        Sell sell,
        Status status,

        Card card) {

    /**
     * Upper-case labels. Any index into this array must stay within 0 to 2.
     */
    public static final String[] TABS = {"SATIN AL", "SAT", "DURUM"};
    /**
     * Unicode escapes keep the non-ASCII letters intact whatever encoding the source file is
     * compiled with.
     */
    public static final String[] STATUS_TABS = {"SATI\u015eTA", "\u00d6N S\u0130PAR\u0130\u015e",
            "GE\u00c7M\u0130\u015e"};

    public record Cat(String key, String label, boolean on) {}

    public record Row(
            String icon,
            String name, int nameColor, String c1, String c2, String c3, String button,
            int buttonKind,
            String action,
            String arg,
            String tooltip,
            boolean selected) {}

    public record Header(String icon, String title, String side, String sideAction) {}

    public record Tier(String price, int sell, int buy, boolean selected, boolean base, String tooltip) {}

    public record Graph(List<Integer> ys, String high, String low, String caption) {}

    public record Panel(String qty, String total, String button, int buttonKind, boolean enabled, String tooltip,
            String note) {}

    public record Sell(String name, String range, String price, boolean commodity, String note, String slots) {}

    public record Status(String income, boolean canClaimFunds, boolean canClaimItems, int sub) {}

    /**
     * Each summary entry is a String array whose length the record does not fix, so readers must
     * check it before indexing.
     */
    public record Card(String name, int nameColor, String sub, List<String> lore, List<String[]> summary,
            boolean stackable, boolean afterOk) {}

    /**
     * These are compile-time constants, so code that uses them inlines the values. Changing one
     * needs a recompile of every class that reads it.
     */
    public static final int ITEM_TIERS = 5;
    public static final int SELL_TIERS = 4;
    public static final int GRAPH_H = 48;
}
