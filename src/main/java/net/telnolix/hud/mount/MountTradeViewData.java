/*
 * Describes the mount trade view as nested records: a mode, title and message, a tab strip, and
 * one section record each for market, breeding, pick, training, stable and shop. Sections hold
 * ready-to-draw strings and int colours next to their values, and Act records carrying the op to
 * send back when pressed. Paged sections keep page and pages beside their cards or lines, and
 * several carry an empty text for when they have nothing to list.
 */
package net.telnolix.hud.mount;

import java.util.List;

/**
 * The mount trade view — server → client.
 */
public record MountTradeViewData(
        String mode,
        String title,
        String message,
        List<Tab> tabs,
        Market market,
        Breeding breeding,
        Pick pick,
        Training training,
        Stable stable,
        Shop shop
) {
    /**
     * selected marks the active tab, and tip is its hover text.
     */
    public record Tab(String id, String label, boolean selected, String tip) {}
    public record Category(String id, String label, int count, boolean selected, int half, String tip) {}
    public record Stat(String label, String value, int color) {}

    /**
     * One market listing: horse id, tier, gender and level with their colours, a stat list, price
     * and seller, and one Act.
     */
    public record Card(
            String id, String horse, String tierLabel, int tierColor,
            String gender, int genderColor, int level, String name,
            List<Stat> stats,
            String price, String seller,
            Act act,
            String tooltip) {}

    /**
     * One stable slot: index fixes its position, empty and selected flag its state, and hpFraction
     * feeds the health bar next to the hp text.
     */
    public record SlotCard(
            int index, boolean empty, boolean selected,
            String name, int nameColor, String line2,
            String status, int statusColor,
            String hp, int hpColor, String skills, int skillsColor, String speed,
            String tooltip,
            String horse, double hpFraction) {}
    public record Bar(String label, String value, double fraction, int color) {}

    /**
     * A row in breeding or pick, which can hold several Acts.
     */
    public record Line(
            String id, String title, int titleColor,
            String sub, String note, String tag, String price,
            String cut,
            List<Act> acts,
            String tooltip) {}

    public record Market(List<Category> categories,
                         String balance, String heading, int page, int pages,
                         List<Card> cards, String empty) {}

    public record Breeding(String info, List<Line> lines, int page, int pages, String empty, Hatch hatch) {}
    /**
     * state is a plain int code, and femaleId names the entry it applies to.
     */
    public record Hatch(int state, String text, String femaleId) {}
    /**
     * privateListing is a boxed Boolean, so it can be null as well as true or false.
     */
    public record Pick(String info, Boolean privateListing, List<Line> lines, int page, int pages, String empty) {}
    public record Training(String name, String chance, List<Food> foods,
                           double total, String totalText, int totalColor,
                           String odds, boolean useCron, String cronText, Act awaken, String lock, String lockTip, int lockColor) {}
    public record Food(String category, String icon, String label, int color, double value, String valueText, String tip) {}

    /**
     * Holds the slot cards, a register label and tip, a Detail record, lines of empty-state info
     * and a store Act.
     */
    public record Stable(List<SlotCard> slots, String register, String registerTip,
                         Detail detail, List<String> emptyInfo, Act store) {}
    public record ShopRow(String id, String icon, String name, List<String> desc,
                          List<Act> acts, String tooltip) {}
    public record Shop(List<ShopRow> rows, String guideTitle,
                       List<String> guide, String balance) {}

    /**
     * Has the same fields as the panel view's Act: op, label, kind, size and tip.
     */
    public record Act(String op, String label, int kind,
                      int size, String tip) {}

    /**
     * Gives one horse's full readout, with hpFraction and a list of Bars for meters, an awaken Act
     * with its text and colour, and further Acts.
     */
    public record Detail(String id, String title, int titleColor,
                         String gender, int genderColor, String level, String skills,
                         String hpLabel, String hpValue, double hpFraction, int hpColor,
                         List<Bar> bars, String grade, int gradeColor, String value, int valueColor,
                         Act awaken,
                         String awakenText, int awakenColor,
                         List<Act> acts,
                         String tooltip, String horse) {}
}
