/*
 * Draws a client-side central market screen from the latest MarketViewData snapshot pushed into
 * the static `view`, and sends each user action back to the server as a JSON VIEW payload. Each
 * frame, draw() reads the snapshot once and calls accept() when a new snapshot arrives. It then
 * dispatches on the snapshot's view name to one layout method (browse, item, gear, listings, buy,
 * sell, status), which lays out ParchKit widgets, wires click handlers built by sop() and
 * positions the few EditBox fields over kit-drawn frames. Search filtering and column sorting are
 * done locally in filtered(), while paging, tier choice, quantities and orders go to the server.
 * Keyboard shortcuts in key() mirror the clickable actions.
 */
package net.telnolix.hud.market;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Merkez pazar arayüzü. */
@Environment(EnvType.CLIENT)
public class CentralMarketScreen extends ParchScreen {
    static final String TABLE = "mk_table", SIDE = "mk_side", BOOK = "mk_book", ROWS = "mk_rows";
    static final String LEVELS = "mk_levels", LORE = "mk_lore", BAG = "mk_bag";

    /**
     * Written by update(), which may run on a thread other than the render thread, and read by
     * draw(), key() and mainPane(); each of those copies it into a local once so one frame or key
     * press sees a single snapshot.
     */
    private static volatile MarketViewData view;

    /**
     * Only replaces the reference; the screen notices the new snapshot on its next draw, when `v
     * != seen` triggers accept().
     */
    public static void update(MarketViewData data) {
        view = data;
    }

    public CentralMarketScreen() {
        super("Merkez Pazar");
    }

    @Override protected int prefW() { return 640; }
    @Override protected int prefH() { return 360; }
    @Override protected int minW() { return 464; }
    @Override protected int minH() { return 254; }

    /**
     * Picks which named scroll pane counts as the main one for the current view; with no snapshot
     * yet it falls back to the table, and any unlisted view such as STATUS uses the row list.
     */
    @Override protected String mainPane() {
        MarketViewData v = view;
        if (v == null) return TABLE;
        return switch (v.view()) {
            case "BROWSE" -> TABLE;
            case "ITEM" -> BOOK;
            case "LISTINGS", "GEAR" -> ROWS;
            case "BUY" -> LORE;
            case "SELL" -> BAG;
            default -> ROWS;
        };
    }

    // --- alanlar (EditBox) ---
    private EditBox searchField, qtyField, buyQtyField, priceField, amountField;
    /**
     * Maps each EditBox to the op name sent with its text when Enter is pressed; rebuilt in init()
     * because the boxes are recreated there.
     */
    private final Map<EditBox, String> fieldOps = new HashMap<>();

    /**
     * Rows of the last BROWSE snapshot, kept so the compact catalog can still be drawn while a
     * detail view's own rows hold other data.
     */
    private List<MarketViewData.Row> catalog = List.of();
    /**
     * Last snapshot handed to accept(); compared by reference, so only a new object from update()
     * counts as a change.
     */
    private MarketViewData seen;
    /**
     * Trimmed query last sent to the server; the debounce in draw() compares the box text against
     * it so each query goes out once.
     */
    private String sentSearch = "";
    /**
     * Time in milliseconds of the last search edit, set by the search responder and used for the
     * 350 ms debounce.
     */
    private long searchChanged;
    /**
     * Index into COLS of the sorted column; sortAsc gives the direction and is ignored while this
     * is -1.
     */
    private int sortCol = -1; // -1: standart sıra
    private boolean sortAsc = true;
    /**
     * Key of the tier row last scrolled into view, so tierBook reveals a newly selected tier once
     * instead of pinning the scroll every frame.
     */
    private String revealedTier = "";
    /**
     * Set by the search shortcut; the box is focused on the next draw, after the key's character.
     */
    private boolean focusSearch;

    /**
     * init() can run again on the same screen instance (for example after a resize), so the
     * current search text is read before the boxes are rebuilt and written back afterwards.
     */
    @Override protected void init() {
        super.init();
        String query = searchField == null ? "" : searchField.getValue();
        // Clearing the map drops entries for boxes from an earlier init() that are no longer in
        // use.
        fieldOps.clear();
        searchField = box(32, "Eşya ara", "search", false);
        searchField.setValue(query);
        // Resetting the table scroll to the top on every edit keeps the filtered results in view;
        // the null check covers edits made before the kit exists.
        searchField.setResponder(t -> { searchChanged = System.currentTimeMillis();
            if (kit != null) kit.scrollBy(TABLE, 0, true); });
        qtyField = box(6, "1", "qty", true);
        buyQtyField = box(6, "1", "buyqty", true);
        priceField = box(20, "2.5m", "price", false);
        amountField = box(6, "1", "amount", true);
    }

    /**
     * Creates a hidden, borderless box registered as a widget and records its op; its real
     * position and size are set each frame by field().
     */
    private EditBox box(int max, String hint, String op, boolean digits) {
        EditBox b = addRenderableWidget(new EditBox(this.font, 0, 0, 10, 10, Component.literal(hint)));
        b.setMaxLength(max);
        b.setBordered(false);
        b.setHint(Component.literal(hint));
        b.setVisible(false);
        // Digit-only boxes strip anything else, e.g. typing "12a3" leaves "123"; the nested
        // setValue fires this responder again, but the text is then all digits, so it stops.
        if (digits) b.setResponder(t -> {
            String d = t.replaceAll("[^0-9]", "");
            if (!d.equals(t)) b.setValue(d);
        });
        fieldOps.put(b, op);
        return b;
    }

    /**
     * Fixed order of all five boxes; callers null-check entries because this may run before init()
     * has created them.
     */
    private List<EditBox> fields() {
        return List.of(searchField, qtyField, buyQtyField, priceField, amountField);
    }

    /**
     * Only a box that is both visible and focused counts, so a box left focused in a view not
     * drawn this frame does not take key input.
     */
    private EditBox focusedField() {
        for (EditBox b : fields()) if (b != null && b.isVisible() && b.isFocused()) return b;
        return null;
    }

    /** Sunucuya VIEW eylemi gönderir. */
    private void send(String op, String arg) {
        JsonObject o = new JsonObject();
        o.addProperty("action", "VIEW");
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new MarketActionPayload(o.toString()));
    }

    /**
     * Builds a click handler that drops text-box focus before sending, so a box being edited does
     * not keep focus after the action.
     */
    private Runnable op(String op, String arg) {
        return () -> { unfocus(); send(op, arg); };
    }

    /**
     * Same as op() but plays the click sound first; the draw methods pass these handlers to
     * buttons, rows and areas.
     */
    private Runnable sop(String op, String arg) {
        return () -> { clickSound(); unfocus(); send(op, arg); };
    }

    /**
     * Clears both each box's own focus flag and the screen's focused element; both have to be
     * cleared or the box keeps receiving keys.
     */
    private void unfocus() {
        for (EditBox b : fields()) if (b != null) b.setFocused(false);
        setFocused(null);
    }

    /**
     * Draws the field frame in kit coordinates, then moves the real EditBox inside it using the
     * kit's screen mapping and scale, with a floor of 10 px wide and 8 px high.
     */
    private void field(ParchKit kit, EditBox b, int x, int y, int w, int h, String value) {
        kit.field(x, y, w, h, b.isFocused());
        b.setX(kit.screenX(x + 4));
        b.setY(kit.screenY(y + (h - 8) / 2));
        b.setWidth(Math.max(10, Math.round((w - 8) * kit.scale())));
        b.setHeight(Math.max(8, Math.round(9 * kit.scale())));
        // Server values overwrite the box only while it is unfocused, so the user's typing is
        // never replaced mid-edit; a null value, as passed for search, leaves the text alone.
        if (!b.isFocused() && value != null && !b.getValue().equals(value)) {
            b.setValue(value);
            b.moveCursorToStart(false);
        }
        // Boxes are hidden at the start of each draw, so only boxes laid out in this frame become
        // visible and clickable.
        b.setVisible(true);
    }

    // =================== yardımcılar ===================

    static double money(String s) {
        if (s == null) return 0;
        s = s.trim().replace(" ", "");
        if (s.isEmpty()) return 0;
        double mul = 1;
        // The suffix check is case-insensitive; any other last character keeps a multiplier of 1
        // and stays in the string for the cleanup below.
        char last = Character.toUpperCase(s.charAt(s.length() - 1));
        switch (last) {
            case 'K' -> { mul = 1e3; s = s.substring(0, s.length() - 1); }
            case 'M' -> { mul = 1e6; s = s.substring(0, s.length() - 1); }
            case 'B' -> { mul = 1e9; s = s.substring(0, s.length() - 1); }
            case 'T' -> { mul = 1e12; s = s.substring(0, s.length() - 1); }
            default -> { }
        }
        // Keeps only digits, dots and minus signs; a bare suffix such as "k" leaves an empty
        // string, which parseDouble rejects, so the result is 0.
        s = s.replaceAll("[^0-9.\\-]", "");
        // Every unparseable input, such as "1.2.3", yields 0 rather than an exception.
        try { return Double.parseDouble(s) * mul; } catch (NumberFormatException e) { return 0; }
    }

    /**
     * Reads a count from any text by joining its digits, e.g. "1.234 adet" gives 1234; null, no
     * digits, or a value too large for a long all give 0.
     */
    static long count(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        try { return d.isEmpty() ? 0 : Long.parseLong(d); } catch (NumberFormatException e) { return 0; }
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.forLanguageTag("tr"));
    }

    static final int BUY_COLOR = -9517344;
    static final int SELL_COLOR = -6567061;
    /**
     * Column labels for the browse table; the index into this array is the sortCol value used by
     * sortBy, cycleSort and filtered.
     */
    static final String[] COLS = {"EŞYA", "TABAN FİYAT", "STOK", "İŞLEM"};

    // =================== çizim ===================

    @Override protected void draw(ParchKit kit) {
        // Snapshot read once so a concurrent update() cannot switch views partway through this
        // frame.
        MarketViewData v = view;
        // Focus requested by the Ctrl+F or slash shortcut is applied here, one frame later, so the
        // key's character event has already passed before the box takes input.
        if (focusSearch) {
            focusSearch = false;
            setFocused(searchField);
            searchField.setFocused(true);
        }
        for (EditBox b : fields()) b.setVisible(false);
        kit.close(this::onClose);
        if (v == null) {
            kit.header("MERKEZ PAZAR", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Pazar yükleniyor", null);
            return;
        }
        // Runs only once per new snapshot object.
        if (v != seen) accept(kit, v);

        // üst bar: başlık + alt sekmeler + bakiye
        kit.header(v.title(), null);
        // Tabs start 16 px after the title. The loop adds a tooltip per tab, each as wide as its
        // label plus 16, with shortcut numbers 1, 2, 3 that match the number keys in key().
        int tx = 16 + kit.width(v.title(), true) + 16;
        List<String> tabs = List.of(MarketViewData.TABS);
        int cx = tx;
        for (int i = 0; i < tabs.size(); i++) {
            int w = kit.width(tabs.get(i), true) + 16;
            kit.tooltip(cx, 7, w, 16, tabs.get(i) + " (kısayol: " + (i + 1) + ")");
            cx += w;
        }
        kit.tabs("mktabs", tx, 7, tabs, v.tab(), idx -> sop("tab", String.valueOf(idx)).run());
        balance(kit, v.balance());

        // Shared content box for every view: 14 px side margins, content from y 36 down to 14 px
        // above the bottom.
        int x = 14, rx = kit.w() - 14, by = 36, bb = kit.h() - 14;
        switch (v.view()) {
            case "ITEM", "GEAR", "LISTINGS", "BUY" -> {
                // geniş ekranda solda kompakt katalog
                int lx = x;
                // The compact catalog appears only if a browse catalog has been cached and the
                // screen is at least 540 wide; its width is a quarter of the content width clamped
                // to 140–170, and the detail view shifts right by that width plus 16.
                if (!catalog.isEmpty() && kit.w() >= 540) {
                    int sw = Math.min(170, Math.max(140, (rx - x) / 4));
                    compactList(kit, v, x, by, sw, bb);
                    lx = x + sw + 16;
                }
                switch (v.view()) {
                    case "ITEM" -> item(kit, v, lx, by, rx, bb);
                    case "GEAR" -> gear(kit, v, lx, by, rx, bb);
                    case "LISTINGS" -> listings(kit, v, lx, by, rx, bb);
                    default -> buy(kit, v, lx, by, rx, bb);
                }
            }
            case "SELL" -> sell(kit, v, x, by, rx, bb);
            case "STATUS" -> status(kit, v, x, by, rx, bb);
            default -> browse(kit, v, x, by, rx, bb);
        }

        // arama: yazı bittikten 350 ms sonra sunucuya dökümü iste
        if ("BROWSE".equals(v.view()) && !searchField.getValue().trim().equals(sentSearch)
                && System.currentTimeMillis() - searchChanged > 350) {
            sentSearch = searchField.getValue().trim();
            send("search", sentSearch);
        }
    }

    /**
     * Caches the catalog from BROWSE snapshots, and copies the server's search string into the box
     * only when entering BROWSE from another view or on the first snapshot, so later snapshots do
     * not overwrite what the user is typing.
     */
    private void accept(ParchKit kit, MarketViewData v) {
        if ("BROWSE".equals(v.view())) {
            catalog = v.rows();
            if (seen == null || !"BROWSE".equals(seen.view())) {
                sentSearch = v.search();
                // Skipped while the box has focus, so text typed before the reply arrives is kept;
                // sentSearch is still set, so the debounce does not send it twice.
                if (!searchField.isFocused()) searchField.setValue(v.search());
            }
        }
        // Changing view resets the row-list and lore panes to the top, since those panes are
        // reused across views.
        if (seen != null && !seen.view().equals(v.view())) {
            kit.scrollBy(ROWS, 0, true);
            kit.scrollBy(LORE, 0, true);
        }
        seen = v;
    }

    private void balance(ParchKit kit, String bal) {
        // Width is the label, the bold amount, and fixed padding of 5 + 2 + 9 + 6 px; the box is
        // right-aligned 38 px in from the screen edge.
        int w = 5 + kit.width("Bakiye ", false) + kit.width(bal, true) + 2 + 9 + 6;
        int x = kit.w() - 14 - 16 - 8 - w, y = 8;
        kit.rect(x, y, w, 13, ParchKit.mix(-12964316, -3563446, 0.45f));
        kit.rect(x + 1, y + 1, w - 2, 11, -15068146);
        kit.text(x + 5, y + 3, "Bakiye", -5728902, false);
        kit.money(x + 5 + kit.width("Bakiye ", false), y + 3, bal, -997530, true);
        kit.tooltip(x, y, w, 13, "Bakiyen: " + bal);
    }

    // ---------------- KATEGORİLER ----------------

    private void browse(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb) {
        // The category column is 112 wide on screens 560 or wider, otherwise 94.
        int sw = kit.w() >= 560 ? 112 : 94;
        kit.text(x + 2, by, "KATEGORİLER", -9543604, false);
        int y = by + 12;
        for (int i = 0; i < v.categories().size(); i++) {
            MarketViewData.Cat c = v.categories().get(i);
            // Each category card grows with its wrapped label, at 10 px a line with a minimum of
            // 18, e.g. two lines give 8 + 20 = 28.
            List<String> lines = kit.wrap(c.label(), sw - 14, c.on());
            int h = Math.max(18, 8 + lines.size() * 10);
            // The active category gets no hover animation and, below, no click area, so clicking
            // it sends nothing.
            boolean hover = !c.on() && kit.in(x, y, sw, h);
            float t = kit.anim("cat:" + c.key(), hover ? 1f : 0f, 14);
            kit.card(x, y, sw, h, c.on() ? 15779686 : 7232064, t, c.on());
            int ly = y + (h - lines.size() * 10) / 2 + 1;
            for (String ln : lines) {
                kit.text(x + 8, ly, ln, c.on() ? -994157 : ParchKit.mix(-1385536, -994157, t), c.on());
                ly += 10;
            }
            if (!c.on()) kit.area(x, y, sw, h, sop("cat", c.key()));
            kit.tooltip(x, y, sw, h, c.label() + "\nKısayol: Tab / Shift+Tab");
            y += h + 3;
        }
        // arama + sıralama
        int rightLeft = x + sw + 12;
        // The remaining width is split between the search frame and a sort button of at most 150
        // px or a third of the width; the EditBox is inset 12 px to leave room for the search
        // glyph, and the wider frame drawn after it covers that glyph too.
        int fw = (rx - rightLeft);
        int sortW = Math.min(150, fw / 3);
        field(kit, searchField, rightLeft + 12, by, fw - sortW - 8 - 12, 16, null);
        kit.field(rightLeft, by, fw - sortW - 8, 16, searchField.isFocused());
        kit.text(rightLeft + 4, by + 4, "⌕", searchField.isFocused() ? -997530 : -9543604, false);
        kit.tooltip(rightLeft, by, fw - sortW - 8, 16, "İsimle ara: yazarken süzülür (Ctrl+F)");
        // With a sort active, the button shows the column label in sentence case, e.g. "TABAN
        // FİYAT" becomes "Taban fiyat" plus an arrow for the direction.
        kit.button("mksort", rx - sortW, by, sortW, 16,
                sortCol < 0 ? "Sıra: Standart"
                        : COLS[sortCol].charAt(0) + COLS[sortCol].substring(1).toLowerCase(Locale.forLanguageTag("tr"))
                        + (sortAsc ? " ▲" : " ▼"), 0, false,
                this::cycleSort);
        kit.tooltip(rx - sortW, by, sortW, 16, "Sıralamayı değiştir (S)\nSütun başlığına tıklayarak da sıralanır");

        int headY = by + 22;
        int rowW = fw - 8;
        int rowRight = rightLeft + rowW - 6;
        // sütun başlıkları (tıklayınca sıralar)
        int col2Right = rowRight - 50, col1Right = col2Right - 46, nameX = rightLeft + 28;
        int[] xs = {nameX, col1Right - 80, col2Right - 40, rowRight - 44};
        int[] xe = {col1Right - 82, col1Right, col2Right, rowRight};
        for (int i = 0; i < 4; i++) {
            String label = COLS[i] + (sortCol == i ? (sortAsc ? " ▲" : " ▼") : "");
            boolean hov = kit.in(xs[i], headY - 2, xe[i] - xs[i], 12);
            int col = sortCol == i ? -997530 : (hov ? -1385536 : -9543604);
            if (i == 0) kit.text(xs[i], headY, label, col, false);
            else kit.right(xe[i], headY, label, col, false);
            final int idx = i;
            // Each header's whole span is a click area that sorts by that column through sortBy.
            kit.area(xs[i], headY - 2, xe[i] - xs[i], 12, () -> sortBy(idx));
            kit.tooltip(xs[i], headY - 2, xe[i] - xs[i], 12, COLS[i] + " sütununa göre sırala");
        }
        int py = headY + 12, panelH = bb - py - 14;
        List<MarketViewData.Row> rows = filtered(v.rows());
        // Name text is wrapped to end 6 px before the price column starts; the same width is used
        // for row heights and for drawing, so they agree.
        int nameW = col1Right - 80 - 6 - nameX;
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        // Heights are measured before drawing because the pane needs the total content height to
        // size its scrolling; each row is at least 22 px high with a 2 px gap.
        for (MarketViewData.Row r : rows) {
            int h = Math.max(22, kit.wrap(r.name(), nameW, false).size() * 10 + 6);
            heights.add(h);
            total += h + 2;
        }
        // Drops the trailing gap after the last row; clamped so an empty list gives 0.
        total = Math.max(0, total - 2);
        kit.well(rightLeft - 3, py - 3, fw + 6, panelH + 6, false);
        // pane() returns the current scroll offset, and rows are then placed relative to it.
        int offset = kit.pane(TABLE, rightLeft, py, rowW, panelH, total);
        int ry = py - offset;
        for (int i = 0; i < rows.size(); i++) {
            MarketViewData.Row r = rows.get(i);
            int h = heights.get(i);
            // Rows entirely outside the visible band are skipped but still advance ry, keeping
            // later rows in place.
            if (ry + h >= py && ry <= py + panelH) {
                kit.row("t:" + r.arg(), rightLeft, ry, rowW, h, false,
                        sop(r.action(), r.arg()));
                kit.slot(rightLeft + 4, ry + (h - 20) / 2, 20,
                        kit.in(rightLeft, ry, rowW, h) ? 1 : 0);
                kit.itemIcon(rightLeft + 6, ry + (h - 20) / 2 + 2, r.icon());
                int ty = ry + (h - kit.wrap(r.name(), nameW, false).size() * 10) / 2 + 1;
                for (String ln : kit.wrap(r.name(), nameW, false)) {
                    kit.text(nameX, ty, ln, ParchKit.argb(r.nameColor()), false);
                    ty += 10;
                }
                int ly = ry + (h - 8) / 2 + 1;
                kit.moneyRight(col1Right, ly, r.c1(), -997530, false);
                // Stock and the last column are dimmed when their text is exactly "0".
                kit.right(col2Right, ly, r.c2(), "0".equals(r.c2()) ? -9543604 : -1385536, false);
                kit.right(rowRight, ly, r.c3(), "0".equals(r.c3()) ? -9543604 : -5728902, false);
                kit.tooltip(rightLeft, ry, rowW, h, r.tooltip());
            }
            ry += h + 2;
        }
        kit.endPane();
        // The empty message depends on whether a search query caused the empty list.
        if (rows.isEmpty()) {
            String q = searchField.getValue().trim();
            kit.empty(rightLeft + fw / 2, py + panelH / 2,
                    q.isEmpty() ? "Bu kategoride ürün yok" : "\"" + q + "\" ile eşleşen ürün yok",
                    q.isEmpty() ? "Başka bir kategori seç" : "Aramayı değiştir ya da temizle");
        }
        kit.text(rightLeft, bb - 8, rows.size() + " ürün", -9543604, false);
        kit.right(rx, bb - 8, "Enter: ilk ürünü aç", -9543604, false);
    }

    /**
     * Header click cycle. A new column starts ascending for name and price and descending for the
     * other two. Clicking the active ascending column flips it to descending, and clicking the
     * active descending column clears the sort, so the last two columns go descending → standard.
     */
    private void sortBy(int col) {
        if (sortCol == col) {
            if (sortAsc) sortAsc = false;
            else sortCol = -1;
        } else {
            sortCol = col;
            sortAsc = (col == 0 || col == 1);
        }
        clickSound();
        // Sorting changes the row order, so the table scrolls back to the top.
        if (kit != null) kit.scrollBy(TABLE, 0, true);
    }

    /**
     * Keyboard or button cycle: standard → price ascending → price descending → last column
     * descending → name ascending → standard. Any other state, such as a stock sort from a header
     * click, returns to standard.
     */
    private void cycleSort() {
        if (sortCol < 0) { sortCol = 1; sortAsc = true; }
        else if (sortCol == 1 && sortAsc) sortAsc = false;
        else if (sortCol == 1) { sortCol = 3; sortAsc = false; }
        else if (sortCol == 3) { sortCol = 0; sortAsc = true; }
        else sortCol = -1;
        clickSound();
        if (kit != null) kit.scrollBy(TABLE, 0, true);
    }

    /** Arama filtresi + sütun sıralaması. */
    private List<MarketViewData.Row> filtered(List<MarketViewData.Row> rows) {
        String q = lower(searchField.getValue().trim());
        List<MarketViewData.Row> out = new ArrayList<>();
        for (MarketViewData.Row r : rows) {
            if (!q.isEmpty() && !lower(r.name()).contains(q)) continue;
            out.add(r);
        }
        Comparator<MarketViewData.Row> cmp = switch (sortCol) {
            case 0 -> Comparator.comparing(r -> lower(r.name()));
            case 1 -> Comparator.comparingDouble(r -> money(r.c1()));
            case 2 -> Comparator.comparingLong(r -> count(r.c2()));
            case 3 -> Comparator.comparingLong(r -> count(r.c3()));
            default -> null;
        };
        // List.sort is stable, so rows with equal keys keep the server's order; a descending sort
        // uses the reversed comparator rather than a second one.
        if (cmp != null) out.sort(sortAsc ? cmp : cmp.reversed());
        return out;
    }

    /** Detay ekranlarında solda kompakt katalog listesi. */
    private void compactList(ParchKit kit, MarketViewData v, int x, int by, int sw, int bb) {
        kit.text(x + 2, by, "KATALOG", -9543604, false);
        int py = by + 12, panelH = bb - py, tx = x + 4, rowW = sw - 8;
        List<MarketViewData.Row> rows = filtered(catalog);
        // The row for the item shown in the detail view is found by matching its name to the
        // header title; it is highlighted and has no click handler.
        String current = v.header() == null ? "" : v.header().title();
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (MarketViewData.Row r : rows) {
            int h = Math.max(20, kit.wrap(r.name(), rowW - 28, false).size() * 10 + 4);
            heights.add(h);
            total += h + 2;
        }
        kit.well(x - 3, py - 3, sw + 6, panelH + 6, false);
        int ry = py - kit.pane(SIDE, x, py, rowW, panelH, Math.max(0, total - 2));
        for (int i = 0; i < rows.size(); i++) {
            MarketViewData.Row r = rows.get(i);
            int h = heights.get(i);
            boolean selected = r.name().equals(current);
            if (ry + h >= py && ry <= py + panelH) {
                // Row ids are prefixed with "c:" so they do not collide with the browse table's
                // "t:" rows for the same arg.
                kit.row("c:" + r.arg(), x, ry, rowW, h, selected, selected ? null : sop(r.action(), r.arg()));
                kit.itemIcon(tx, ry + (h - 16) / 2, r.icon());
                int ty = ry + (h - kit.wrap(r.name(), rowW - 28, selected).size() * 10) / 2 + 1;
                for (String ln : kit.wrap(r.name(), rowW - 28, selected)) {
                    kit.text(tx + 20, ty, ln, selected ? -994157 : -1385536, selected);
                    ty += 10;
                }
                kit.tooltip(x, ry, rowW, h, r.tooltip());
            }
            ry += h + 2;
        }
        kit.endPane();
    }

    /** Detay ekranı başlığı: geri düğmesi + sembol + ad. Sağda ilanlar köprüsü. */
    private int head(ParchKit kit, MarketViewData v, int x, int by, int rx) {
        MarketViewData.Header h = v.header();
        String back = "◀ GERİ";
        int bw = kit.width(back, false) + 16;
        kit.button("mkback", x, by, bw, 18, back, 0, false, sop("back", ""));
        kit.tooltip(x, by, bw, 18, "Geri dön (Backspace)");
        int tx = bw + 8;
        if (h == null) return 24;
        int sw = 0;
        // The optional right-hand button takes its label and op from the header; its width is then
        // subtracted from the space for the title.
        if (h.side() != null) {
            sw = kit.width(h.side(), false) + 16;
            kit.button("mkside", rx - sw, by, sw, 18, h.side(), 0, false, sop(h.sideAction(), ""));
            kit.tooltip(rx - sw, by, sw, 18, "Bu eşyanın tekil ilanları");
        }
        kit.slot(x + tx, by - 1, 20, 1f);
        kit.itemIcon(x + tx + 2, by + 1, h.icon());
        int nameW = rx - (sw > 0 ? sw + 8 : 0) - (x + tx + 26);
        List<String> lines = kit.wrap(h.title(), nameW, true);
        // A single-line title is shifted down 5 px to center it on the 18 px buttons. The return
        // value grows with more lines, e.g. three lines end at ty = by + 30, giving 34.
        int ty = lines.size() == 1 ? by + 5 : by;
        for (String line : lines) {
            kit.shadowed(x + tx + 26, ty, line, -994157, true);
            ty += 10;
        }
        return Math.max(24, ty - by + 4);
    }

    // ---------------- EŞYA (ALIŞ/SATIŞ KADEME) ----------------

    private void item(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb) {
        by += head(kit, v, x, by, rx) + 2;
        int rw = rx - x;
        // The book takes half the width minus the gap, but never less than 170.
        int bookW = Math.max(170, (rw - 14) / 2);
        int rightX = x + bookW + 14, rightW = rx - rightX;
        tierBook(kit, v.tiers(), x, by, bookW, bb, "tier", "Bu fiyatı seç");

        // sağ: bilgiler + büyük grafik + sipariş paneli
        int y = by;
        for (String ln : v.info()) {
            // Each info line is "label|value", split at the first pipe only; a line with no pipe
            // gets an empty value, and labels starting with "Taban" get a distinct color.
            String[] kv = ln.split("\\|", 2);
            y = statLine(kit, rightX, y, rightW, kv[0], kv.length > 1 ? kv[1] : "",
                    kv[0].startsWith("Taban") ? -997530 : -1385536);
        }
        MarketViewData.Panel panel = v.panel();
        // The order panel's height has to be known before the graph is drawn: 58 px, plus 10 px
        // per wrapped note line when the note cannot sit beside the stepper, plus the wrapped
        // tooltip lines.
        int orderH = 58;
        if (panel != null) {
            String right = panel.note();
            int qtyW = 85 + kit.width("MAKS", false) + 14;
            // 85 px is the stepper's buttons and field plus the MAKS button width; the note goes
            // inline only if it fits after that with 6 px spacing. The same test is repeated at
            // drawing time and both must stay the same.
            boolean noteInline = qtyW + 6 + kit.width(right, false) <= rightW;
            orderH += (noteInline ? 0 : kit.wrap(right, rightW, false).size()) * 10;
            orderH += kit.wrap(panel.tooltip(), rightW, false).size() * 10;
        }
        // The graph is drawn only if at least 24 px remain between the info lines and the order
        // panel.
        int gy = y + 6, gh = bb - orderH - 6 - gy - 12;
        if (gh >= 24) graph(kit, v.graph(), rightX, gy, rightW, gh);
        if (panel != null) {
            int oy = bb - orderH;
            kit.rule(rightX, rx, oy - 3);
            int yy = oy + 2;
            int ex = yy;
            // The quantity stepper sends "qty+" with ±1, and its MAKS button sends "qty" with
            // "1000".
            ex = stepper(kit, "q", rightX, ex + 0, qtyField, panel.qty(), "qty+", "1000", "qty");
            String right = panel.note();
            boolean noteInline = 85 + kit.width("MAKS", false) + 14 + 6 + kit.width(right, false) <= rightW;
            if (noteInline) kit.text(ex + 6, yy + 4, right, panel.enabled() ? -9543604 : -2068134, false);
            int ty = yy + 22;
            kit.text(rightX, ty, "Toplam", -5728902, false);
            kit.money(rightX + kit.width("Toplam", false) + 6, ty, panel.total(), panel.enabled() ? -997530 : -2068134, true);
            int ny = ty + 12;
            if (!noteInline) for (String line : kit.wrap(right, rightW, false)) {
                kit.text(rightX, ny, line, -9543604, false);
                ny += 10;
            }
            for (String line : kit.wrap(panel.tooltip(), rightW, false)) {
                kit.text(rightX, ny, line, -9543604, false);
                ny += 10;
            }
            int btnW = Math.max(100, kit.width(panel.button(), true) + 24);
            // A disabled panel draws the button in kind 3 with no handler, so a click does
            // nothing.
            kit.button("mkorder", rx - btnW, bb - 20, btnW, 20, panel.button(),
                    panel.enabled() ? 1 : 3, panel.enabled(), panel.enabled() ? sop("ORDER_BUY", "") : null);
            kit.tooltip(rx - btnW, bb - 20, btnW, 20,
                    panel.tooltip() + "\n" + panel.note() + (panel.enabled() ? "\nKısayol: Enter" : ""));
        }
    }

    /** Etiket ve değeri tek satıra yazar; sığmazsa iki satıra böler. */
    private int statLine(ParchKit kit, int x, int y, int w, String label, String value, int color) {
        if (kit.width(label, false) + kit.width(value, false) + 12 <= w) {
            kit.stat(x, y, w, label, value, color);
            return y + 11;
        }
        kit.text(x, y, label, -5728902, false);
        kit.right(x + w, y + 10, value, color, false);
        return y + 21;
    }

    /** Kademe kitabı: satıştaki adet | fiyat | ön sipariş adedi — çubuklarla. */
    private void tierBook(ParchKit kit, List<MarketViewData.Tier> tiers, int x, int by, int w, int bb, String op, String tip) {
        int margin = 4, tx = x + margin;
        int top = by;
        kit.text(tx, top, "SATIŞTA", SELL_COLOR, false);
        kit.center(x + w / 2, top, "FİYAT", -9543604, false);
        kit.right(x + w - 12, top, "ÖN SİPARİŞ", BUY_COLOR, false);
        int py = top + 12, panelH = bb - py, rowH = 16, rowW = w - margin * 2;
        // Maxima start at 1 so the bar fractions never divide by zero when all counts are zero.
        int maxSell = 1, maxBuy = 1;
        for (MarketViewData.Tier g : tiers) {
            maxSell = Math.max(maxSell, g.sell());
            maxBuy = Math.max(maxBuy, g.buy());
        }
        // Rows are 16 px with a 1 px gap; an empty list gives -1, which is clamped to 0 for the
        // pane.
        int total = tiers.size() * (rowH + 1) - 1;
        kit.well(x - 3, py - 3, w + 6, panelH + 6, false);
        int offset = kit.pane(BOOK, x, py, rowW, panelH, Math.max(0, total));
        int ry = py - offset;
        for (int i = 0; i < tiers.size(); i++) {
            MarketViewData.Tier g = tiers.get(i);
            if (ry + rowH >= py && ry <= py + panelH) {
                kit.row("tier:" + op + i, x, ry, rowW, rowH, g.selected(),
                        g.selected() ? null : sop(op, String.valueOf(i)));
                int mid = rowW / 2, barMax = mid - 30;
                // Animation keys include op and index so the buy book and the sell book keep
                // separate bar states.
                float ts = kit.anim("ds:" + op + i, (float) g.sell() / maxSell, 8);
                float tb = kit.anim("db:" + op + i, (float) g.buy() / maxBuy, 8);
                // Non-zero counts always get at least a 2 px bar, so a small count stays visible
                // next to a large maximum.
                if (g.sell() > 0)
                    kit.rect(x + 1, ry + 1, Math.max(2, Math.round(barMax * ts)), rowH - 2, 0x3A9BCB6B);
                if (g.buy() > 0) {
                    int bw = Math.max(2, Math.round(barMax * tb));
                    kit.rect(x + rowW - 1 - bw, ry + 1, bw, rowH - 2, 0x3A6EC6E0);
                }
                kit.text(x + 6, ry + 4, String.valueOf(g.sell()), g.sell() > 0 ? SELL_COLOR : -9543604, false);
                kit.center(x + rowW / 2, ry + 4, g.price(),
                        g.selected() ? -994157 : (g.base() ? -1385536 : -5728902),
                        g.base() || g.selected());
                // The base-price tier, when not selected, gets a small marker just left of its
                // price text.
                if (g.base() && !g.selected())
                    kit.rect(x + rowW / 2 - kit.width(g.price(), true) / 2 - 7, ry + 7, 3, 3, -997530);
                kit.right(x + rowW - 6, ry + 4, String.valueOf(g.buy()), g.buy() > 0 ? BUY_COLOR : -9543604, false);
                kit.tooltip(x, ry, rowW, rowH, g.tooltip() + "\nYukarı / Aşağı ok: kademe değiştir");
            }
            // Scrolls the selected tier into view once per new selection, even if it is
            // off-screen. For example, tier 3 reveals the range 51–67. Recording the key stops the
            // pane from snapping back each frame after the user scrolls.
            if (g.selected() && !("rev:" + op + i).equals(revealedTier)) {
                revealedTier = "rev:" + op + i;
                kit.reveal(BOOK, i * (rowH + 1), i * (rowH + 1) + rowH);
            }
            ry += rowH + 1;
        }
        kit.endPane();
        if (tiers.isEmpty()) kit.empty(x + w / 2, py + panelH / 2, "Fiyat kademesi yok", null);
    }

    /** Fiyat grafiği: dolgu, çizgi ve son-nokta nabzı. */
    private void graph(ParchKit kit, MarketViewData.Graph g, int x, int by, int w, int h) {
        if (g == null) return;
        kit.text(x, by, g.caption(), -9543604, false);
        if (!g.ys().isEmpty()) {
            String range = g.low() + " ~ " + g.high();
            // The low–high range is shown only if it fits beside the caption with 8 px to spare.
            if (kit.width(g.caption(), false) + 8 + kit.width(range, false) <= w)
                kit.right(x + w, by, range, -9543604, false);
        }
        int gy = by + 11, dh = h;
        kit.well(x, gy, w, dh, false);
        List<Integer> ys = g.ys();
        if (ys.isEmpty()) {
            kit.center(x + w / 2, gy + dh / 2 - 4, "Veri toplanıyor", -9543604, false);
            return;
        }
        int n = ys.size();
        // Each sample gets (w - 4) / n px horizontally, and a value v maps to gy + 2 + v × (dh -
        // 4) / 46, so larger values sit lower. For example, w = 104 with n = 50 gives sx = 2.0.
        double sx = (w - 4) / (double) n, sy = (dh - 4) / 46.0;
        int px = -1, py = -1;
        for (int i = 0; i < n; i++) {
            int v = ys.get(i);
            // A negative value is a gap: it draws nothing and resets px, so no vertical join links
            // the points on either side.
            if (v < 0) { px = -1; continue; }
            int cx = x + 2 + (int) Math.round(i * sx);
            int cy = gy + 2 + (int) Math.round(v * sy);
            // Width comes from the difference of rounded edges, so neighboring columns tile
            // exactly, each at least 1 px.
            int colw = Math.max(1, (int) Math.round((i + 1) * sx) - (int) Math.round(i * sx));
            // dolgu: çizgiden aşağıya doğru gövde
            kit.rect(cx, cy + 1, colw, gy + dh - 2 - cy - 1, 0x22C9A04A);
            if (px >= 0) {
                // The vertical join runs from the previous top to this one only when the heights
                // differ.
                if (py != cy) kit.rect(cx, Math.min(py, cy), 1, Math.abs(py - cy) + 1, -997530);
            }
            kit.rect(cx, cy, colw, 1, -997530);
            px = cx;
            py = cy;
        }
        // Scans backwards for the last non-negative value, so the marker skips trailing gaps.
        for (int i = n - 1; i >= 0; i--)
            if (ys.get(i) >= 0) {
                kit.rect(x + 2 + (int) Math.round(i * sx) - 1,
                        gy + 2 + (int) Math.round(ys.get(i) * sy) - 1, 3, 3,
                        ParchKit.mix(-997530, -3640, kit.pulse(1.4f)));
                break;
            }
        kit.tooltip(x, gy, w, dh, g.caption() + "\nEn yüksek: " + g.high() + "\nEn düşük: " + g.low());
    }

    /** - [alan] + ve isteğe bağlı MAKS düğmesi; sağ kenarın x'ini döner. */
    private int stepper(ParchKit kit, String pfx, int x, int y, EditBox box, String qty, String incOp,
                        String maxArg, String maxOp) {
        kit.button(pfx + "-", x, y, 16, 16, "-", 0, false, sop(incOp, "-1"));
        kit.tooltip(x, y, 16, 16, "Bir azalt (-)");
        field(kit, box, x + 19, y, 44, 16, qty);
        kit.tooltip(x + 19, y, 44, 16, "Adedi yaz ve Enter");
        kit.button(pfx + "+", x + 66, y, 16, 16, "+", 0, false, sop(incOp, "1"));
        kit.tooltip(x + 66, y, 16, 16, "Bir artır (+)");
        if (maxArg == null) return x + 82;
        int bs = kit.width("MAKS", false) + 14;
        kit.button(pfx + "m", x + 85, y, bs, 16, "MAKS", 0, false, sop(maxOp, maxArg));
        kit.tooltip(x + 85, y, bs, 16, "En fazla");
        return x + 85 + bs;
    }

    // ---------------- GÜÇLENDİRME ----------------

    private void gear(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb) {
        by += head(kit, v, x, by, rx) + 2;
        int rw = rx - x;
        int lw = Math.max(140, Math.min(190, rw * 36 / 100));
        kit.text(x + 2, by, "GÜÇLENDİRME", -9543604, false);
        kit.right(x + lw - 10, by, "EN DÜŞÜK", -9543604, false);
        int py = by + 12, panelH = bb - py - (v.levelPages() > 1 ? 20 : 0), tx = x + 4, rowW = lw - 8;
        kit.well(x - 3, py - 3, lw + 6, panelH + 6, false);
        // Level rows are 24 px with a 1 px gap, so 25 px each; the trailing gap is dropped and the
        // result is clamped at 0.
        int offset = kit.pane(LEVELS, x, py, rowW, panelH, Math.max(0, v.levels().size() * 25 - 1));
        int ly = py - offset;
        for (MarketViewData.Row r : v.levels()) {
            if (ly + 24 >= py && ly <= py + panelH) {
                kit.row("lv:" + r.arg(), x, ly, rowW, 24, r.selected(), r.selected() ? null : sop(r.action(), r.arg()));
                // Only the text before the first space of a level name is shown in bold; the full
                // row text is left to the tooltip.
                kit.text(tx + 4, ly + 4, r.name().contains(" ") ? r.name().substring(0, r.name().indexOf(' ')) : r.name(),
                        r.selected() ? -994157 : -1385536, true);
                kit.text(tx + 4, ly + 14, r.c1(), -5728902, false);
                kit.moneyRight(x + rowW - 6, ly + 9, r.c2(), -997530, false);
                kit.tooltip(x, ly, rowW, 24, r.tooltip());
            }
            ly += 25;
        }
        kit.endPane();
        if (v.levelPages() > 1) pager(kit, "lp", x, bb - 16, lw, v.levelPage(), v.levelPages(), "lpage");

        // sağ: ilanlar
        int rx2 = x + lw + 14;
        // The first info line, if any, is shown right-aligned above the listings.
        String adet = v.info().isEmpty() ? "" : v.info().get(0);
        kit.text(rx2, by, "İLANLAR", -9543604, false);
        if (!adet.isEmpty()) kit.right(rx, by, adet, -5728902, false);
        rowList(kit, v, rx2, by + 12, rx, bb, false, "Bu seviyede ilan yok");
    }

    // ---------------- SATIŞTAKİLER ----------------

    private void listings(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb) {
        by += head(kit, v, x, by, rx) + 2;
        rowList(kit, v, x, by, rx, bb, true, "Şu an satışta ilan yok");
    }

    /**
     * Shared variable-height row list for the gear, listings and status views, scrolled in the
     * ROWS pane, with an optional pager below. `icon` allows an item icon per row when the row has
     * one.
     */
    private void rowList(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb,
                         boolean icon, String emptyMsg) {
        int rw = rx - x;
        int panelH = bb - by - (v.pages() > 1 ? 20 : 0), rowW = rw - 8;
        List<MarketViewData.Row> rows = v.rows();
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (MarketViewData.Row r : rows) {
            // Height uses the same text width as drawing, rowW minus the 28 or 8 px indent, the
            // button width and 12 px, so measured and drawn line counts match.
            int bx = r.button() == null ? 0 : kit.width(r.button(), r.buttonKind() == 1) + 20;
            int h = Math.max(24, rowText(kit, r, rowW - (icon && !r.icon().isEmpty() ? 28 : 8) - bx - 12).size() * 10 + 6);
            heights.add(h);
            total += h + 2;
        }
        total = Math.max(0, total - 2);
        kit.well(x - 3, by - 3, rw + 6, panelH + 6, false);
        int offset = kit.pane(ROWS, x, by, rowW, panelH, total);
        int ry = by - offset;
        for (int i = 0; i < rows.size(); i++) {
            MarketViewData.Row r = rows.get(i);
            int h = heights.get(i);
            if (ry + h >= by && ry <= by + panelH) {
                boolean hover = kit.in(x, ry, rowW, h);
                // The index is part of the key so rows sharing an arg keep separate hover
                // animations.
                float t = kit.anim("r:" + r.arg() + i, hover ? 1f : 0f, 14);
                // Only the low 24 bits of the row's name color are passed as the card tint.
                kit.card(x, ry, rowW, h, r.nameColor() & 0xFFFFFF, t, false);
                int tx = x + 8;
                if (icon && !r.icon().isEmpty()) {
                    kit.itemIcon(x + 7, ry + (h - 16) / 2, r.icon());
                    tx = x + 28;
                }
                int btnW = r.button() == null ? 0 : kit.width(r.button(), r.buttonKind() == 1) + 20;
                int textW = rowW - (tx - x) - btnW - 12;
                List<String> lines = rowText(kit, r, textW);
                int ty0 = ry + (h - lines.size() * 10) / 2 + 1;
                for (int j = 0; j < lines.size(); j++) {
                    // Lines within the wrapped name get the name color. After the name, the last
                    // line gets one color when c2 is non-empty, and other meta lines another.
                    int col = j < kit.wrap(r.name(), textW, false).size() && !r.name().isEmpty()
                            ? ParchKit.argb(r.nameColor()) : (j == lines.size() - 1 && !r.c2().isEmpty() ? -5728902 : -997530);
                    kit.text(tx, ty0, lines.get(j), col, false);
                    ty0 += 10;
                }
                // The row tooltip stops short of the button, which has its own tooltip.
                kit.tooltip(x, ry, rowW - btnW - 8, h, r.tooltip());
                if (r.button() != null) {
                    int bxX = x + rowW - 6 - btnW;
                    // A row button with no action, or of kind 3, is drawn without a handler.
                    kit.button("rb:" + r.arg(), bxX, ry + (h - 16) / 2, btnW, 16, r.button(),
                            r.buttonKind(), false,
                            r.action() == null || r.buttonKind() == 3 ? null : sop(r.action(), r.arg()));
                    kit.tooltip(bxX, ry + (h - 16) / 2, btnW, 16, r.tooltip());
                }
            }
            ry += h + 2;
        }
        kit.endPane();
        if (rows.isEmpty()) kit.empty(x + rw / 2, by + panelH / 2, emptyMsg, null);
        if (v.pages() > 1) pager(kit, "pg", x, bb - 16, rw, v.page(), v.pages(), "page");
    }

    /**
     * Returns the wrapped name lines followed by the wrapped meta line "c1   c2"; either part is
     * omitted when empty or blank.
     */
    private List<String> rowText(ParchKit kit, MarketViewData.Row r, int w) {
        List<String> out = new ArrayList<>();
        if (!r.name().isEmpty()) out.addAll(kit.wrap(r.name(), w, false));
        String meta = r.c1() + (r.c2().isEmpty() ? "" : "   " + r.c2());
        if (!meta.isBlank()) out.addAll(kit.wrap(meta, w, false));
        return out;
    }

    /**
     * `page` is zero-based while the label is one-based, e.g. page 0 of 3 shows "1 / 3". At either
     * end the arrow is drawn in kind 3 with no handler.
     */
    private void pager(ParchKit kit, String pfx, int x, int y, int w, int page, int pages, String op) {
        int cx = x + w / 2;
        kit.button(pfx + "<", cx - 46, y, 18, 16, "◀", page > 0 ? 0 : 3, false,
                page > 0 ? sop(op, String.valueOf(page - 1)) : null);
        kit.center(cx, y + 4, (page + 1) + " / " + pages, -5728902, false);
        kit.button(pfx + ">", cx + 28, y, 18, 16, "▶", page < pages - 1 ? 0 : 3, false,
                page < pages - 1 ? sop(op, String.valueOf(page + 1)) : null);
        kit.tooltip(cx - 46, y, 92, 16, "Sayfa " + (page + 1) + " / " + pages + " (Page Up / Page Down)");
    }

    // ---------------- SATIN AL ----------------

    private void buy(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb) {
        // The header is drawn before the null checks so the back button still works when the card
        // or panel has not arrived.
        int head = head(kit, v, x, by, rx);
        MarketViewData.Card c = v.card();
        MarketViewData.Panel panel = v.panel();
        if (c == null || panel == null) return;
        by += head + 2;
        int rw = rx - x;
        // The left card takes 52 % of the width minus the gap, but at least 180.
        int leftW = Math.max(180, (rw - 14) * 52 / 100);
        int rx2 = x + leftW + 14, rightW = rx - rx2;

        // sol: kartvizit (hero) + özellikler
        kit.well(x - 3, by - 3, leftW + 6, bb - by + 6, true);
        kit.slot(x + 4, by + 4, 38, 1f);
        String heroIcon = v.header() == null ? null : v.header().icon();
        // Falls back to an item icon when kit.icon() returns false for this icon string.
        if (!kit.icon(x + 7, by + 7, heroIcon, true, 0xFFFFFFFF))
            kit.itemIcon(x + 15, by + 15, heroIcon);
        int textW = leftW - 54;
        List<String> nameLines = kit.wrap(c.name(), textW, true);
        List<String> subLines = kit.wrap(c.sub(), textW, false);
        int y = by + 6;
        for (String line : nameLines) {
            kit.shadowed(x + 50, y, line, ParchKit.argb(c.nameColor()), true);
            y += 11;
        }
        for (String line : subLines) {
            kit.text(x + 50, y, line, -5728902, false);
            y += 10;
        }
        // The lore section starts at least 48 px below the top, to clear the 38 px hero slot, or 6
        // px below the name and subtitle lines if those run longer.
        int lx = x + 4, lw = leftW - 14, ly = Math.max(by + 48, y + 6), lh = bb - ly - 4;
        List<String> lore = new ArrayList<>();
        for (String r : c.lore()) lore.addAll(kit.wrap(r, lw - 4, false));
        kit.section(lx, ly, lw, "ÖZELLİKLER");
        ly += 13;
        int offset = kit.pane(LORE, lx, ly, lw, lh - 13, lore.size() * 10);
        int yy = ly - offset;
        for (String line : lore) {
            kit.text(lx, yy, line, -1385536, false);
            yy += 10;
        }
        kit.endPane();
        if (lore.isEmpty()) kit.text(lx, ly + 1, "Ek özellik yok", -9543604, false);

        // sağ: satın alma özeti
        kit.section(rx2, by, rightW, "SATIN ALMA ÖZETİ");
        y = by + 14;
        for (int i = 0; i < c.summary().size(); i++) {
            String[] kv = c.summary().get(i);
            // A separator line is drawn before the fourth summary entry.
            if (i == 3) {
                kit.rect(rx2, y + 1, rightW, 1, -12964316);
                y += 5;
            }
            // For stackable items the "Adet" entry becomes a stepper without MAKS, right-aligned
            // 82 px from the edge, and the entry's value becomes its tooltip.
            if ("Adet".equals(kv[0]) && c.stackable()) {
                kit.text(rx2, y + 4, "Adet", -5728902, false);
                stepper(kit, "bq", rx - 82, y, buyQtyField, panel.qty(), "buyqty+", null, null);
                kit.tooltip(rx2, y, rightW - 86, 16, kv[1]);
                y += 19;
            } else {
                // The third entry is highlighted, and the fifth is colored by afterOk.
                int col = i == 2 ? -997530 : (i == 4 ? (c.afterOk() ? SELL_COLOR : -2068134) : -1385536);
                y = statLine(kit, rx2, y, rightW, kv[0], kv[1], col) + 2;
            }
        }
        if (!panel.note().isEmpty())
            for (String line : kit.wrap(panel.note(), rightW, false)) {
                kit.text(rx2, y + 2, line, -2068134, false);
                y += 10;
            }
        // vazgeç + satın al
        String back = "VAZGEÇ";
        int backW = kit.width(back, false) + 20;
        int buyW = Math.max(90, kit.width(panel.button(), true) + 24);
        // If both buttons do not fit, the buy button shrinks to the space left after the cancel
        // button and a 6 px gap.
        if (backW + buyW + 6 > rightW) buyW = rightW - backW - 6;
        kit.button("mkcancel", rx2, bb - 20, backW, 20, back, 0, false, sop("back", ""));
        kit.tooltip(rx2, bb - 20, backW, 20, "Vazgeç ve ilanlara dön (Backspace)");
        kit.button("mkbuy", rx - buyW, bb - 20, buyW, 20, panel.button(),
                panel.enabled() ? 1 : 3, panel.enabled(), panel.enabled() ? sop("BUY_LISTING", "") : null);
        kit.tooltip(rx - buyW, bb - 20, buyW, 20, panel.tooltip() + (panel.enabled() ? "\nKısayol: Enter" : ""));
    }

    // ---------------- SAT ----------------

    private void sell(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb) {
        // The bag list takes 40 % of the width clamped to 170–230; the right side shows either a
        // tier book (commodity) or a price field, plus amount and total.
        int rw = rx - x;
        int lw = Math.max(170, Math.min(230, rw * 40 / 100));
        kit.text(x + 2, by, "ÇANTANDAKİ EŞYALAR", -9543604, false);
        int py = by + 12, panelH = bb - py, rowW = lw - 8;
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (MarketViewData.Row r : v.rows()) {
            // Name wrap width leaves 30 px for the icon slot and room for the right-aligned c1
            // plus 10 px, so long counts squeeze the name instead of overlapping it.
            int h = Math.max(22, kit.wrap(r.name(), rowW - 30 - kit.width(r.c1(), false) - 10, r.selected()).size() * 10 + 6);
            heights.add(h);
            total += h + 2;
        }
        kit.well(x - 3, py - 3, lw + 6, panelH + 6, false);
        int offset = kit.pane(BAG, x, py, rowW, panelH, Math.max(0, total - 2));
        int ry = py - offset;
        for (int i = 0; i < v.rows().size(); i++) {
            MarketViewData.Row r = v.rows().get(i);
            int h = heights.get(i);
            if (ry + h >= py && ry <= py + panelH) {
                kit.row("s:" + r.arg(), x, ry, rowW, h, r.selected(), r.selected() ? null : sop(r.action(), r.arg()));
                kit.slot(x + 4, ry + (h - 20) / 2, 20, r.selected() ? 1f : 0f);
                kit.itemIcon(x + 6, ry + (h - 20) / 2 + 2, r.icon());
                List<String> lines = kit.wrap(r.name(), rowW - 30 - kit.width(r.c1(), false) - 10, r.selected());
                int yy = ry + (h - lines.size() * 10) / 2 + 1;
                for (String ln : lines) {
                    kit.text(x + 30, yy, ln, r.selected() ? -994157 : -1385536, r.selected());
                    yy += 10;
                }
                kit.right(x + rowW - 6, ry + (h - 8) / 2 + 1, r.c1(), -5728902, false);
                kit.tooltip(x, ry, rowW, h, r.tooltip());
            }
            ry += h + 2;
        }
        kit.endPane();
        if (v.rows().isEmpty()) kit.empty(x + lw / 2, py + panelH / 2, "Satılabilir eşya yok", "Pazarda satılan eşyalar burada görünür");

        // sağ: seçili eşya paneli
        int rx2 = x + lw + 14, rwRight = rx - rx2;
        MarketViewData.Sell s = v.sell();
        if (s == null) return;
        kit.well(rx2 - 4, by - 2, rwRight + 8, bb - by + 4, true);
        // With no item selected, the right panel shows only the empty message made from note and
        // slots.
        if (s.name() == null) {
            kit.empty(rx2 + rwRight / 2, (by + bb) / 2, s.note(), s.slots());
            return;
        }
        MarketViewData.Panel panel = v.panel();
        int y = by + 2;
        for (String line : kit.wrap(s.name(), rwRight, true)) {
            kit.shadowed(rx2, y, line, -994157, true);
            y += 11;
        }
        if (panel == null) return;
        int btnW = Math.max(100, kit.width(panel.button(), true) + 24);
        String note = panel.note();
        if (s.commodity()) {
            // emtia: fiyat kademesi seçilerek satılır
            int book = 58;
            tierBook(kit, v.tiers(), rx2, y + 2, rwRight, bb - book - 4, "stier", "Bu fiyattan sat");
            int ay = bb - book;
            kit.text(rx2, ay + 4, "Adet", -5728902, false);
            stepper(kit, "sa", rx2 + kit.width("Adet", false) + 8, ay, amountField, panel.qty(),
                    "amount+", "99999", "amount");
            kit.text(rx2, ay + 22, note + ": ", -5728902, false);
            kit.money(rx2 + kit.width(note + ": ", false), ay + 22, panel.total(), SELL_COLOR, true);
            kit.right(rx2 + rwRight, ay + 22, s.slots(), -9543604, false);
        } else {
            y += 4;
            for (String line : kit.wrap(s.range(), rwRight, false)) {
                kit.text(rx2, y, line, -5728902, false);
                y += 10;
            }
            y += 4;
            kit.text(rx2, y, "Birim fiyat", -9543604, false);
            y += 11;
            // The price box shows the server's price whenever it is unfocused; on Enter, key()
            // sends its text with the "price" op.
            field(kit, priceField, rx2, y, rwRight, 16, s.price());
            kit.tooltip(rx2, y, rwRight, 16, "Fiyatı yaz ve Enter (2.5m, 750k gibi yazılabilir)");
            y += 22;
            kit.text(rx2, y + 4, "Adet", -5728902, false);
            stepper(kit, "sa", rx2 + kit.width("Adet", false) + 8, y, amountField, panel.qty(),
                    "amount+", "99999", "amount");
            y += 22;
            kit.text(rx2, y, note + ": ", -5728902, false);
            kit.money(rx2 + kit.width(note + ": ", false), y, panel.total(), SELL_COLOR, true);
            y += 12;
            for (String line : kit.wrap(s.note(), rwRight, false)) {
                kit.text(rx2, y, line, panel.enabled() ? -9543604 : -2068134, false);
                y += 10;
            }
            // Slots text sits on the button's row when it fits beside the button with 8 px spare,
            // otherwise 20 px higher.
            boolean noteInline = kit.width(s.slots(), false) + btnW + 8 <= rwRight;
            kit.text(rx2, noteInline ? bb - 14 : bb - 34, s.slots(), -9543604, false);
        }
        int by2 = bb - 20;
        kit.button("mksell", rx - btnW, by2, btnW, 20, panel.button(), panel.enabled() ? 1 : 3,
                panel.enabled(), panel.enabled() ? sop("SELL_GO", "") : null);
        kit.tooltip(rx - btnW, by2, btnW, 20, panel.tooltip() + (panel.enabled() ? "\nKısayol: Enter" : ""));
    }

    // ---------------- DURUM ----------------

    private void status(ParchKit kit, MarketViewData v, int x, int by, int rx, int bb) {
        // Draws two claim buttons at the top right, enabled by their flags, with the income text
        // wrapped into the space to their left. Sub-tabs and a row list follow.
        MarketViewData.Status s = v.status();
        if (s == null) return;
        String c1 = "GELİRİ TOPLA", c2 = "EŞYALARI TOPLA";
        int w1 = kit.width(c1, true) + 20, w2 = kit.width(c2, true) + 20;
        kit.button("mkfunds", rx - w2 - 6 - w1, by, w1, 18, c1, s.canClaimFunds() ? 1 : 3,
                s.canClaimFunds(), s.canClaimFunds() ? sop("CLAIM_FUNDS", "") : null);
        kit.tooltip(rx - w2 - 6 - w1, by, w1, 18, "Satışlardan gelen parayı bakiyene aktar");
        kit.button("mkitems", rx - w2, by, w2, 18, c2, s.canClaimItems() ? 1 : 3,
                s.canClaimItems(), s.canClaimItems() ? sop("CLAIM_ITEMS", "") : null);
        kit.tooltip(rx - w2, by, w2, 18, "Eşleşen ön siparişlerin eşyalarını ve iadeleri al");
        int ix = x, iw = rx - w2 - w1 - 12 - ix;
        List<String> incomeLines = kit.wrap(s.income(), iw, false);
        int iy = by + (18 - incomeLines.size() * 10) / 2 + 1;
        for (String line : incomeLines) {
            kit.text(ix, iy, line, -997530, false);
            iy += 10;
        }
        by = Math.max(by + 24, iy + 4);
        kit.tabs("mksub", x, by, List.of(MarketViewData.STATUS_TABS), s.sub(), idx -> sop("sub", String.valueOf(idx)).run());
        // Picks the empty message for the current sub-tab index; any index other than 1 or 2 uses
        // the default.
        String msg = switch (s.sub()) {
            case 1 -> "Bekleyen ön siparişin yok";
            case 2 -> "Toplanmayı bekleyen satış yok";
            default -> "Satışta eşyan yok";
        };
        rowList(kit, v, x, by + 22, rx, bb, true, msg);
    }

    // =================== tuş ===================

    @Override protected boolean key(int key, int mods) {
        MarketViewData v = view;
        boolean enter = key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER;
        EditBox field = focusedField();
        if (field != null) {
            if (enter) {
                unfocus();
                // Enter sends the search at once and updates sentSearch so the debounce does not
                // send it again. Other fields send their op from fieldOps with the raw text.
                if (field == searchField) { sentSearch = field.getValue().trim(); send("search", sentSearch); }
                else send(fieldOps.get(field), field.getValue());
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) { unfocus(); return true; }
            return false;
        }
        if (v == null) return false;
        // üst sekmeler 1/2/3
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_3) {
            int i = key - GLFW.GLFW_KEY_1;
            // Pressing the current tab in a top-level view does nothing. From a detail view it is
            // always sent, so the same tab key navigates back to the list.
            if (i != v.tab() || !List.of("BROWSE", "SELL", "STATUS").contains(v.view()))
                sop("tab", String.valueOf(i)).run();
            return true;
        }
        // detay ekranlarından geri
        if (key == GLFW.GLFW_KEY_BACKSPACE && List.of("ITEM", "GEAR", "LISTINGS", "BUY").contains(v.view())) {
            sop("back", "").run();
            return true;
        }
        // sayfa değiştirme (BROWSE dışı)
        if ((key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN)
                && v.pages() > 1 && !"BROWSE".equals(v.view())) {
            int p = v.page() + (key == GLFW.GLFW_KEY_PAGE_UP ? -1 : 1);
            if (p >= 0 && p < v.pages()) sop("page", String.valueOf(p)).run();
            return true;
        }
        switch (v.view()) {
            case "BROWSE" -> {
                if (key == GLFW.GLFW_KEY_F && (mods & GLFW.GLFW_MOD_CONTROL) != 0
                        || key == GLFW.GLFW_KEY_SLASH) {
                    // Only sets the flag; draw() focuses the box next frame so the slash typed now
                    // does not end up in it.
                    focusSearch = true;
                    return true;
                }
                if (key == GLFW.GLFW_KEY_TAB && !v.categories().isEmpty()) {
                    // Takes the last active category, or 0 if none is active. floorMod wraps both
                    // ways, e.g. Shift+Tab on index 0 of 5 selects index 4.
                    int cur = 0;
                    for (int i = 0; i < v.categories().size(); i++)
                        if (v.categories().get(i).on()) cur = i;
                    int dir = (mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
                    sop("cat", v.categories().get(
                            Math.floorMod(cur + dir, v.categories().size())).key()).run();
                    return true;
                }
                if (key == GLFW.GLFW_KEY_S) { cycleSort(); return true; }
                if (enter) {
                    // Enter opens the first row in the filtered, sorted order shown on screen, not
                    // the server's order.
                    List<MarketViewData.Row> rows = filtered(v.rows());
                    if (!rows.isEmpty()) sop(rows.get(0).action(), rows.get(0).arg()).run();
                    return true;
                }
            }
            case "ITEM" -> {
                // Arrow keys move the tier selection through the server; the reply moves the
                // highlight, and tierBook then scrolls to it.
                if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
                    tierStep(v, "tier", key == GLFW.GLFW_KEY_UP ? -1 : 1);
                    return true;
                }
                if ((key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD)) {
                    sop("qty+", "1").run();
                    return true;
                }
                if ((key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT)) {
                    sop("qty+", "-1").run();
                    return true;
                }
                if (enter) {
                    if (v.panel() != null && v.panel().enabled()) sop("ORDER_BUY", "").run();
                    return true;
                }
            }
            case "BUY" -> {
                if ((key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD)) {
                    sop("buyqty+", "1").run();
                    return true;
                }
                if ((key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT)) {
                    sop("buyqty+", "-1").run();
                    return true;
                }
                if (enter) {
                    if (v.panel() != null && v.panel().enabled()) sop("BUY_LISTING", "").run();
                    return true;
                }
            }
            case "SELL" -> {
                // Arrow keys step tiers only for commodities, the only sell items drawn with a
                // tier book.
                boolean commodity = v.sell() != null && v.sell().commodity();
                if (commodity && (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
                    tierStep(v, "stier", key == GLFW.GLFW_KEY_UP ? -1 : 1);
                    return true;
                }
                if ((key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD)) {
                    sop("amount+", "1").run();
                    return true;
                }
                if ((key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT)) {
                    sop("amount+", "-1").run();
                    return true;
                }
                if (enter) {
                    if (v.panel() != null && v.panel().enabled()) sop("SELL_GO", "").run();
                    return true;
                }
            }
            default -> { }
        }
        // Tab is always consumed, even in views with no Tab action.
        return key == GLFW.GLFW_KEY_TAB;
    }

    /** Kademe listesinde seçili satırdan dir yönünde kaydırır. */
    private void tierStep(MarketViewData v, String op, int dir) {
        int cur = -1;
        for (int i = 0; i < v.tiers().size(); i++)
            if (v.tiers().get(i).selected()) cur = i;
        int next = Math.max(0, Math.min(v.tiers().size() - 1, cur + dir));
        if (next != cur && !v.tiers().isEmpty()) sop(op, String.valueOf(next)).run();
    }

    /** Sol tık: altındaki görünür kutuyu odaklar, diğer kutuların odağını kaldırır. */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks change box focus; other buttons go straight to the superclass.
        if (event.button() == 0) {
            EditBox target = null;
            for (EditBox b : fields())
                if (b != null && b.isVisible() && b.isMouseOver(event.x(), event.y())) target = b;
            for (EditBox b : fields()) if (b != null && b != target && b.isFocused()) b.setFocused(false);
            if (target != null) {
                setFocused(target);
                target.setFocused(true);
                // The superclass click places the cursor in the box at the click point before the
                // selection below.
                super.mouseClicked(event, doubleClick);
                // arama dışındaki alanlarda tüm metni seç
                if (target != searchField) {
                    // Cursor at the end with the highlight anchored at 0 selects the whole value,
                    // so typing replaces it.
                    target.moveCursorToEnd(false);
                    target.setHighlightPos(0);
                }
                return true;
            }
            // A click outside every box clears the screen's focused element before normal
            // handling.
            setFocused(null);
        }
        return super.mouseClicked(event, doubleClick);
    }
}
