/*
 * Defines an immutable tree of records for a mount trade screen: mode, title, message and tabs at
 * the top, then one view record for each of the market, breeding, pick, training, stable and shop
 * sections. Text arrives as ready-made strings, colours as ints beside the text they go with, and
 * fills as double fractions.
 */
package net.telnolix.hud.overlay;

import java.util.List;

public record TradeScreenState(
        String mode,
        String title,
        String message,
        List<TabInfo> tabs,
        MarketView market,
        BreedingView breeding,
        PickView pick,
        TrainingView training,
        StableView stable,
        ShopView shop) {

    public record TabInfo(String id, String label, boolean selected, String tip) {}

    /**
     * Each text field has a matching int colour (nameColor, statusColor, hpColor, skillsColor),
     * and hpFraction gives the hp value as a number beside its text.
     */
    public record StableSlot(int index, boolean empty, boolean selected, String name, int nameColor, String line2,
                             String status, int statusColor, String hp, int hpColor, String skills, int skillsColor,
                             String speed, String tooltip, String horse, double hpFraction) {}

    public record StatBar(String label, String value, double fraction, int color) {}

    /**
     * Serves as StableView.detail. Stat rows come as StatBar entries, and awakening appears both
     * as an ActionInfo and as separate text with its own colour.
     */
    public record MountDetail(String id, String title, int titleColor, String gender, int genderColor, String level,
                              String skills, String hpLabel, String hpValue, double hpFraction, int hpColor,
                              List<StatBar> bars, String grade, int gradeColor, String value, int valueColor,
                              ActionInfo awaken, String awakenText, int awakenColor, List<ActionInfo> acts,
                              String tooltip, String horse) {}

    public record StableView(List<StableSlot> slots, String register, String registerTip, MountDetail detail,
                             List<String> emptyInfo, ActionInfo store) {}

    public record ShopRow(String id, String icon, String name, List<String> desc, List<ActionInfo> acts,
                          String tooltip) {}

    public record ShopView(List<ShopRow> rows, String guideTitle, List<String> guide, String balance) {}

    /**
     * Shared by StableView, MountDetail, ShopRow, MarketCard, BreedingLine and TrainingView; kind
     * and size are plain ints whose meaning is not fixed here.
     */
    public record ActionInfo(String op, String label, int kind, int size, String tip) {}

    public record MarketCategory(String id, String label, int count, boolean selected, int half, String tip) {}

    public record MountStat(String label, String value, int color) {}

    public record MarketCard(String id, String horse, String tierLabel, int tierColor, String gender, int genderColor,
                             int level, String name, List<MountStat> stats, String price, String seller,
                             ActionInfo act, String tooltip) {}

    public record MarketView(List<MarketCategory> categories, String balance, String heading, int page, int pages,
                             List<MarketCard> cards, String empty) {}

    public record BreedingLine(String id, String title, int titleColor, String sub, String note, String tag,
                               String price, String cut, List<ActionInfo> acts, String tooltip) {}

    public record HatchInfo(int state, String text, String femaleId) {}

    public record BreedingView(String info, List<BreedingLine> lines, int page, int pages, String empty,
                               HatchInfo hatch) {}

    /**
     * Reuses BreedingLine for its rows. privateListing is a boxed Boolean, so unlike the other
     * flags it can be null.
     */
    public record PickView(String info, Boolean privateListing, List<BreedingLine> lines, int page, int pages,
                           String empty) {}

    /**
     * value holds the number and valueText its display form, the same split as total and totalText
     * in TrainingView.
     */
    public record FoodEntry(String category, String icon, String label, int color, double value, String valueText,
                            String tip) {}

    public record TrainingView(String name, String chance, List<FoodEntry> foods, double total, String totalText,
                               int totalColor, String odds, boolean useCron, String cronText, ActionInfo awaken,
                               String lock, String lockTip, int lockColor) {}
}
