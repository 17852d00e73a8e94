/*
 * Immutable view model for the grind spot screen: spot rows for the current filter and an optional
 * detail block with stats, lore, mobs and a page of drops. The nested records hold display
 * strings, colors and tooltips for drawing, and the two arrays hold the filter and detail tab
 * labels.
 */
package net.telnolix.hud.spot;

import java.util.List;

public record GrindSpotViewData(
        String title,
        String apDp,
        int filter,
        int detailTab,
        List<Row> spots,
        Detail detail) {

    public static final String[] FILTERS  = {"TÜMÜ", "ÖNERİLEN", "ZİNDAN"};
    public static final String[] DETAIL_TABS = {"BİLGİ", "GANİMET"};

    public record Row(String id, String name, String tag, int tagColor,
                      boolean selected, String tooltip,
                      int minAp, int minDp, int capAp,
                      String region, int fit) {}

    /**
     * stats and statColors are separate lists, and nothing here ties their lengths together;
     * dropPage and dropPages are plain ints with no range check.
     */
    public record Detail(String id, String name, String sub,
                         List<String> stats, List<Integer> statColors,
                         List<String> lore,
                         List<Mob> mobs,
                         List<Drop> drops, int dropPage, int dropPages,
                         String dropNote) {}

    public record Mob(String name, String rank, int rankColor, String tooltip) {}

    public record Drop(String icon, String name, int nameColor,
                       String chance, String amount, String tooltip) {}
}
