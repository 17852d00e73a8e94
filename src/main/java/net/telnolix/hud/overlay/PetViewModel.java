/*
 * Immutable data holder with no behaviour: every component, including the colors, coordinates and
 * fractions in its nested records, is kept exactly as constructed, and list components hold the
 * references passed in, so later changes to those lists show through.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Snapshot model of the pet view: tabs, chips, filters, sections, cards, the detail
 * panel, settings and species entries.
 */
public record PetViewModel(String page, String title, String titleTip, List<Tab> tabs, List<Chip> chips,
        List<String> intro, ActionButton topButton, List<Filter> filters, String sort,
        List<Section> sections, List<PetCard> cards, List<EmptyState> empties, List<String> emptyText,
        int emptyY, Pager pager, PetDetail detail, List<Setting> settings, List<SpeciesEntry> species,
        String note, String corner, int cornerColor) {
    /**
     * Five string constants; the record never checks page against them, so page can hold any
     * string.
     */
    public static final String KENNEL = "kennel";
    public static final String PERSONAL = "personal";
    public static final String UPGRADE = "upgrade";
    public static final String SETTINGS = "settings";
    public static final String SPECIES = "species";

    public record Tab(String op, String label, boolean selected, String tip) {
    }

    public record Chip(String icon, String value, int color, String tip) {
    }

    public record Filter(int n, String label, int color, boolean selected, String tip) {
    }

    public record Section(int y, String title, String count, int countColor, String hint, String tip) {
    }

    /**
     * name is a list of strings here and in PetDetail, while SpeciesEntry has a single name
     * string.
     */
    public record PetCard(String id, int x, int y, int species, int rarity, String letter,
            int rarityColor, List<String> name, boolean dot, int dotColor, int stage,
            int maxStage, boolean pips, double hunger, int hungerColor, boolean hungerBar,
            boolean selected, String badge, boolean shaded, boolean picked,
            String op, String tooltip, String richTip) {
    }

    public record EmptyState(int x, int y, String tip) {
    }

    public record Pager(String kind, int page, int pages, int y) {
    }

    /**
     * fraction is stored as given; nothing here clamps it to a range.
     */
    public record DetailInfo(String kind, String a, String b, String c, String d,
            double fraction, int color, int color2, String tip) {
    }

    /**
     * The same button record serves topButton and both the modes and buttons lists of PetDetail.
     */
    public record ActionButton(int x, int y, int w, String label, String op, String id,
            String extra, int kind, int color, boolean on, String tip) {
    }

    /**
     * Holds its info rows as DetailInfo records, each with two colors and a fraction.
     */
    public record PetDetail(int top, int species, int rarity, int rarityColor,
            List<String> name, String line2, int line2Color, int stage, int maxStage,
            String status, int statusColor, String extra, String chanceLabel,
            String chance, double chanceFraction, int chanceColor, List<DetailInfo> infos,
            List<ActionButton> modes, List<ActionButton> buttons, String tooltip, String empty,
            String richTip) {
    }

    public record Setting(int y, String name, String icon, String title, String desc, boolean on) {
    }

    public record SpeciesEntry(int x, String id, int species, String name, String talent,
            List<String> desc, String tip, int rarity) {
    }
}
