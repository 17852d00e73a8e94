/*
 * Immutable, server-built model of the pet screen: page and title text, tabs, stat chips, filters
 * and sort, positioned sections and cards, empty slots, a pager, the selected pet's detail panel,
 * settings rows and species cards, plus a corner label and its color. Nested records hold each
 * element's own position, text, colors and operation strings, and the client only reads them to
 * draw.
 */
package net.telnolix.hud.pet;

import java.util.List;

/**
 * Sunucunun hazirladigi pet ekrani verisi. Sunucu NEYI gosterecegimizi
 * soyler (kartlar, barlar, butonlar, ipuclari), NASIL cizecegimiz
 * istemcinin isidir.
 */
public record PetViewData(
        String page,
        String title, String titleTip,
        List<Tab> tabs,
        List<Chip> chips,
        List<String> intro,
        Btn topButton,
        List<Filter> filters, String sort,
        List<Section> sections,
        List<Card> cards,
        List<Slot> empties,
        List<String> emptyText, int emptyY,
        Pager pager,
        Detail detail,
        List<Setting> settings,         // ayarlar sekmesi
        List<Species> species,          // turler + uzmanlik aciklamalari
        String note,
        String corner, int cornerColor
) {

    /**
     * Page name constants; page is a plain String, so nothing in this record checks it against
     * them.
     */
    public static final String KENNEL = "kennel";
    public static final String PERSONAL = "personal";
    public static final String UPGRADE = "upgrade";
    public static final String SETTINGS = "settings";
    public static final String SPECIES = "species";

    public record Tab(String op, String label, boolean selected, String tip) {}
    public record Chip(String icon, String value, int color, String tip) {}
    public record Filter(int n, String label, int color, boolean selected, String tip) {}
    public record Section(int y, String title, String count, int countColor, String hint, String tip) {}

    /**
     * Each card carries its own x and y, so layout is decided where the data is built, not here.
     */
    public record Card(
            String id, int x, int y,
            int species, int rarity,
            String letter, int rarityColor,
            List<String> name,
            boolean dot, int dotColor,
            int stage, int maxStage,
            boolean pips,
            double hunger, int hungerColor, boolean hungerBar,
            boolean selected, String badge, boolean shaded, boolean picked,
            String op, String tooltip
    ) {}

    public record Slot(int x, int y, String tip) {}
    public record Pager(String kind, int page, int pages, int y) {}

    /** Secili petin detay paneli. */
    public record Detail(
            int top,
            int species, int rarity, int rarityColor,
            List<String> name,
            String line2, int line2Color,
            int stage, int maxStage,
            String status, int statusColor,
            String extra,
            String chanceLabel, String chance, double chanceFraction, int chanceColor,
            List<Info> infos,
            List<Btn> modes,
            List<Btn> buttons,
            String tooltip,
            String empty
    ) {}

    /**
     * A single generic row with four text slots a to d, a fraction and two colors, and kind left
     * as free text.
     */
    public record Info(String kind, String a, String b, String c, String d, double fraction, int color, int color2) {}

    /**
     * Buttons carry absolute x, y and width plus op, id and extra strings, and the same record
     * serves the top button, detail modes and detail buttons.
     */
    public record Btn(int x, int y, int w, String label, String op, String id, String extra,
                      int kind, int color, boolean on, String tip) {}

    public record Setting(int y, String name, String icon, String title, String desc, boolean on) {}

    /** Tur karti (isim, uzmanlik, aciklama maddeleri). */
    public record Species(int x, String id, int species, String name, String talent, List<String> desc, String tip) {}
}
