package net.telnolix.hud.shop;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Equipment shop — composed from the {@link net.telnolix.hud.ui.ParchKit} primitives. Two columns inside one panel:
 * {@code TÜMÜ / SİLAHLAR / ZIRHLAR} tabs with a search and sort beneath them and the listings under that (left);
 * the chosen item's stats, notes, description and price with the buy button (right). {@code 1}/{@code 2}/{@code 3}
 * and {@code Tab} switch tabs; {@code ↑}/{@code ↓} step the selection; {@code Enter} buys; {@code Ctrl+F} focuses
 * the search; {@code S} cycles the sort.
 */
@Environment(EnvType.CLIENT)
public class EquipmentShopScreen extends ParchScreen {

    /** Scroll pane ids. */
    static final String LIST = "equip_list";
    /**
     * Pane ids are the keys the kit keeps scroll state under, so each must stay unique on this
     * screen.
     */
    static final String DETAIL = "equip_detail";

    /** Sort labels, cycled by the sort button and the S key. */
    static final String[] SORTS = {"Sıra: Varsayılan", "Fiyat: Artan", "Fiyat: Azalan", "İsim: A-Z"};

    /** The latest view data from the server. */
    private static volatile EquipmentViewData view;

    /** Minimum height of a list row, and the gap between rows. */
    static final int ROW_H = 24;
    static final int ROW_GAP = 3;

    /** The list's search field. */
    private EditBox search;

    /** Current {@link #SORTS} index. */
    private int sort;

    /** Whether the list shows only the rows whose price the balance covers. */
    private boolean affordableOnly;

    /** The selection id we last scrolled into view — a selection change triggers a reveal, not every frame. */
    private String revealed = "";

    /** Dark gold text colour. */
    static final int GOLD_DK_TEXT = -3563446;

    public EquipmentShopScreen() {
        super("Ekipman Satıcısı");
    }

    /** Applies freshly received view data. */
    public static void update(EquipmentViewData fresh) {
        view = fresh;
    }

    /** Clears the view data. */
    public static void reset() {
        view = null;
    }

    @Override
    protected int prefW() {
        return 580;
    }

    @Override
    protected int prefH() {
        return 330;
    }

    @Override
    protected int minW() {
        return 464;
    }

    @Override
    protected int minH() {
        return 254;
    }

    @Override
    protected String mainPane() {
        return LIST;
    }

    @Override
    protected void init() {
        super.init();
        // Position and size are placeholders; placeBox re-pins the box every frame the list is
        // drawn.
        search = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal("Ara")));
        search.setMaxLength(32);
        search.setBordered(false);
        search.setHint(Component.literal("Eşya ara"));
        search.setVisible(false);
        // Any edit to the query sends the list back to the top. The kit is null until the first
        // layout, so the null check is needed.
        search.setResponder(s -> {
            if (kit != null) {
                kit.scrollBy(LIST, 0, true);
            }
        });
    }

    /** A click that asks the server to run a shop op ({@code pick}/{@code tab}/{@code BUY}). */
    private Runnable op(String name, String arg) {
        // The JSON is built at click time, so the request is sent once per click. A null arg goes
        // out as an empty string, never as a missing field.
        return () -> {
            JsonObject p = new JsonObject();
            p.addProperty("action", "view");
            p.addProperty("op", name);
            p.addProperty("arg", arg == null ? "" : arg);
            ClientPlayNetworking.send(new EquipmentShopActionPayload(p.toString()));
        };
    }

    // ================================================================================================ filtering

    /** The rows the search, affordable filter and sort show, in order — feeds both the list and the selection step. */
    private List<EquipmentViewData.Row> shown(EquipmentViewData v) {
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.forLanguageTag("tr"));
        List<EquipmentViewData.Row> rows = new ArrayList<>();
        for (EquipmentViewData.Row row : v.rows()) {
            // The filter uses the server's affordable flag, not a comparison of the parsed price
            // against the balance.
            if (affordableOnly && !row.affordable()) continue;
            if (!query.isEmpty() && !row.name().toLowerCase(Locale.forLanguageTag("tr")).contains(query)) continue;
            rows.add(row);
        }
        switch (sort) {
            // Prices are formatted strings, so they are parsed back to gold for sorting; a price
            // that fails to parse sorts as 0. List.sort is stable, so equal prices keep the server
            // order.
            case 1 -> rows.sort(Comparator.comparingDouble((EquipmentViewData.Row r) -> ShopText.money(r.price())));
            case 2 -> rows.sort(Comparator.comparingDouble((EquipmentViewData.Row r) -> ShopText.money(r.price())).reversed());
            // This compares by code point after Turkish lower-casing. It is not a collator, so
            // letters such as "ç" sort after "z".
            case 3 -> rows.sort(Comparator.comparing((EquipmentViewData.Row r) -> r.name().toLowerCase(Locale.forLanguageTag("tr"))));
            default -> {
                // varsayılan — server'ın sıralaması olduğu gibi.
            }
        }
        return rows;
    }

    // ============================================================================================== rendering

    @Override
    protected void draw(ParchKit ui) {
        // Read the volatile once so a packet arriving mid-frame can't swap the data between the
        // list and the detail.
        EquipmentViewData v = view;
        // Hidden every frame and shown again only by placeBox, so the box vanishes while loading.
        search.setVisible(false);
        ui.close(this::onClose);

        if (v == null) {
            ui.header("EKİPMAN SATICISI", null);
            ui.empty(ui.w() / 2, ui.h() / 2, "Satıcı yükleniyor", null);
            return;
        }

        ui.header(v.title(), null);
        ShopText.balance(ui, v.balance());

        // both columns live under the header: the list on the left, the selected item's detail on the right.
        int top = 36;
        int bottom = ui.h() - 14;
        int left = 14;
        int right = ui.w() - 14;
        // The list takes 44% of the inner width, clamped to 186..250. At 580 wide that is
        // 552*44/100 = 242; at the 464 minimum it is 436*44/100 = 191.
        int listW = Math.max(186, Math.min(250, (right - left) * 44 / 100));

        list(ui, v, left, top, left + listW, bottom);
        detail(ui, v, left + listW + 18, top, right, bottom);
    }

    // ------------------------------------------------------------------------------------------- item list

    /**
     * The items inside one bordered column: category tabs, a find field and a sort row above the listings, then rows
     * carrying the server-drawn icon, the item's wrapped name (the price column reserved), and its price. ↑/↓ steps
     * the selection and keeps it in view.
     */
    private void list(ParchKit ui, EquipmentViewData v, int x, int y, int right, int bottom) {
        int w = right - x;

        List<String> names = List.of(EquipmentViewData.TABS[0], EquipmentViewData.TABS[1], EquipmentViewData.TABS[2]);
        ui.tabs("eqtabs", x, y, names, v.tab(), i -> {
            clickSound();
            op("tab", String.valueOf(i)).run();
            kit.scrollBy(LIST, 0, true);
        });
        int tx = x;
        for (int i = 0; i < names.size(); i++) {
            // Tooltip hit areas advance by label width + 16 per tab, so they line up with the tabs
            // only at that pitch.
            ui.tooltip(tx, y, ui.width(names.get(i), true) + 16, 16, names.get(i) + " (kısayol: " + (i + 1) + ")");
            tx += ui.width(names.get(i), true) + 16;
        }

        // the search field: a find icon at its left edge and the edit box placed over the rest.
        int fy = y + 21;
        boolean searching = search.isFocused();
        ui.field(x, fy, w, 16, searching);
        placeBox(ui, search, x + 14, fy, w - 18, 16);
        ui.text(x + 4, fy + 4, "\u2315", searching ? -997530 : -9543604, false); // ⌕ find icon
        ui.tooltip(x, fy, w, 16, "Listeyi isimle süz (Ctrl+F)");

        int sy = fy + 20;
        String sortLabel = SORTS[sort];
        int sortW = ui.width(sortLabel, false) + 4 * 4;
        ui.button("eqsort", x, sy, sortW, 14, sortLabel, 4, false, () -> {
            sort = (sort + 1) % SORTS.length;
            kit.scrollBy(LIST, 0, true);
        });
        ui.tooltip(x, sy, sortW, 14, "Sıralamayı değiştir (S)");
        int ax = x + sortW + 8;
        // The checkbox (12 box + 5 gap + label) is drawn only if it fits. When it is hidden,
        // affordableOnly keeps its last value.
        if (ax + 12 + 5 + ui.width("Alınabilir", false) <= right) {
            ui.check(ax, sy + 1, affordableOnly, "Alınabilir", () -> affordableOnly = !affordableOnly);
            ui.tooltip(ax, sy, 12 + 5 + ui.width("Alınabilir", false), 14, "Sadece bakiyenin yetti\u011fi eşyalar");
        }
        y = sy + 20;
        int ih = bottom - y;

        List<EquipmentViewData.Row> rows = shown(v);
        int iw = w - 8;

        // measure every visible row first so the scroll pane knows its content height.
        List<Integer> heights = new ArrayList<>();
        int content = 0;
        for (EquipmentViewData.Row row : rows) {
            // Height is 10 px per name line plus 3 px padding top and bottom, with a floor of
            // ROW_H. For example, 3 lines give 36.
            int h = Math.max(ROW_H, nameLines(ui, row, iw).size() * 10 + 3 * 2);
            heights.add(h);
            content += h + ROW_GAP;
        }
        // Removes the gap after the last row; no rows gives 0.
        content = Math.max(0, content - ROW_GAP);

        ui.well(x - 3, y - 3, w + 6, ih + 6, false);
        int scroll = ui.pane(LIST, x, y, iw, ih, content);
        // cy is the on-screen y used for drawing, while keyY is the offset inside the content that
        // reveal expects.
        int cy = y - scroll;
        int keyY = 0;   // the row's offset within the pane's content
        for (int i = 0; i < rows.size(); i++) {
            EquipmentViewData.Row row = rows.get(i);
            int h = heights.get(i);
            // Only rows overlapping the pane are drawn, but every row still advances the offsets.
            if (cy + h >= y && cy <= y + ih) row(ui, row, x, cy, iw, h);
            // keep the keyboard cursor in sight when ↑/↓ moves it off screen.
            if (row.selected() && !row.id().equals(revealed)) {
                revealed = row.id();
                ui.reveal(LIST, keyY, keyY + h);
            }
            cy += h + ROW_GAP;
            keyY += h + ROW_GAP;
        }
        ui.endPane();

        if (rows.isEmpty()) {
            // The empty message depends on whether a filter could be hiding rows.
            boolean filtered = !search.getValue().isBlank() || affordableOnly;
            ui.empty(x + w / 2, y + ih / 2, filtered ? "Eşleşen eşya yok" : "Bu sekmede eşya yok", filtered ? "Süzgeci temizle" : null);
        }
    }

    /** A row's name split to fit beside the price column; what the row is measured and drawn from. */
    private List<String> nameLines(ParchKit ui, EquipmentViewData.Row row, int iw) {
        // Name width is the row minus the 32-px icon gutter, the price plus 11, and a 10-px
        // margin. row() measures with the same call, so height and drawing agree.
        int nameW = iw - 32 - (ui.width(row.price(), false) + 11) - 10;
        return ui.wrap(row.name(), nameW, row.selected());
    }

    /** One equipment row: a socketed icon, its wrapped name, and its price against the balance. */
    private void row(ParchKit ui, EquipmentViewData.Row row, int x, int y, int iw, int h) {
        // the row itself is the click target; the selected row carries no action.
        ui.row("eq:" + row.id(), x, y, iw, h, row.selected(), row.selected() ? null : () -> {
            clickSound();
            op("pick", row.id()).run();
        });
        boolean hot = ui.in(x, y, iw, h);

        // the icon's slot lights up while the row is hovered or selected.
        ui.slot(x + 4, y + (h - 20) / 2, 20, hot || row.selected() ? 1 : 0);
        ui.itemIcon(x + 6, y + (h - 20) / 2 + 2, row.icon());

        // the name's wrapped lines, centred vertically in the row.
        List<String> lines = nameLines(ui, row, iw);
        // Centres the lines: one line in a 24 row starts 7 + 1 px down.
        int ty = y + (h - lines.size() * 10) / 2 + 1;
        for (String line : lines) {
            ui.text(x + 30, ty, line, row.selected() ? -994157 : -1385536, row.selected());
            ty += 10;
        }
        ui.moneyRight(x + iw - 6, y + (h - 8) / 2 + 1, row.price(), row.affordable() ? -997530 : -2068134, false);
        ui.tooltip(x, y, iw, h, row.tooltip() + (row.selected() ? "" : "\nTıkla: incele"));
    }

    // --------------------------------------------------------------------------------------- detail pane

    /**
     * The selected item's card — its icon, name and kind, stats, notes and description in a scrolling body, and
     * below it the server's note, the price and the {@code SATIN AL} button.
     */
    private void detail(ParchKit ui, EquipmentViewData v, int x, int y, int right, int bottom) {
        EquipmentViewData.Detail d = v.detail();
        int w = right - x;
        ui.well(x - 4, y - 2, w + 8, bottom - y + 4, true);

        if (d == null) {
            ui.empty(x + w / 2, (y + bottom) / 2, "Bu sekmede eşya yok", "Başka bir sekme seç (1-3)");
            return;
        }

        String verb = "SATIN AL";
        // The buy button is at least 96 wide.
        int vw = Math.max(12 * 8, ui.width(verb, true) + 12 * 2);

        // the note reserves its full height below the body, so it is never scrolled away.
        List<String> note = ui.wrap(d.note(), w, false);
        // The reserved block is the 20-px purchase row plus spacing (26), the note lines and 2 px.
        // Two note lines give 48.
        int noteH = 26 + note.size() * 10 + 2;
        int noteTop = bottom - noteH;

        // everything above the purchase row sits in one scrolling span (the title carries the icon gutter; the
        // wrapped lines are measured first).
        int ty = y + 4;
        int span = noteTop - 6 - ty;
        int kindAt = 48;
        int bodyW = w - 6 - 6;
        int kindW = bodyW - kindAt;
        List<String> title = ui.wrap(d.name(), kindW, true);
        List<String> kind = ui.wrap(d.kind(), kindW, false);
        // The head is at least 40 tall so the 38-px icon slot fits even with a one-line name.
        int headH = Math.max(5 * 8, 4 + title.size() * 11 + kind.size() * 10 + 4);
        List<String> description = ui.wrap(String.join(" ", d.description()), bodyW, false);
        List<List<String>> notes = new ArrayList<>();
        for (String n : d.notes()) notes.add(ui.wrap(n, bodyW - 10, false));

        // These sums must mirror the y steps taken when drawing below. Stats: 14 header + 12 each
        // + 6. Notes: 14 header + 4 tail = 18, plus lines*10 + 2 each. Description: 14 + 10 per
        // line.
        int content = headH + 8;
        if (!d.stats().isEmpty()) content += 14 + d.stats().size() * 12 + 6;
        for (List<String> n : notes) content += n.size() * 10 + 2;
        if (!notes.isEmpty()) content += 3 * 6;
        // An empty description wraps to a single empty line, so the section is skipped in that
        // case as well.
        if (!description.isEmpty() && !description.get(0).isEmpty()) content += 14 + description.size() * 10;

        int detailScroll = ui.pane(DETAIL, x, ty, bodyW, span, content);
        int dy = ty - detailScroll;

        // the icon's slot, with the name and kind beside it.
        ui.slot(x, dy + 2, 38, 1);
        // a texture icon if one exists, otherwise the item's own icon.
        if (!ui.icon(x + 3, dy + 3 + 2, d.icon(), true, 0xFFFFFFFF)) {
            // Fallback when ui.icon reports no texture; the item icon is inset 8 px further to sit
            // inside the 38-px slot.
            ui.itemIcon(x + 8 + 3, dy + 8 + 3 + 2, d.icon());
        }
        int iy = dy + 6;
        for (String tl : title) { ui.shadowed(x + kindAt, iy, tl, -994157, true); iy += 11; }
        for (String kl : kind) { ui.text(x + kindAt, iy, kl, -5728902, false); iy += 10; }
        ty = dy + headH + 8;

        if (!d.stats().isEmpty()) {
            ui.section(x, ty, bodyW, "ÖZELLİKLER");
            ty += 14;
            for (String stat : d.stats()) {
                // Stats are "label|value". The limit of 2 lets the value itself contain "|"; with
                // no "|" the value is empty.
                String[] parts = stat.split("\\|", 2);
                ui.stat(x, ty, bodyW, parts[0], parts.length > 1 ? parts[1] : "",
                        parts[0].contains("AP") || parts[0].contains("DP") || parts[0].contains("HP") ? -6567061 : -1385536);
                ty += 12;
            }
            ty += 6;
        }
        // the item's notes, each behind a bullet.
        if (!notes.isEmpty()) {
            ui.section(x, ty, bodyW, "NOTLAR");
            ty += 14;
            for (List<String> lines : notes) {
                ui.text(x, ty, "\u2022", GOLD_DK_TEXT, false); // •
                for (String line : lines) { ui.text(x + 10, ty, line, -5728902, false); ty += 10; }
                ty += 2;
            }
            ty += 4;
        }
        if (!description.isEmpty() && !description.get(0).isEmpty()) {
            ui.section(x, ty, bodyW, "AÇIKLAMA");
            ty += 14;
            for (String dl : description) { ui.text(x, ty, dl, -1385536, false); ty += 10; }
        }
        ui.endPane();

        // the note and the purchase rows stay pinned below the scrolling span.
        ui.rule(x, right, noteTop - 4);
        int npull = noteTop + 2;
        for (String nl : note) { ui.text(x, npull, nl, d.canBuy() ? -9543604 : -2068134, false); npull += 10; }

        int rowY = bottom - 20;
        ui.text(x, rowY + 6, "Fiyat", -5728902, false);
        ui.money(x + ui.width("Fiyat", false) + 6, rowY + 6, d.price(), d.canBuy() ? -997530 : -2068134, true);
        // When the item can't be bought, the button gets style 3, is disabled and has no action.
        ui.button("eqbuy", right - vw, rowY, vw, 20, verb, d.canBuy() ? 1 : 3, d.canBuy(),
                d.canBuy() ? op("BUY", "") : null);
        ui.tooltip(right - vw, rowY, vw, 20, d.name() + " \u00b7 " + d.price() + "\n" + d.note()
                + (d.canBuy() ? "\nKısayol: Enter" : ""));
    }

    // -------------------------------------------------------------------------------------------- search

    /** Pin a vanilla {@link EditBox} over a parchment rect so it types exactly where the find field is painted. */
    private void placeBox(ParchKit ui, EditBox box, int x, int y, int w, int h) {
        box.setX(ui.screenX(x));
        box.setY(ui.screenY(y + (h - 8) / 2));
        // Converts the panel width to screen pixels, with a floor of 10 wide and 8 tall so the box
        // never collapses.
        box.setWidth(Math.max(10, Math.round(w * ui.scale())));
        box.setHeight(Math.max(8, Math.round(9 * ui.scale())));
        box.setVisible(true);
    }

    // ----------------------------------------------------------------------------------------------- input

    /** Move the cursor through the current view's shown rows, like the pointer moves between the drawn ones. */
    private void pickStep(int delta) {
        EquipmentViewData v = view;
        if (v == null) return;
        List<EquipmentViewData.Row> rows = shown(v);
        if (rows.isEmpty()) return;
        int current = -1;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).selected()) current = i;
        // With no selected row the first row is picked. Steps clamp at both ends without wrapping.
        int next = current < 0 ? 0 : Math.max(0, Math.min(rows.size() - 1, current + delta));
        // Only a request is sent; the highlight moves when the server's next view arrives.
        if (next != current) op("pick", rows.get(next).id()).run();
    }

    @Override
    protected boolean key(int key, int mods) {
        EquipmentViewData v = view;
        // Without data, keys are not consumed.
        if (v == null) return false;
        boolean typing = search.isFocused();

        // Arrows work even while typing in the search.
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
            pickStep(key == GLFW.GLFW_KEY_UP ? -1 : 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // While typing, Enter only leaves the field and never buys.
            if (typing) { search.setFocused(false); setFocused(null); return true; }
            if (v.detail() != null && v.detail().canBuy()) { clickSound(); op("BUY", "").run(); }
            return true;
        }

        if (typing) {
            if (key == GLFW.GLFW_KEY_ESCAPE) { search.setFocused(false); setFocused(null); return true; }
            // Other keys while typing go to the edit box, so S, digits and Tab are typed rather
            // than used as shortcuts.
            return false;
        }
        if (key == GLFW.GLFW_KEY_F && (mods & GLFW.GLFW_MOD_CONTROL) != 0) {
            setFocused(search);
            search.setFocused(true);
            return true;
        }
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_3) {
            int which = key - GLFW.GLFW_KEY_1;
            // Pressing the key for the current tab sends nothing.
            if (which != v.tab()) {
                clickSound();
                op("tab", String.valueOf(which)).run();
                kit.scrollBy(LIST, 0, true);
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) {
            int step = (mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            clickSound();
            // floorMod wraps Shift+Tab from tab 0 to tab 2.
            op("tab", String.valueOf(Math.floorMod(v.tab() + step, 3))).run();
            kit.scrollBy(LIST, 0, true);
            return true;
        }
        if (key == GLFW.GLFW_KEY_S) {
            sort = (sort + 1) % SORTS.length;
            clickSound();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean bl) {
        // A click outside the focused search drops its focus before normal click handling runs.
        if (search != null && search.isVisible() && !search.isMouseOver(event.x(), event.y()) && search.isFocused()) {
            search.setFocused(false);
            setFocused(null);
        }
        return super.mouseClicked(event, bl);
    }
}
