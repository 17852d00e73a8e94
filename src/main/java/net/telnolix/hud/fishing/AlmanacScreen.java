/*
 * Draws the fishing almanac screen and sends the player's choices to the server. Species data
 * arrives through the static update method. Each frame, draw reads that snapshot once and passes
 * it to the level strip, the left-hand grid and the right-hand side card. The grid applies the
 * state, rarity and search filters, rebuilds the visible index list and keeps the picked tile
 * valid. Keyboard navigation and the side card both read that list and the picked tile. Actions
 * such as paging and changing the auto-sort grade go out as small JSON payloads; local filter
 * changes never reach the server.
 */
package net.telnolix.hud.fishing;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Parch Balık Günlüğü: tür ızgarası, durum sekmeleri, nadirlik çipleri, seçili türün kartı ve Otomatik Ayıklama kademeleri. */
@Environment(EnvType.CLIENT)
public class AlmanacScreen extends ParchScreen {
    /**
     * Names of the two scrollable panes; ParchKit keys scroll offsets by these strings, so grid
     * resets and reveal calls must pass the same id.
     */
    static final String GRID = "almanac_grid", SIDE = "almanac_side";
    /**
     * Tile size and gap are in layout units and drive both column count and scroll math; SHADOW is
     * the tint used when an uncaught species is drawn as a silhouette.
     */
    static final int TILE_W = 50, TILE_H = 46, GAP = 4, SHADOW = 0xFF2A211A;
    static final String[] STATES = {"Tümü", "Yakalanan", "Eksik"};

    /**
     * Written by update from outside the render path and read once at the top of draw and key, so
     * a frame works from one consistent snapshot.
     */
    private static volatile AlmanacViewData view;
    /**
     * The last snapshot draw reacted to; comparing by reference detects that new data has arrived.
     */
    private AlmanacViewData shown;
    /**
     * state indexes STATES, rarity is a rank or -1 for all, picked is an index into the full tile
     * list (not into visible) or -1 for none, and cols is cached from the last grid layout for
     * vertical keyboard moves.
     */
    private int state = 0, cols = 1, rarity = -1, picked = -1;
    private EditBox search;
    /**
     * Indices into v.tiles() that pass the current filters, rebuilt on every grid draw and read by
     * move.
     */
    private List<Integer> visible = new ArrayList<>();

    public AlmanacScreen() { super("Balık Günlüğü"); }

    /**
     * Only swaps the reference; the next draw picks it up.
     */
    public static void update(AlmanacViewData v) { view = v; }

    @Override protected int prefW() { return 600; }
    @Override protected int prefH() { return 340; }
    @Override protected int minW() { return 464; }
    @Override protected int minH() { return 254; }
    @Override protected String mainPane() { return GRID; }

    @Override protected void init() {
        super.init();
        // Created at a placeholder size; the grid positions and sizes it each frame in screen
        // coordinates.
        search = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal("Ara")));
        search.setMaxLength(32);
        search.setBordered(false);
        search.setHint(Component.literal("Ara"));
        search.setVisible(false); // yalnız çizim sırasında görünür
        // Any edit to the query jumps the grid back to the top, because the filtered list may be
        // much shorter.
        search.setResponder(s -> { if (kit != null) kit.scrollBy(GRID, 0, true); });
    }

    // ---- eylemler ----

    /** Sunucuya bir görünüm eylemi gönderir. */
    static void send(String op, String arg) {
        // The payload is a JSON string with op and arg keys; a null arg is sent as an empty string
        // so the key is always present.
        var o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new AlmanacViewActionPayload(o.toString()));
    }

    /**
     * Wraps send so it can be handed to a button as a click action.
     */
    private Runnable op(String o, String arg) { return () -> send(o, arg); }

    // ---- filtre + seçim ----

    private String query() {
        return search == null ? "" : search.getValue().trim().toLowerCase(Locale.forLanguageTag("tr"));
    }

    /**
     * Filters are applied in order (caught state, rarity rank, then text), and an empty query
     * accepts every tile that passed the first two.
     */
    private boolean matches(AlmanacViewData.Tile t) {
        if (state == 1 && !t.caught()) return false;
        if (state == 2 && t.caught()) return false;
        if (rarity >= 0 && t.rank() != rarity) return false;
        String q = query();
        if (q.isEmpty()) return true;
        // yakalanmamış bir türün adı aramada sızmasın
        String hay = ((t.caught() ? safe(t.name()) : "") + " " + safe(t.rarity()))
                .toLowerCase(Locale.forLanguageTag("tr"));
        return hay.contains(q);
    }

    static String safe(String s) { return s == null ? "" : s; }

    /** Her nadirlik sırası için ilk karo, sıraya göre dizili. */
    private static Map<Integer, AlmanacViewData.Tile> rarities(AlmanacViewData v) {
        var m = new TreeMap<Integer, AlmanacViewData.Tile>();
        for (var t : v.tiles()) m.putIfAbsent(t.rank(), t);
        return m;
    }

    // ---- çizim ----

    @Override protected void draw(ParchKit k) {
        var v = view;
        k.close(this::onClose);
        // Keeps the search box from drawing in loading frames or when the field is too narrow to
        // show it.
        if (search != null) search.setVisible(false); // her karede gizlenir; alan çizilirse yeniden gösterilir
        if (v == null) {
            k.header("BALIK GÜNLÜĞÜ", null);
            k.empty(k.w() / 2, k.h() / 2, "Balık günlüğü yükleniyor", null);
            return;
        }
        if (v != shown) {                                    // yeni veri geldi
            // A new snapshot with a different tile count invalidates the picked index; with the
            // same count the index is kept.
            if (shown != null && v.tiles().size() != shown.tiles().size()) picked = -1;
            shown = v;
        }

        k.header(v.title(), null);
        levelStrip(k, v);

        // Worked example at width 600: sideW = max(150, min(196, 180)) = 180, sideX = 600-22-180 =
        // 398, so the grid spans 14..386 and the side panel 404..578.
        int top = 36, bot = k.h() - 14;
        int sideW = Math.max(150, Math.min(196, k.w() * 30 / 100));
        int sideX = k.w() - 14 - 8 - sideW;
        int gridR = sideX - 12;
        grid(k, v, 14, top, gridR, bot);
        side(k, v, gridR + 12 + 6, top, k.w() - 14 - 8, bot);
    }

    // ---- seviye şeridi ----

    private void levelStrip(ParchKit k, AlmanacViewData v) {
        // Lays out right to left from right: xp text, bar, level label. If the level label would
        // run into the title, the xp text is dropped and xpW = -8 stops it from being drawn.
        int right = k.w() - 14 - 16 - 10, y = 11;
        int xpW = k.width(v.xp(), false), barW = 56, lvlW = k.width(v.level(), true);
        int barX = right - xpW - 8 - barW - 8 - lvlW;
        if (barX < 16 + k.width(v.title(), true) + 10) {     // dar: yalnız seviye + çubuk
            barX = right - barW - 8 - lvlW;
            xpW = -8;
        }
        k.text(barX, y, v.level(), 0xFFEADBC0, true);
        k.bar("xp", barX + lvlW + 8, 13, barW, 4, v.xpFraction(), 0x9BCB6B);
        if (xpW > 0) k.text(right - xpW, y, v.xp(), 0xFFA8957A, false);
        k.tooltip(barX, 6, right - barX, 16, v.level() + "\n" + v.xp() + "\n" + v.totals());
    }

    // ---- sol: tür ızgarası ----

    private void grid(ParchKit k, AlmanacViewData v, int x, int y, int right, int bot) {
        int left = x, w = right - x;

        // durum sekmeleri: altçizgi + sayılar
        int[] counts = new int[3];
        // Tab counts honour the rarity filter but not the search text, so they show how many
        // species each tab holds for the chosen rarity.
        for (var t : v.tiles()) {
            if (rarity >= 0 && t.rank() != rarity) continue;
            counts[0]++;
            counts[t.caught() ? 1 : 2]++;
        }
        int stateY = y - 2, cx = x;
        for (int i = 0; i < STATES.length; i++) {
            String label = STATES[i] + " " + counts[i];
            int sw = k.width(label, false) + 16;
            int idx = i;
            // The active tab is drawn with style 0 and the others with 4; choosing a tab also
            // resets the grid scroll.
            k.button("st" + i, cx, stateY, sw, 15, label, state == i ? 0 : 4, false,
                    () -> { state = idx; k.scrollBy(GRID, 0, true); });
            if (state == i) k.rect(cx + 3, stateY + 12, sw - 6, 1, 0xFFF0C766);
            k.tooltip(cx, stateY, sw, 15, "Göster: " + STATES[i].toLowerCase(Locale.forLanguageTag("tr")) + " (kısayol " + (i + 1) + ")");
            cx += sw + 4;
        }

        // The search field takes whatever width remains after the tabs and is shown only when at
        // least 50 units are left.
        int fieldX = cx + 4, fieldW = right - fieldX;
        if (fieldW >= 50) {
            k.field(fieldX, stateY, fieldW, 15, search != null && search.isFocused());
            if (search != null) {
                search.setX(k.screenX(fieldX + 5));
                search.setY(k.screenY(stateY + 4));
                // Layout units are converted with k.scale() so the vanilla EditBox lines up inside
                // the drawn field at any GUI scale.
                search.setWidth(Math.max(10, Math.round((fieldW - 10) * k.scale())));
                search.setHeight(Math.max(8, Math.round(9 * k.scale())));
                search.setVisible(true);
            }
            k.tooltip(fieldX, stateY, fieldW, 15, "Balık ya da nadirlik ara (Ctrl+F veya /)");
        }

        // nadirlik çipleri, sarar; sayı yakalananları sayar
        int chipY = stateY + 19, chipX = left;
        // Each chip is {rank, label, colour}; the leading -1 chip clears the rarity filter.
        var chips = new ArrayList<Object[]>();
        chips.add(new Object[]{-1, "Hepsi", 0xE0B456});
        for (var e : rarities(v).entrySet()) chips.add(new Object[]{e.getKey(), safe(e.getValue().rarity()), e.getValue().color()});
        for (var c : chips) {
            int r = (int) c[0];
            int caught = 0, total = 0;
            for (var t : v.tiles()) {
                if (r >= 0 && t.rank() != r) continue;
                total++;
                if (t.caught()) caught++;
            }
            String label = c[1] + " " + caught + "/" + total;
            int cw = k.width(label, false) + 16;
            // Wraps to a new row when the chip would pass right, but never on a row's first chip,
            // so an over-wide chip is still placed instead of wrapping forever.
            if (chipX + cw > right && chipX > left) { chipX = left; chipY += 16; }
            boolean active = rarity == r;
            // Hover drives a 0..1 glow animation keyed by rank; the active chip never glows and
            // has no click area.
            float cl = !active && k.in(chipX, chipY, cw, 13) ? 1 : 0;
            float glow = k.anim("rar:" + r, cl, 14);
            int col = ParchKit.argb((int) c[2]);
            k.rect(chipX, chipY, cw, 13, active ? col : ParchKit.mix(0xFF3A2E24, col, 0.25f + 0.35f * glow));
            k.rect(chipX + 1, chipY + 1, cw - 2, 11,
                    ParchKit.mix(0xFF120E0B, col, active ? 0.28f : 0.06f + 0.08f * glow));
            k.rect(chipX + 4, chipY + 5, 3, 3, col);
            k.text(chipX + 10, chipY + 3, label, active ? 0xFFF0D493 : ParchKit.mix(0xFFA8957A, 0xFFEADBC0, glow), false);
            if (!active) k.area(chipX, chipY, cw, 13, () -> { rarity = r; k.scrollBy(GRID, 0, true); });
            k.tooltip(chipX, chipY, cw, 13, c[1] + ": " + caught + " / " + total + " tür yakalandı\nR: sıradaki nadirlik");
            chipX += cw + 4;
        }
        if (v.pages() > 1) {
            String pg = (v.page() + 1) + " / " + v.pages();
            int pw = k.width(pg, false);
            // Reserves room for the prev button (20 plus a 4 gap), the page text, an 8 gap and the
            // next button, and wraps to a new row if that will not fit.
            if (chipX + 24 + pw + 8 + 20 > right) { chipX = left; chipY += 16; }
            k.button("prev", chipX, chipY - 1, 20, 15, "◀", v.page() > 0 ? 0 : 3, false,
                    v.page() > 0 ? op("page", String.valueOf(v.page() - 1)) : null);
            k.text(chipX + 24, chipY + 3, pg, 0xFFA8957A, false);
            k.button("next", chipX + 28 + pw, chipY - 1, 20, 15, "▶", v.page() < v.pages() - 1 ? 0 : 3, false,
                    v.page() < v.pages() - 1 ? op("page", String.valueOf(v.page() + 1)) : null);
        }

        // The grid area starts below the last chip row, so wrapped chips push the tiles down.
        int areaY = chipY + 19, areaH = bot - areaY;
        visible = new ArrayList<>();
        for (int i = 0; i < v.tiles().size(); i++) if (matches(v.tiles().get(i))) visible.add(i);
        // If the picked tile is filtered out, selection falls back to the first visible tile, or
        // to -1 when nothing matches.
        if (picked >= 0 && !visible.contains(picked)) picked = -1;
        if (picked < 0 && !visible.isEmpty()) picked = visible.get(0);

        // Example with w = 300: cols = 304/54 = 5, tileW = (300-16)/5 = 56; 12 visible tiles give
        // rows = 3 and content = 3*50-4 = 146.
        cols = Math.max(1, (w + GAP) / (TILE_W + GAP));
        int tileW = (w - GAP * (cols - 1)) / cols;
        int rows = (visible.size() + cols - 1) / cols;
        int content = Math.max(0, rows * (TILE_H + GAP) - GAP);
        k.well(left - 3, areaY - 3, w + 6, areaH + 6, false);
        // pane returns the current scroll offset, which shifts each tile's y.
        int off = k.pane(GRID, left, areaY, w, areaH, content);
        for (int vi = 0; vi < visible.size(); vi++) {
            int cx2 = left + (vi % cols) * (tileW + GAP);
            int cy2 = areaY - off + (vi / cols) * (TILE_H + GAP);
            // Rows entirely outside the pane are skipped so that only the visible tiles are drawn.
            if (cy2 + TILE_H < areaY || cy2 > areaY + areaH) continue;
            tile(k, v.tiles().get(visible.get(vi)), visible.get(vi), cx2, cy2, tileW);
        }
        k.endPane();

        if (visible.isEmpty())
            k.empty(left + w / 2, areaY + areaH / 2, "Bu filtrede balık yok",
                    query().isEmpty() ? "Başka bir filtre seç" : "Aramayı değiştir ya da temizle");
    }

    private void tile(ParchKit k, AlmanacViewData.Tile t, int idx, int x, int y, int w) {
        boolean sel = idx == picked;
        boolean hov = k.in(x, y, w, TILE_H);
        float h = k.anim("tile:" + idx, hov ? 1 : 0, 14);
        int rc = ParchKit.argb(t.color());
        // Selection overrides everything; caught tiles tint toward their rarity colour and
        // brighten on hover, and uncaught tiles use a neutral brown.
        int base = sel ? 0xFFC9A04A
                : t.caught() ? ParchKit.mix(ParchKit.mix(0xFF3A2E24, rc, 0.55f), 0xFFF0D493, h * 0.4f)
                : ParchKit.mix(0xFF3A2E24, 0xFF8C6A2E, h);
        k.rect(x, y, w, TILE_H, base);
        int inner = t.caught() ? ParchKit.mix(0xFF17120E, rc, 0.07f + 0.05f * h)
                : ParchKit.mix(0xFF120E0B, 0xFF2A2018, h);
        k.gradient(x + 1, y + 1, w - 2, TILE_H - 2, ParchKit.mix(inner, 0xFFFFFFFF, 0.03f), inner);
        if (sel) k.rect(x + 1, y + 1, w - 2, TILE_H - 2, 0x22F0C766);
        if (t.caught()) k.rect(x + 1, y + TILE_H - 3, w - 2, 2, rc); // nadirlik izi
        int ix = x + (w - 16) / 2, iy = y + 7;
        if (t.caught()) {
            // özel ikon yoksa öğe ikonunu çiz
            if (!k.icon(ix, iy, t.icon(), false, 0xFFFFFFFF)) k.itemIcon(ix, iy, t.icon());
        } else if (!k.icon(ix, iy, t.icon(), false, SHADOW)) {
            k.center(x + w / 2, iy + 4, "?", 0xFF6E604C, true);
        }
        k.center(x + w / 2, y + 29, t.label(), t.caught() ? 0xFFEADBC0 : 0xFF6E604C, false);
        // Clicking only changes picked; the side card reads it on the next frame.
        k.area(x, y, w, TILE_H, () -> picked = idx, false);
        k.tooltip(x, y, w, TILE_H, t.tooltip());
    }

    // ---- sağ: seçili türün kartı + Otomatik Ayıklama ----

    private void side(ParchKit k, AlmanacViewData v, int x, int top, int right, int bot) {
        int w = right - x;
        // picked is range-checked against the current tile list before use.
        var t = picked >= 0 && picked < v.tiles().size() ? v.tiles().get(picked) : null;

        var desc = t != null && t.caught() && !safe(t.description()).isEmpty()
                ? k.wrap(t.description(), w - 16, false) : List.<String>of();
        var nameLines = t == null ? List.<String>of()
                : k.wrap(t.caught() ? safe(t.name()) : "Bilinmeyen balık", w - 16 - 44, true);
        var totals = k.wrap(v.totals(), w - 16, false);
        // Height must match what is drawn below. Example: a caught tile with one name line and no
        // description gives max(40, 31) + 6 + 24 + 6 = 76.
        int cardH = t == null ? 40
                : Math.max(40, 8 + nameLines.size() * 11 + 12) + 6
                + (t.caught() ? 24 + (desc.isEmpty() ? 0 : 4 + desc.size() * 10) : 24) + 6;
        var message = v.message() == null || v.message().isEmpty() ? List.<String>of()
                : k.wrap(v.message(), w - 16, false);
        int rows = v.grades() == null ? 0 : v.grades().size();
        // Sums the same pieces drawn below: the totals lines, the card plus its gap, the section
        // header, then grade rows at 18 each or the 34-unit button fallback, plus any message
        // lines.
        int content = totals.size() * 10 + 6 + cardH + 10
                + (14 + (rows > 0 ? rows * 18 : 34) + (message.isEmpty() ? 0 : 4 + message.size() * 10));

        k.well(x - 3, top - 3, w + 6, bot - top + 6, true);
        int off = k.pane(SIDE, x, top, w, bot - top, content + 8);
        // Drawing starts 4 below the top, which is why the pane was given content + 8.
        int y = top - off + 4;

        for (var line : totals) { k.text(x + 6, y, line, 0xFFA8957A, false); y += 10; }
        y += 6;
        k.card(x + 2, y, w - 4, cardH, t == null ? 0x6E5A40 : t.color(), 0f, false);
        if (t == null) {
            k.center(x + w / 2, y + 16, "Bir balık seç", 0xFFA8957A, false);
        } else {
            int ix = x + 9, iy = y + 6; // solda kendi yuvamız
            k.slot(ix, iy, 36, 0f);
            if (t.caught()) {
                // önce büyük, sonra küçük özel ikon; ikisi de yoksa öğe ikonu
                if (!k.icon(ix + 2, iy + 2, t.icon(), true, 0xFFFFFFFF))
                    if (!k.icon(ix + 10, iy + 10, t.icon(), false, 0xFFFFFFFF))
                        k.itemIcon(ix + 10, iy + 10, t.icon());
            } else if (!k.icon(ix + 2, iy + 2, t.icon(), true, SHADOW)) {
                k.center(ix + 18, iy + 14, "?", 0xFF6E604C, true);
            }
            int tx = ix + 44, ty = iy + 2;
            for (var line : nameLines) { k.text(tx, ty, line, t.caught() ? 0xFFF0D493 : 0xFFA8957A, true); ty += 11; }
            k.text(tx, ty + 1, safe(t.rarity()), ParchKit.argb(t.color()), false);
            // Recomputes the card header height from the cardH formula so the stats begin where
            // the height budget expects.
            int ry = y + Math.max(40, 8 + nameLines.size() * 11 + 12) + 6;
            if (t.caught()) {
                k.stat(x + 9, ry, w - 18, "Rekor", t.label(), 0xFFF0C766);
                k.text(x + 9, ry + 12, "Temel fiyat", 0xFFA8957A, false);
                k.moneyRight(x + w - 9, ry + 12, String.format(Locale.forLanguageTag("tr"), "%,d", t.price()), 0xFFF0C766, false);
                ry += 24;
                if (!desc.isEmpty()) {
                    ry += 4;
                    for (var line : desc) { k.text(x + 9, ry, line, 0xFF6E604C, false); ry += 10; }
                }
            } else {
                k.text(x + 9, ry, "Henüz yakalanmadı.", 0xFFA8957A, false);
                k.text(x + 9, ry + 11, "Rekorun burada görünür.", 0xFF6E604C, false);
            }
        }
        y += cardH + 10;

        k.section(x + 6, y, w - 12, "OTOMATİK AYIKLAMA");
        k.tooltip(x + 6, y - 2, w - 12, 12, v.filterTip());
        y += 14;
        if (rows > 0) {
            for (int g = 0; g < rows; g++) {
                var gr = v.grades().get(g);
                int steps = steps(v.grades(), g);
                // Only selectable grades that have a path get a click action; it sends one filter
                // action per step counted by steps.
                var jump = gr.state() != 1 || steps <= 0 ? null : (Runnable) () -> {
                    for (int i = 0; i < steps; i++) send("filter", "");
                };
                k.row("grade" + g, x + 4, y, w - 8, 16, gr.state() == 0, jump);
                int nameCol = gr.state() == 0 ? 0xFFF0D493 : gr.state() == 1 ? 0xFFEADBC0 : 0xFF6E604C;
                k.text(x + 10, y + 4, gr.name(), nameCol, gr.state() == 0);
                k.right(x + w - 10, y + 4,
                        gr.state() == 0 ? "seçili" : gr.state() == 1 ? "seç" : "Sv. " + gr.level(),
                        gr.state() == 0 ? 0xFFF0C766 : gr.state() == 1 ? 0xFFA8957A : 0xFF6E604C, false);
                k.tooltip(x + 4, y, w - 8, 16, gr.name() + "\n" + gr.description() + "\n"
                        + (gr.state() == 0 ? "Şu an seçili" : gr.state() == 1 ? "Tıkla: bu kademeye geç"
                        : "Balıkçılık Sv. " + gr.level() + " gerekir"));
                y += 18;
            }
        } else {
            k.text(x + 6, y, "Seçili: ", 0xFFA8957A, false);
            k.text(x + 6 + k.width("Seçili: ", false), y, v.filter(), 0xFFEADBC0, false);
            String label = "DEĞİŞTİR";
            int bw = k.width(label, false) + 20;
            k.button("change", x + 6, y + 13, bw, 16, label, v.canChange() ? 0 : 3, false,
                    v.canChange() ? op("filter", "") : null);
            k.tooltip(x + 6, y + 13, bw, 16, v.filterTip());
            y += 34;
        }
        if (!message.isEmpty()) {
            y += 4;
            for (var line : message) { k.text(x + 6, y, line, 0xFFF0C766, false); y += 10; }
        }
        k.endPane();
    }

    /** @return bu kademeyi seçmek için gereken Değiştir sayısı; mevcut kademeden döngüsel
     *          ilerler, kilitli kademeleri atlar. Yol yoksa 0. */
    static int steps(List<AlmanacViewData.Grade> grades, int g) {
        // cur becomes the last grade with state 0.
        int cur = -1;
        for (int i = 0; i < grades.size(); i++) if (grades.get(i).state() == 0) cur = i;
        // Returns 0 when no grade is current or the target is not in state 1.
        if (cur < 0 || grades.get(g).state() != 1) return 0;
        int n = 0;
        // Walks forward cyclically from cur, skipping locked grades. Example with states [0,2,1,1]
        // and g = 3: index 1 is skipped, index 2 counts 1, and index 3 counts 2, so the result is
        // 2.
        for (int i = 1; i <= grades.size(); i++) {
            int next = (cur + i) % grades.size();
            if (grades.get(next).state() == 2) continue; // kilitli kademe atlanır
            n++;
            if (next == g) return n;
        }
        return 0;
    }

    // ---- tuş + tık ----

    private void move(int delta) {
        if (visible.isEmpty()) return;
        // When picked is not in visible, indexOf returns -1 and the max call treats the move as
        // starting from the first tile.
        int i = Math.max(0, visible.indexOf(picked)) + delta;
        i = Math.max(0, Math.min(visible.size() - 1, i));
        picked = visible.get(i);
        // Uses the cached cols from the last draw to find the row and scroll it into view.
        int row = i / cols;
        kit.reveal(GRID, row * (TILE_H + GAP), row * (TILE_H + GAP) + TILE_H);
    }

    @Override protected boolean key(int key, int mods) {
        var v = view;
        // While the search box has focus it owns the keyboard, except for the three keys that drop
        // focus.
        if (search != null && search.isFocused()) {
            if (key == 257 || key == 335 || key == 258) { search.setFocused(false); setFocused(null); return true; }
            return false; // diğer tuşlar arama kutusuna gider
        }
        if (v == null) return false;
        if ((key == 70 && (mods & 2) != 0) || key == 47) { // Ctrl+F ya da '/'
            if (search != null && search.isVisible()) { setFocused(search); search.setFocused(true); }
            return true;
        }
        // The three consecutive key codes from 49 map to state 0, 1 and 2, matching the shortcuts
        // named in the tab tooltips.
        if (key >= 49 && key <= 51) { state = key - 49; kit.scrollBy(GRID, 0, true); clickSound(); return true; }
        if (key == 82) {
            // Cycles through -1 then the ascending ranks; the mods & 1 bit reverses direction.
            // Example with ranks {0,2,5}: from 5 forward (3+1) mod 4 = 0 gives -1, and from -1
            // backward floorMod(-1, 4) = 3 gives 5.
            var nr = new ArrayList<Integer>(rarities(v).keySet());
            nr.add(0, -1); // -1 = "Hepsi"
            int idx = Math.floorMod(nr.indexOf(rarity) + ((mods & 1) != 0 ? -1 : 1), nr.size());
            rarity = nr.get(idx);
            kit.scrollBy(GRID, 0, true);
            clickSound();
            return true;
        }
        switch (key) {
            // Horizontal moves step by one tile and vertical moves by one row of cols, clamped at
            // both ends of visible.
            case 262 -> { move(1); return true; }
            case 263 -> { move(-1); return true; }
            case 264 -> { move(cols); return true; }
            case 265 -> { move(-cols); return true; }
            // The same action as the change button, gated on canChange.
            case 257, 335 -> {
                if (v.canChange()) { clickSound(); send("filter", ""); }
                return true;
            }
            default -> { return false; }
        }
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // The hit test pads 4 units above and below the widget because the drawn field is taller
        // than the EditBox; any left click outside drops focus before normal click handling runs.
        if (search != null && search.isFocused() && e.button() == 0) {
            boolean inside = e.x() >= search.getX() && e.x() < search.getX() + search.getWidth()
                    && e.y() >= search.getY() - 4 && e.y() < search.getY() + search.getHeight() + 4;
            if (!inside) { search.setFocused(false); setFocused(null); }
        }
        return super.mouseClicked(e, dbl);
    }

}
