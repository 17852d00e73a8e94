/*
 * Nested immutable records describe one whole fairy screen: title, npc flag, tabs and message at
 * the top, then one sub-record per area (active fairy, info and skills, feed, settings, nest,
 * hatch, growth). Many shown values arrive as ready text (exp, chance, percent, amount, total),
 * while colours, levels, costs and counts stay ints, and the active fairy's progress is a double
 * fraction.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Fairy screen view model, decoded from the {@code fairy_view} JSON.
 */
public record FairyView(
        String title,
        boolean npc,
        List<Tab> tabs,
        String message,
        ActiveFairy active,
        List<String> empty,
        Info info,
        List<SkillView> skills,
        FeedView feed,
        SettingsView settings,
        NestView nest,
        HatchView hatch,
        GrowthView growth) {

    /**
     * Tab carries only its label and whether it is selected; it has no separate key.
     */
    public record Tab(String label, boolean selected) {}

    // ---- Overview -------------------------------------------------------------------------------

    /** The summoned fairy as the screen shows it. */
    public record ActiveFairy(String id, String icon, String tier, int color, int level, int maxLevel,
                              String exp, double fraction, String persona, int appearance,
                              int skillCount, int skillSlots, String tooltip) {}

    /**
     * Info only wraps the list of InfoLine rows, each a label, a value text and an int colour.
     */
    public record Info(List<InfoLine> lines) {}

    public record InfoLine(String label, String value, int color) {}

    /**
     * SkillView keeps name, value and desc as three separate texts beside a bare int state.
     */
    public record SkillView(String name, String value, String desc, int state) {}

    // ---- Feed -----------------------------------------------------------------------------------

    public record FeedView(
            List<InventoryItem> inventory,
            String total,
            String preview,
            boolean valuable,
            boolean armed,
            boolean canFeed,
            List<String> reason) {}

    // ---- Items ----------------------------------------------------------------------------------

    /** One inventory slot as an item cell shows it. */
    public record InventoryItem(
            int slot, String icon, String abbr, String amount, int kind, boolean selected, String tooltip) {}

    // ---- Settings -------------------------------------------------------------------------------

    public record SettingsView(
            int hp,
            int mp,
            boolean hpBig,
            boolean mpBig,
            boolean hide,
            boolean voice,
            boolean light,
            int preset,
            boolean careUsable,
            String careNote,
            List<InventoryItem> care,
            List<InventoryItem> buffs) {}

    // ---- Nest tab -------------------------------------------------------------------------------

    public record NestCard(String id, String icon, String name, int color, boolean armed, String tooltip) {}

    /**
     * page and pages are stored as given; nothing in the record ties them to the size of cards or
     * keeps page below pages.
     */
    public record NestView(String hint, boolean canSelect, List<NestCard> cards, int page, int pages) {}

    // ---- Hatch tab ------------------------------------------------------------------------------

    public record OddsView(String name, int color, String percent) {}

    /**
     * cost and wings are both ints in one record, and odds reuses OddsView, whose percent is text
     * and colour an int.
     */
    public record HatchView(
            List<String> intro,
            int cost,
            int wings,
            List<OddsView> odds,
            String note,
            boolean armedRelease) {}

    // ---- Growth tab -----------------------------------------------------------------------------

    public record GrowthView(
            String next,
            int nextColor,
            boolean maxLevel,
            String requirement,
            int pollen,
            int pollenHave,
            int pollenCertain,
            String chance,
            boolean armedUpgrade,
            boolean canUpgrade,
            int flowers,
            boolean armedRebirth,
            int rerollCost,
            int seeds,
            boolean armedReroll,
            boolean hasSkills) {}
}
