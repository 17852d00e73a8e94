/*
 * Shows a server-supplied snapshot of hunting zones: a filter row, a search box and scrollable
 * zone cards with AP range bars on the left, and an info or loot detail pane for the selected zone
 * on the right. The screen never changes the snapshot itself. Every filter, pick, tab or navigate
 * action is sent to the server as a JSON op/arg payload, and the reply is expected to arrive
 * through update, which replaces the shared static snapshot. Each frame, draw reads that snapshot
 * once and lays out list and detail from it. Mouse and key handlers offer input to the search box
 * before the screen's own shortcuts.
 */
package net.telnolix.hud.spot;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The AV BÖLGELERİ map: a filterable zone list on the left, and the selected
 * zone's detail (info or loot) on the right.
 */
@Environment(EnvType.CLIENT)
public class GrindSpotScreen extends ParchScreen {

    /**
     * Pane keys passed to kit.pane, kit.reveal and kit.scrollBy, so list and detail keep separate
     * scroll state.
     */
    static final String LIST = "spot_list";
    static final String DETAIL = "spot_detail";
    /**
     * Indexed in step with GrindSpotViewData.FILTERS in list(), so it needs at least as many
     * entries as that array.
     */
    static final String[] FILTER_TIPS = {
        "Bütün bölgeler", "AP'ine uygun bölgeler", "Zindan, boss ve grup bölgeleri",
    };

    /**
     * Static, so a snapshot outlives any one screen instance. Volatile, so a write by update on
     * another thread is visible to the drawing code. draw and key copy it into a local once, so
     * one pass works on a single snapshot.
     */
    private static volatile GrindSpotViewData view;
    /**
     * Null until init runs, which is why every use checks for null first.
     */
    private EditBox search;
    /**
     * Id of the row last scrolled into view, so the list is revealed only when the selection
     * actually changes and the user's own scrolling is not undone each frame.
     */
    private String lastSelected;

    public GrindSpotScreen() {
        super("Av Bölgeleri");
    }

    /** Stores the latest snapshot from the server. */
    public static void update(GrindSpotViewData data) { view = data; }

    /** Asks the server for a snapshot. */
    public static void request() { send("open", ""); }

    @Override protected int prefW() { return 620; }

    @Override protected int prefH() { return 340; }

    @Override protected int minW() { return 464; }

    @Override protected int minH() { return 254; }

    @Override
    protected String mainPane() { return DETAIL; }

    @Override protected void init() {
        super.init();
        // Placeholder geometry only; list() moves and resizes the box every frame. It is added
        // with addWidget, which gives it input but does not render it, so afterKit draws it.
        search = addWidget(new EditBox(font, 0, 0, 10, 10, Component.literal("Bölge ara")));
        search.setMaxLength(32);
        search.setBordered(false);
        search.setHint(Component.literal("Bölge ara"));
        // Kept hidden until list() shows it, so it stays hidden on the loading screen.
        search.setVisible(false);
    }

    /** Sends a view action to the server. */
    static void send(String op, String arg) {
        // Builds a payload such as {"op":"filter","arg":"2"}; a null arg is sent as an empty
        // string, so the server always gets both keys.
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new SpotViewActionPayload(o.toString()));
    }

    /**
     * Wraps an action as a button callback. Only the exact op "NAV" also closes the screen after
     * sending; lowercase ops leave it open.
     */
    private Runnable op(String op, String arg) {
        return () -> {
            send(op, arg);
            if ("NAV".equals(op)) onClose();
        };
    }

    /** Reads the first number after "AP" in the AP/DP text. */
    static int playerAp(GrindSpotViewData v) {
        // Scans forward from just after "AP", skips non-digits until the first digit, then
        // collects digits until the next non-digit. For "AP 245 / DP 300" it yields 245. It
        // returns 0 when "AP" is missing or no digit follows.
        String text = v.apDp() == null ? "" : v.apDp();
        int i = text.indexOf("AP");
        if (i < 0) return 0;
        StringBuilder num = new StringBuilder();
        for (int k = i + 2; k < text.length(); k++) {
            char c = text.charAt(k);
            if (Character.isDigit(c)) num.append(c);
            else if (num.length() > 0) break;
        }
        // A digit run too long for an int makes parseInt throw, which also yields 0.
        try {
            return num.isEmpty() ? 0 : Integer.parseInt(num.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private java.util.List<GrindSpotViewData.Row> shown(GrindSpotViewData v) {
        // The query is trimmed and lowercased with the Turkish locale, and each row is matched by
        // substring over its name plus region. An empty query, or a box not yet created, returns
        // the snapshot's own list unfiltered.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(java.util.Locale.forLanguageTag("tr"));
        if (q.isEmpty()) return v.spots();
        java.util.List<GrindSpotViewData.Row> out = new java.util.ArrayList<>();
        for (GrindSpotViewData.Row r : v.spots()) {
            String hay = (r.name() + " " + (r.region() == null ? "" : r.region())).toLowerCase(java.util.Locale.forLanguageTag("tr"));
            if (hay.contains(q)) out.add(r);
        }
        return out;
    }

    /** Shared AP-axis maximum: the highest zone AP or the player's, padded. */
    private static int scale(GrindSpotViewData v) {
        // Example: player AP 200 and highest zone cap 280 give (int)(280 * 1.1) + 10 = 318. The
        // floor of 10 keeps the divisor used by rangeBar and info positive even when every AP is
        // zero.
        int max = playerAp(v);
        for (GrindSpotViewData.Row r : v.spots()) max = Math.max(max, Math.max(r.capAp(), r.minAp()));
        return Math.max(10, (int) (max * 1.1) + 10);
    }

    /** AP-axis range bar: track, anim-filled green range, player marker. */
    private static void rangeBar(ParchKit kit, String key, int x, int y, int w, int h,
                                 int minAp, int capAp, int playerAp, int scale) {
        kit.rect(x, y, w, h, 0xFF0C0906);
        // Products are computed as long before dividing. The end uses max(minAp, capAp), so the
        // band never runs backwards. Example with w 200, scale 318, min 150, cap 280: s0 = x + 94
        // and s1 = x + 176.
        int s0 = x + (int) ((long) w * Math.max(0, minAp) / scale);
        int s1 = x + (int) ((long) w * Math.max(minAp, capAp) / scale);
        // Both edges are animated under per-key names, so they slide toward new targets when the
        // scale or the filtered list changes.
        float a0 = kit.anim("ra:" + key, s0, 10f);
        float a1 = kit.anim("rb:" + key, s1, 10f);
        int gx = Math.round(a0);
        // Width is forced to at least 1, so a zero-width range still shows a sliver.
        kit.gradient(gx, y, Math.max(gx + 1, Math.round(a1)) - gx, h, 0xFF7FAF55, 0xFF4E6E34);
        // The marker is clamped to the scale and uses w - 1, so a player above every zone still
        // sits inside the track. It is 2 wide and sticks out 2 above and 2 below the bar.
        int px = x + (int) ((long) (w - 1) * Math.min(playerAp, scale) / scale);
        kit.rect(px, y - 2, 2, h + 4, 0xFFF0D493);
    }

    @Override
    protected void draw(ParchKit kit) {
        GrindSpotViewData v = view;
        // Hidden at the start of every frame; list() makes it visible again only when a snapshot
        // exists.
        if (search != null) search.setVisible(false);
        kit.close(this::onClose);
        if (v == null) {
            kit.header("AV BÖLGELERİ", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Av bölgeleri yükleniyor", "Sunucudan bilgiler bekleniyor");
            return;
        }
        kit.header(v.title(), null);
        String dp = "Senin " + v.apDp();
        int chipW = kit.width(dp, false) + 10;
        // The chip is right-aligned, 38 units in from the right edge of the kit area.
        int chipX = kit.w() - 14 - 16 - 8 - chipW;
        kit.chip(chipX, 8, dp, 0xF0C766, false);
        kit.tooltip(chipX, 8, chipW, 13,
            "Karakterinin AP ve DP değeri\nYeşil bant: önerilen AP'den AP sınırına; altın çizgi: senin AP'in");

        int top = 36, bottom = kit.h() - 14;
        // Two fifths of the inner width, clamped to 186..240. At width 620 this gives 592 * 2 / 5
        // = 236; at 464 it gives 174, which is raised to 186.
        int listW = Math.max(186, Math.min(240, (kit.w() - 28) * 2 / 5));
        list(kit, v, 14, top, listW, bottom);
        detail(kit, v, 14 + listW + 14, top, kit.w() - 14 - 8, bottom);
    }

    private void list(ParchKit kit, GrindSpotViewData v, int x, int y, int w, int bottom) {
        // Each filter button is its label width plus 16, with 4 between buttons. The active one
        // gets no action and an underline instead.
        int fx = x;
        for (int i = 0; i < GrindSpotViewData.FILTERS.length; i++) {
            String label = GrindSpotViewData.FILTERS[i];
            int tw = kit.width(label, false) + 16;
            boolean active = i == v.filter();
            kit.button("f" + i, fx, y - 2, tw, 15, label, active ? 0 : 4, false,
                active ? null : op("filter", String.valueOf(i)));
            if (active) kit.rect(fx + 3, y + 12, tw - 6, 1, 0xFFF0C766);
            kit.tooltip(fx, y - 2, tw, 15, FILTER_TIPS[i] + "\nKısayol: " + (i + 1) + " (F ile değiştir)");
            fx += tw + 4;
        }
        int sy = y + 18, sh = 16;
        kit.field(x, sy, w, sh, search != null && search.isFocused());
        if (search != null) {
            search.setX(kit.screenX(x + 6));
            search.setY(kit.screenY(sy + (sh - 8) / 2));
            // The EditBox lives in screen coordinates, so kit positions go through screenX and
            // screenY, and widths are multiplied by kit.scale().
            search.setWidth(Math.max(10, Math.round((w - 12) * kit.scale())));
            search.setHeight(Math.max(8, Math.round(9 * kit.scale())));
            search.setVisible(true);
            kit.tooltip(x, sy, w, sh, "Bölge adına ya da yerine göre ara (Ctrl+F)");
        }
        int listY = sy + sh + 6, listH = bottom - listY;
        java.util.List<GrindSpotViewData.Row> rows = shown(v);
        int scale = scale(v), player = playerAp(v);
        int cardW = w - 8;
        // All heights are measured before drawing so the pane knows the full content height up
        // front. Each row adds a gap of 4, and the trailing gap is removed when passed to pane.
        java.util.List<Integer> heights = new java.util.ArrayList<>();
        int total = 0;
        for (GrindSpotViewData.Row r : rows) { int h = rowH(kit, r, cardW); heights.add(h); total += h + 4; }
        kit.well(x - 2, listY - 2, w + 4, listH + 4, false);
        // The return value is the current scroll offset, and rows are placed relative to it.
        int scroll = kit.pane(LIST, x, listY, cardW, listH, Math.max(0, total - 4));
        int ry = listY - scroll;
        for (int i = 0; i < rows.size(); i++) {
            int h = heights.get(i);
            GrindSpotViewData.Row r = rows.get(i);
            // ry - (listY - scroll) is the row's offset inside the scrolled content, which is the
            // span reveal expects.
            if (r.selected() && !r.id().equals(lastSelected)) {  // arrow-key selection into view
                lastSelected = r.id();
                kit.reveal(LIST, ry - (listY - scroll), ry - (listY - scroll) + h);
            }
            // Rows entirely outside the visible band are not drawn, but ry still advances, so
            // later rows keep their positions.
            if (ry + h >= listY && ry <= listY + listH) row(kit, r, x, ry, cardW, h, player, scale);
            ry += h + 4;
        }
        kit.endPane();
        // The empty message tells an unmatched search apart from a filter that has no zones.
        if (rows.isEmpty()) {
            boolean searching = search != null && !search.getValue().isBlank();
            kit.empty(x + w / 2, listY + listH / 2,
                searching ? "Aramayla eşleşen bölge yok" : "Bu filtrede bölge yok",
                searching ? "Aramayı temizle" : "Başka bir filtre seç");
        }
    }

    private int tagW(ParchKit kit, GrindSpotViewData.Row r) {
        // Tag text width plus 10 for chip padding and 6 of gap beside the name; 0 when the tag is
        // null or empty.
        return r.tag() == null || r.tag().isEmpty() ? 0 : kit.width(r.tag(), false) + 10 + 6;
    }

    /**
     * This must match the layout in row(): 6 at the top, 10 per wrapped name line, 10 per region
     * line and 10 for the bar area. Example: two name lines and one region line give 6 + 20 + 10 +
     * 10 = 46.
     */
    private int rowH(ParchKit kit, GrindSpotViewData.Row r, int cardW) {
        int nameW = cardW - 16 - tagW(kit, r);
        return 6 + kit.wrap(r.name(), nameW, true).size() * 10
            + (r.region() == null || r.region().isEmpty() ? 0 : kit.wrap(r.region(), cardW - 16, false).size() * 10) + 10;
    }

    private void row(ParchKit kit, GrindSpotViewData.Row r, int x, int y, int w, int h, int pAp, int scale) {
        // The hover highlight applies only to unselected rows. The animated value from 0 to 1
        // blends the card and the name colour.
        boolean near = !r.selected() && kit.in(x, y, w, h);
        float sel = kit.anim("row:" + r.id(), near ? 1f : 0f, 14f);
        // Accent colour chosen by fit: 0 and 1 each get their own colour, and any other value gets
        // the muted one.
        int accent = r.fit() == 0 ? 0x9BCB6B : r.fit() == 1 ? 0xE0715A : 0x6E5A40;
        kit.card(x, y, w, h, accent, sel, r.selected());
        int ty = y + 5;
        for (String line : kit.wrap(r.name(), w - 16 - tagW(kit, r), true)) {
            kit.text(x + 9, ty, line, r.selected() ? 0xFFF0D493 : ParchKit.mix(0xFFEADBC0, 0xFFF0D493, sel), true);
            ty += 10;
        }
        if (tagW(kit, r) > 0) {
            kit.chip(x + w - 5 - (kit.width(r.tag(), false) + 10), y + 3, r.tag(), r.tagColor(), false);
        }
        if (r.region() != null && !r.region().isEmpty()) {
            for (String line : kit.wrap(r.region(), w - 16, false)) { kit.text(x + 9, ty, line, 0xFFA8957A, false); ty += 10; }
        }
        // The bar is 2 tall and placed 6 above the card's bottom, inside the 10 that rowH
        // reserves.
        rangeBar(kit, r.id(), x + 9, y + h - 6, w - 18, 2, r.minAp(), r.capAp(), pAp, scale);
        // Only unselected rows are clickable, so clicking the current zone sends nothing.
        if (!r.selected()) kit.area(x, y, w, h, op("pick", r.id()));
        kit.tooltip(x, y, w, h, r.tooltip() + "\nKısayol: ↑ ↓");
    }

    private void detail(ParchKit kit, GrindSpotViewData v, int x, int y, int right, int bottom) {
        int w = right - x;
        GrindSpotViewData.Detail d = v.detail();
        int fx = x;
        for (int i = 0; i < GrindSpotViewData.DETAIL_TABS.length; i++) {
            // The loot tab label gets the drop count appended when a detail is loaded.
            String label = GrindSpotViewData.DETAIL_TABS[i] + (i == 1 && d != null ? " " + d.drops().size() : "");
            int tw = kit.width(label, false) + 16;
            boolean active = i == v.detailTab();
            int ti = i;
            kit.button("t" + i, fx, y - 2, tw, 15, label, active ? 0 : 4, false,
                active ? null : () -> { send("detail", String.valueOf(ti)); if (this.kit != null) this.kit.scrollBy(DETAIL, 0, true); });
            if (active) kit.rect(fx + 3, y + 12, tw - 6, 1, 0xFFF0C766);
            kit.tooltip(fx, y - 2, tw, 15,
                (i == 0 ? "Gereksinimler, bölge bilgisi ve canavarlar" : "Bu bölgede düşen ganimetler") + "\nKısayol: Tab");
            fx += tw + 4;
        }
        if (d == null) {
            kit.empty(x + w / 2, (y + bottom) / 2, "Bir av bölgesi seç", "Soldaki listeden");
            return;
        }
        int btnH = 18, btnY = bottom - btnH;
        kit.button("nav", x, btnY, w, btnH, "YOL GÖSTER", 1, false, op("NAV", ""));
        kit.tooltip(x, btnY, w, btnH, d.name() + ": yön ve mesafe sohbete yazılır (Enter)");
        // The content pane fills the space between the tabs and the navigate button, with a gap of
        // 6 above the button.
        int cy = y + 18, ch = btnY - 6 - cy;
        int pAp = playerAp(v), scale = scale(v);
        GrindSpotViewData.Row row = null;
        // Finds the summary row for the detailed zone; the last match wins. If none is found, info
        // omits the AP section.
        for (GrindSpotViewData.Row r : v.spots()) if (r.id().equals(d.id())) row = r;
        // Two passes: a measuring call with draw false at y 0 gives the content height for the
        // pane. The pane's return value is then used as the scroll offset, as in list(), for the
        // real drawing pass.
        int rawH = kit.pane(DETAIL, x, cy, w, ch,
            v.detailTab() == 0 ? info(kit, d, row, x, 0, w, pAp, scale, false) : loot(kit, d, x, 0, w, false));
        if (v.detailTab() == 0) info(kit, d, row, x, cy - rawH, w, pAp, scale, true);
        else loot(kit, d, x, cy - rawH, w, true);
        kit.endPane();
    }

    /**
     * Every draw call is gated on draw, while cy advances the same way in both passes. Keeping it
     * that way makes the measured height equal the drawn height. Returns the total height used.
     */
    private int info(ParchKit kit, GrindSpotViewData.Detail d, GrindSpotViewData.Row row,
                     int x, int y, int w, int pAp, int scale, boolean draw) {
        int cy = y;
        for (String l : kit.wrap(d.name(), w, true)) {
            // The cy += 11 sits outside the if despite sharing its line, so it advances in the
            // measuring pass too.
            if (draw) kit.shadowed(x, cy, l, 0xFFF0D493, true); cy += 11;
        }
        for (String l : kit.wrap(d.sub(), w, false)) { if (draw) kit.text(x, cy, l, 0xFFA8957A, false); cy += 10; }
        cy += 4;
        if (row != null) {
            if (draw) kit.section(x, cy, w, "AP ARALIĞI");
            cy += 13;
            if (draw) {
                rangeBar(kit, "detail", x, cy, w, 5, row.minAp(), row.capAp(), pAp, scale);
                kit.tooltip(x, cy - 3, w, 11,
                    "Önerilen AP " + row.minAp() + " · AP sınırı " + row.capAp()
                        + "\nSenin AP'in " + pAp + (pAp < row.minAp() ? " (zorlanırsın)"
                        : pAp > row.capAp() ? " (ganimet azalır)" : " (uygun)"));
            }
            cy += 9;
            if (draw) {
                kit.text(x, cy, String.valueOf(row.minAp()), 0xFF9BCB6B, false);
                String capTxt = String.valueOf(row.capAp());
                // The cap label is centred under the cap's position on the bar. It is then clamped
                // to start at least 6 past the min label and to end inside the right edge.
                int capX = x + (int) ((long) w * Math.max(row.minAp(), row.capAp()) / scale) - kit.width(capTxt, false) / 2;
                kit.text(Math.max(x + kit.width(String.valueOf(row.minAp()), false) + 6,
                    Math.min(x + w - kit.width(capTxt, false), capX)), cy, capTxt, 0xFFF0C766, false);
            }
            cy += 14;
        }
        for (int i = 0; i < d.stats().size(); i++) {
            // Entries are "label|value". The limit of 2 keeps any later '|' inside the value, and
            // an entry without '|' gets an empty value.
            String[] p = d.stats().get(i).split("\\|", 2);
            String val = p.length > 1 ? p[1] : "";
            // Colours are a parallel list, and entries beyond its length fall back to the default
            // text colour.
            int col = i < d.statColors().size() ? ParchKit.argb(d.statColors().get(i)) : 0xFFEADBC0;
            int labelW = kit.width(p[0], false);
            // If label, 12 of gap and value fit on one line, a single stat row is used. Otherwise
            // the label wraps in the space left of the value, and the value is right-aligned on
            // its last line.
            if (labelW + 12 + kit.width(val, false) <= w) {
                if (draw) kit.stat(x, cy, w, p[0], val, col);
                cy += 12;
            } else {
                for (String l : kit.wrap(p[0], w - kit.width(val, false) - 10, false)) {
                    if (draw) kit.text(x, cy, l, 0xFFA8957A, false);
                    cy += 10;
                }
                if (draw) kit.right(x + w, cy - 10, val, col, false);
                cy += 2;
            }
        }
        if (!d.lore().isEmpty()) {
            cy += 4;
            for (String block : d.lore()) {
                for (String l : kit.wrap(block, w, false)) { if (draw) kit.text(x, cy, l, 0xFF6E604C, false); cy += 10; }
            }
        }
        cy += 6;
        if (draw) kit.section(x, cy, w, "CANAVARLAR · BİLGİ");
        cy += 13;
        if (d.mobs().isEmpty()) { if (draw) kit.text(x, cy, "Bu bölgede canavar tanımlı değil", 0xFF6E604C, false); cy += 10; }
        for (GrindSpotViewData.Mob m : d.mobs()) {
            int rankW = kit.width(m.rank(), true) + 10;
            java.util.List<String> nl = kit.wrap(m.name(), w - rankW - 8, false);
            // At least 14 tall, so a one-line name still fits the rank chip.
            int rowH = Math.max(14, nl.size() * 10 + 4);
            if (draw) {
                int ty = cy + 2;
                for (String l : nl) { kit.text(x, ty, l, 0xFFEADBC0, false); ty += 10; }
                kit.chip(x + w - rankW, cy, m.rank(), m.rankColor(), true);
                // Shows the mob tooltip minus its first line. Text without a newline gives indexOf
                // -1 + 1 = 0, so it is shown whole.
                kit.tooltip(x, cy, w, rowH, m.tooltip() == null ? m.name() : m.tooltip().substring(m.tooltip().indexOf('\n') + 1));
            }
            cy += rowH + 2;
        }
        return cy - y;
    }

    private int loot(ParchKit kit, GrindSpotViewData.Detail d, int x, int y, int w, boolean draw) {
        int cy = y;
        for (String l : kit.wrap(d.dropNote(), w, false)) { if (draw) kit.text(x, cy, l, 0xFFA8957A, false); cy += 10; }
        // The note tooltip spans only the wrapped note lines and is added only when drops exist.
        if (draw && !d.drops().isEmpty()) kit.tooltip(x, y, w, cy - y,
            d.dropNote() + "\nGece ve peri bereketi düşme şansını artırır.");
        cy += 4;
        if (d.drops().isEmpty()) return cy - y;
        // Column widths are the widest chance and amount texts, so both columns line up across
        // rows.
        int pctW = 0, amtW = 0;
        for (GrindSpotViewData.Drop dr : d.drops()) {
            pctW = Math.max(pctW, kit.width(dr.chance(), false));
            amtW = Math.max(amtW, kit.width(dr.amount(), false));
        }
        // Names get what remains after the 24 for the icon, both columns and 18 of gaps.
        int iconX = x + 24, nameW = w - 24 - pctW - amtW - 18;
        for (GrindSpotViewData.Drop dr : d.drops()) {
            java.util.List<String> nl = kit.wrap(dr.name(), nameW, false);
            // At least 22 tall so the 18-unit slot fits with margin; the slot and text are centred
            // vertically.
            int rowH = Math.max(22, nl.size() * 10 + 8);
            if (draw) {
                boolean hot = kit.in(x, cy, w, rowH);
                float s = kit.anim("drop:" + dr.name(), hot ? 1f : 0f, 14f);
                kit.card(x, cy, w, rowH, dr.nameColor(), s, false);
                kit.slot(x + 4, cy + (rowH - 18) / 2, 18, s);
                if (dr.icon() != null && !dr.icon().isEmpty()) kit.itemIcon(x + 5, cy + (rowH - 18) / 2 + 1, dr.icon());
                int ty = cy + (rowH - nl.size() * 10) / 2 + 1;
                for (String l : nl) { kit.text(iconX, ty, l, ParchKit.argb(dr.nameColor()), false); ty += 10; }
                int ry = cy + (rowH - 8) / 2;
                kit.right(x + w - 6, ry, dr.amount(), 0xFFA8957A, false);
                // The chance column is right-aligned 8 to the left of the amount column.
                kit.right(x + w - 6 - amtW - 8, ry, dr.chance(), 0xFFF0C766, false);
                kit.tooltip(x, cy, w, rowH, dr.tooltip());
            }
            cy += rowH + 3;
        }
        return cy - y;
    }

    @Override
    protected void afterKit(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The search box is drawn here because addWidget leaves it out of normal rendering.
        if (search != null && search.isVisible()) {
            search.extractRenderState(g, mouseX, mouseY, delta);
        }
    }

    // Left clicks go to the search box first; clicking elsewhere unfocuses it.
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean continued) {
        // Button 0 is the left button. A click the box accepts gives it focus in both the screen
        // and the box.
        if (event.button() == 0 && search != null) {
            if (search.isVisible() && search.mouseClicked(event, continued)) {
                setFocused(search);
                search.setFocused(true);
                return true;
            }
            // Any other left click unfocuses the box before the base screen handles it.
            search.setFocused(false);
        }
        return super.mouseClicked(event, continued);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (search != null && search.isFocused()) {
            int key = event.key();
            // GLFW codes for Escape, Enter, keypad Enter and Tab. While typing, these only release
            // focus, so Escape does not close the screen and Enter does not navigate.
            if (key == 256 || key == 257 || key == 335 || key == 258) { // esc / enter / tab
                search.setFocused(false);
                return true;
            }
            // Every other key goes to the box and is consumed, so shortcut letters like F are
            // typed rather than acted on. The list pane then gets the same scrollBy call used
            // after filter changes.
            search.keyPressed(event);
            if (kit != null) kit.scrollBy(LIST, 0, true);
            return true;
        }
        return super.keyPressed(event);
    }

    /** F filter cycle (Ctrl+F focuses the search box), arrows move selection. */
    @Override
    protected boolean key(int key, int mods) {
        // Without a snapshot no shortcut applies, and false lets other handling see the key.
        GrindSpotViewData v = view;
        if (v == null) return false;
        // 70 is GLFW's F and bit 2 is the Control modifier. This is checked before plain F so
        // Ctrl+F does not cycle filters.
        if (key == 70 && (mods & 2) != 0) { // Ctrl+F: focus search
            if (search != null) { setFocused(search); search.setFocused(true); }
            return true;
        }
        // Keys 1 to 3 select filters 0 to 2. Choosing the current filter is consumed silently.
        if (key >= 49 && key <= 51) {        // 1-2-3: jump straight to a filter tab
            int want = key - 49;
            if (want != v.filter()) { clickSound(); send("filter", String.valueOf(want)); kit.scrollBy(LIST, 0, true); }
            return true;
        }
        if (key == 70) {                     // F: cycle through the filters
            clickSound();
            // Wraps around: with three filters, filter 2 goes to 0.
            send("filter", String.valueOf((v.filter() + 1) % GrindSpotViewData.FILTERS.length));
            kit.scrollBy(LIST, 0, true);
            return true;
        }
        if (key == 258) {                    // Tab: toggle info/loot
            clickSound();
            send("detail", String.valueOf(v.detailTab() == 0 ? 1 : 0));
            kit.scrollBy(DETAIL, 0, true);
            return true;
        }
        // 265 is Up and 264 is Down, matching GLFW codes.
        if (key == 265 || key == 264) {      // ↑ ↓: move selection through the list
            java.util.List<GrindSpotViewData.Row> rows = shown(v);
            if (rows.isEmpty()) return true;
            int idx = -1;
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).selected()) idx = i;
            // With no selected row in the filtered list, the first row is picked. Otherwise it
            // wraps with floorMod, so Up from row 0 of 5 goes to row 4. A lone selected row gives
            // next == idx, and nothing is sent.
            int next = idx < 0 ? 0 : Math.floorMod(idx + (key == 264 ? 1 : -1), rows.size());
            if (next != idx) {
                clickSound();
                send("pick", rows.get(next).id());
                kit.scrollBy(DETAIL, 0, true);
            }
            return true;
        }
        // Runs only when a detail is loaded, and reuses op so it both sends NAV and closes the
        // screen.
        if ((key == 257 || key == 335) && v.detail() != null) { // Enter: navigate to the selected zone
            clickSound();
            op("NAV", "").run();
            return true;
        }
        return false;
    }
}
