/*
 * Describes a /fiy screen view as an immutable tree of records. The top level holds tabs, the
 * active fairy, info lines, skill rows and the feed, settings, nest, hatch and growth sections.
 * Colours are plain ints and many numbers arrive as ready-made strings, so nothing here converts
 * or computes values.
 */
package net.telnolix.hud.fairy;

import java.util.List;

/**
 * /fiy ekranının görünüm verisi.
 */
public record FairyViewData(
        String title,
        boolean npc,
        List<Tab> tabs,
        String message,
        Fairy active,
        List<String> empty,
        Info info,
        List<SkillRow> skills,
        Feed feed,
        Settings settings,
        Nest nest,
        Hatch hatch,
        Growth growth
) {
    public record Tab(String label, boolean selected) {}

    /**
     * exp is text and fraction is a separate double, so neither is derived from the other here.
     */
    public record Fairy(String id, String icon, String tier, int color, int level, int maxLevel, String exp,
                        double fraction, String persona, int appearance,
                        int skillCount, int skillSlots, String tooltip) {}

    public record Line(String label, String value, int color) {}

    public record Info(List<Line> lines) {}

    public record SkillRow(String name, String value, String desc, int state) {}

    /**
     * Slot is shared by Feed.inventory, Settings.care and Settings.buffs, so changing its
     * components alters all three sections.
     */
    public record Slot(int slot, String icon, String abbr, String amount, int kind, boolean selected, String tooltip) {}

    /**
     * Like the other records, Feed stores its list references as given, without copying them.
     */
    public record Feed(List<Slot> inventory, String total, String preview, boolean valuable, boolean armed,
                       boolean canFeed, List<String> reason) {}

    public record Settings(int hp, int mp, boolean hpBig, boolean mpBig, boolean hide,
                           boolean voice, boolean light, int preset, boolean careUsable, String careNote,
                           List<Slot> care, List<Slot> buffs) {}

    public record NestCard(String id, String icon, String name, int color, boolean armed, String tooltip) {}

    public record Nest(String hint, boolean canSelect, List<NestCard> cards, int page, int pages) {}

    /**
     * Unlike ClientFairyData.Odds, this Odds record holds an int colour and a preformatted percent
     * string.
     */
    public record Odds(String name, int color, String percent) {}

    public record Hatch(List<String> intro, int cost, int wings, List<Odds> odds, String note, boolean armedRelease) {}

    public record Growth(String next, int nextColor, boolean maxLevel, String requirement, int pollen,
                         int pollenHave, int pollenCertain, String chance, boolean armedUpgrade,
                         boolean canUpgrade, int flowers, boolean armedRebirth, int rerollCost, int seeds,
                         boolean armedReroll, boolean hasSkills) {}
}
