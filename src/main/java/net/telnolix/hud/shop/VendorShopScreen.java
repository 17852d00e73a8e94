/*
 * A client-side vendor screen that draws whatever shop snapshot was last passed to update() and
 * turns every click or shortcut into a JSON action sent to the server, never changing shop state
 * locally. Each frame, draw copies the static snapshot into a local, hides both edit boxes, then
 * hands off to buy, trash or sell according to the snapshot's tab; only the buy pane places and
 * shows the search and quantity boxes again. key() and mouseClicked route keyboard focus between
 * those boxes and the global shortcuts. init() must run before draw, key or mouseClicked read the
 * boxes, and a new snapshot from the server is what makes any action visible.
 */
package net.telnolix.hud.shop;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The vendor shop: a searchable item list, a details pane with the item's
 * description and a quantity stepper (type it, press -/+, or jump with the
 * x1/x10/x64/x99 chips), a junk tab and an in-shop sell grid. The geometry
 * lives here and in {@link ParchKit}; every action is sent to the server.
 */
@Environment(EnvType.CLIENT)
public class VendorShopScreen extends ParchScreen {
    /**
     * Scroll-pane ids passed to ParchKit; LIST is also scrolled from the search responder and
     * scrolled to in order to reveal the selected row.
     */
    static final String LIST = "vendor_list";
    static final String DESC = "vendor_desc";
    static final String TRASH = "vendor_trash";
    /**
     * Vertical gap between item rows; it is added into the list's content height and into each
     * row's y step, so both must agree.
     */
    static final int ROW_GAP = 3;
    /**
     * Quantities drawn as chips under the stepper; chips are laid out left to right and the loop
     * stops at the first one that would pass the right edge.
     */
    static final int[] PRESETS = {1, 10, 64, 99};
    /**
     * Static, so every instance shares one snapshot that survives closing and reopening until
     * reset(); volatile so a write from update() is seen by the next reader. Readers copy it into
     * a local once, so one frame or key press works on one consistent snapshot even if it is
     * replaced meanwhile.
     */
    private volatile static VendorViewData view;

    private EditBox search;
    private EditBox qty;
    /**
     * Arg of the selected row last scrolled into view; revealing only when this changes lets the
     * user scroll away without being pulled back every frame. Starting at "" means the first
     * selected row seen is revealed.
     */
    private String revealed = "";

    public VendorShopScreen() {
        super("Genel Satıcı");
    }

    /**
     * Replaces the snapshot wholesale; the screen redraws from it on the next frame and keeps the
     * same object rather than a copy.
     */
    public static void update(VendorViewData v) {
        view = v;
    }

    /**
     * With no snapshot, draw shows the loading message and key() consumes nothing.
     */
    public static void reset() {
        view = null;
    }

    @Override
    protected int prefW() {
        return 600;
    }

    @Override
    protected int prefH() {
        return 340;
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
        VendorViewData v = view;
        // The trash tab (1) reports the trash pane; every other tab, including the sell grid,
        // reports the item list.
        return v != null && v.tab() == 1 ? TRASH : LIST;
    }

    @Override
    protected void init() {
        super.init();
        // Created at a throwaway position and size and hidden; placeBox gives it real bounds on
        // each frame the buy pane is drawn.
        search = addRenderableWidget(new EditBox(font, 0, 0, 10, 10,
                Component.literal("Ara")));
        search.setMaxLength(32);
        search.setBordered(false);
        search.setHint(Component.literal("Ürün ara"));
        search.setVisible(false);
        search.setResponder(s -> {
            // kit may still be null before the first frame, hence the guard.
            if (kit != null) {
                kit.scrollBy(LIST, 0, true);
            }
        });

        qty = addRenderableWidget(new EditBox(font, 0, 0, 10, 10,
                Component.literal("1")));
        qty.setMaxLength(4);
        qty.setBordered(false);
        qty.setVisible(false);
        qty.setResponder(s -> {
            // Strips every non-digit, e.g. "1a2" becomes "12"; setValue fires this responder
            // again, but the second pass sees only digits and the equality check stops the
            // recursion.
            String digits = s.replaceAll("[^0-9]", "");
            if (!digits.equals(s)) {
                qty.setValue(digits);
            }
        });
    }

    /**
     * Every action has the same JSON shape with action "view", the op name and an arg; a null arg
     * is sent as "" so the field is always present.
     */
    private void send(String op, String arg) {
        JsonObject o = new JsonObject();
        o.addProperty("action", "view");
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new VendorShopActionPayload(o.toString()));
    }

    /**
     * Wraps an action so focus is dropped before sending, which stops later key presses from still
     * going into a text box after a button was used.
     */
    private Runnable op(String op, String arg) {
        return () -> {
            unfocus();
            send(op, arg);
        };
    }

    private void unfocus() {
        if (search != null) {
            search.setFocused(false);
        }
        if (qty != null) {
            qty.setFocused(false);
        }
        // Also clears the screen's own focus, so key() no longer takes the text-box branches and
        // falls through to the global shortcuts.
        setFocused(null);
    }

    /** Places a borderless edit box inside a logical field rectangle. */
    private void placeBox(ParchKit k, EditBox box, int lx, int ly, int lw, int lh) {
        box.setX(k.screenX(lx));
        // Centres an 8-unit text line in the field, e.g. lh 16 puts the box at ly + 4; width and
        // height follow the kit scale but never drop below 10 and 8.
        box.setY(k.screenY(ly + (lh - 8) / 2));
        box.setWidth(Math.max(10, Math.round(lw * k.scale())));
        box.setHeight(Math.max(8, Math.round(9.0F * k.scale())));
        box.setVisible(true);
    }

    @Override
    protected void draw(ParchKit k) {
        VendorViewData v = view;
        // Hidden every frame so the boxes only show on the buy pane, where placeBox makes them
        // visible again.
        search.setVisible(false);
        qty.setVisible(false);
        k.close(this::onClose);
        // No snapshot has arrived yet, so only the title, the close control and a loading message
        // are drawn.
        if (v == null) {
            k.header("GENEL SATICI", null);
            k.empty(k.w() / 2, k.h() / 2, "Tüccar yükleniyor", null);
            return;
        }
        k.header(v.title(), null);
        ShopText.balance(k, v.balance());

        int pad = 14;
        int tabY = 36;
        int bodyTop = tabY + 22;
        int bodyBottom = k.h() - pad;
        int left = pad;
        int right = k.w() - pad;

        // Tab tooltips are placed first, each one as wide as the tab text plus 16, stepping right
        // from the left margin so each covers its tab.
        List<String> tabs = List.of(VendorViewData.TABS);
        int tabX = left;
        for (int i = 0; i < tabs.size(); i++) {
            int tabWidth = k.width(tabs.get(i), true) + 16;
            k.tooltip(tabX, tabY, tabWidth, 16,
                    tabs.get(i) + " (kısayol: " + (i + 1) + ")");
            tabX += tabWidth;
        }
        // Clicking a tab only asks the server to switch; the active tab changes when the next
        // snapshot arrives.
        k.tabs("vtabs", left, tabY, tabs, v.tab(), t -> {
            clickSound();
            op("tab", String.valueOf(t)).run();
        });

        // Tab 1 is the junk list, tab 2 the sell grid, and any other value, including 0, the buy
        // pane.
        switch (v.tab()) {
            case 1 -> trash(k, v.trash(), left, bodyTop, right, bodyBottom);
            case 2 -> sell(k, v.grid(), left, bodyTop, right, bodyBottom);
            default -> buy(k, v, left, bodyTop, right, bodyBottom);
        }
    }

    /**
     * Case-insensitive substring filter on item names; an empty or blank query keeps every row and
     * order is kept. pickStep uses the same list, so arrow keys only walk the rows the user can
     * see.
     */
    private List<VendorViewData.Row> shownItems(VendorViewData v) {
        String filter = ShopText.lower(search.getValue().trim());
        List<VendorViewData.Row> out = new ArrayList<>();
        for (VendorViewData.Row row : v.items()) {
            if (!filter.isEmpty()
                    && !ShopText.lower(row.name()).contains(filter)) {
                continue;
            }
            out.add(row);
        }
        return out;
    }

    private void buy(ParchKit k, VendorViewData v, int left, int top, int right, int bottom) {
        // List takes 42% of the body width clamped to 180–240, e.g. a 572-wide body gives 240 and
        // a 436-wide one gives 183; the details pane gets the rest.
        int listW = Math.max(180, Math.min(240, (right - left) * 42 / 100));
        int detailX = left + listW;

        boolean sf = search.isFocused();
        k.field(left, top, listW, 16, sf);
        k.text(left + 4, top + 4, "⌕", sf ? -997530 : -9543604,
                false);
        placeBox(k, search, left + 14, top, listW - 18, 16);
        k.tooltip(left, top, listW, 16, "Ürünleri isimle süz (Ctrl+F)");

        int listTop = top + 22;
        int listHeight = bottom - listTop;
        int rowW = listW - 8;
        List<VendorViewData.Row> rows = shownItems(v);
        List<Integer> heights = new ArrayList<>();
        int listContent = 0;
        for (VendorViewData.Row row : rows) {
            // Must use the same arithmetic as itemRow (icon column 32, price width plus 11, 10
            // spacing), otherwise the measured heights would not match the drawn rows.
            int nameW = rowW - 32
                    - (k.width(row.c1(), false) + 11) - 10;
            int lines = k.wrap(row.name(), nameW, row.selected()).size();
            // One-line rows are 24 high; longer names take 10 per line plus 6, e.g. three lines
            // give 36.
            int rh = Math.max(24, lines * 10 + 6);
            heights.add(rh);
            listContent += rh + ROW_GAP;
        }
        // Drops the gap after the last row; an empty list yields 0 instead of -3.
        listContent = Math.max(0, listContent - ROW_GAP);
        k.well(left - 3, listTop - 3, listW + 6, listHeight + 6, false);
        // pane() returns the scroll offset, so the first row starts that far above the viewport
        // top.
        int y = listTop - k.pane(LIST, left, listTop, rowW, listHeight, listContent);
        int ypos = 0;
        for (int idx = 0; idx < rows.size(); idx++) {
            VendorViewData.Row row = rows.get(idx);
            int rh = heights.get(idx);
            // Rows outside the viewport are not drawn, but the loop still runs over every row so
            // y, ypos and the reveal check stay correct.
            if (y + rh >= listTop && y <= listTop + listHeight) {
                itemRow(k, row, left, y, rowW, rh);
            }
            // ypos is the unscrolled offset within the content, which is what reveal expects; it
            // fires once per newly selected item.
            if (row.selected() && !row.arg().equals(revealed)) {
                revealed = row.arg();
                k.reveal(LIST, ypos, ypos + rh);
            }
            y += rh + ROW_GAP;
            ypos += rh + ROW_GAP;
        }
        k.endPane();
        // Distinguishes a vendor with no stock from a search that matched nothing, and only the
        // latter suggests clearing the search.
        if (rows.isEmpty()) {
            k.empty(left + listW / 2, listTop + listHeight / 2,
                    v.items().isEmpty() ? "Tüccarda ürün yok" : "Eşleşen ürün yok",
                    v.items().isEmpty() ? null : "Aramayı temizle");
        }

        detail(k, v.detail(), detailX + 18, top, right, bottom);
    }

    /**
     * A selected row gets no click action, so clicking it again sends nothing; its id is built
     * from the row's arg.
     */
    private void itemRow(ParchKit k, VendorViewData.Row row, int x, int y, int w, int h) {
        k.row("v:" + row.arg(), x, y, w, h, row.selected(),
                row.selected() ? null : () -> {
                    clickSound();
                    op(row.action(), row.arg()).run();
                });
        boolean hover = k.in(x, y, w, h);
        k.slot(x + 4, y + (h - 20) / 2, 20,
                hover || row.selected() ? 1.0F : 0.0F);
        k.itemIcon(x + 6, y + (h - 20) / 2 + 2, row.icon());
        int priceW = k.width(row.c1(), false) + 11;
        int nameW = w - 32 - priceW - 10;
        List<String> lines = k.wrap(row.name(), nameW, row.selected());
        // Centres the wrapped name block vertically inside the row, using 10 per line.
        int textTop = y + (h - lines.size() * 10) / 2 + 1;
        for (String line : lines) {
            k.text(x + 30, textTop, line,
                    row.selected() ? -994157 : -1385536, row.selected());
            textTop += 10;
        }
        k.moneyRight(x + w - 6, y + (h - 8) / 2 + 1, row.c1(), -997530,
                false);
        k.tooltip(x, y, w, h,
                row.tooltip() + (row.selected() ? "" : "\nTıkla: seç"));
    }

    private void detail(ParchKit k, VendorViewData.Detail d, int left, int top, int right, int bottom) {
        int width = right - left;
        k.well(left - 4, top - 2, width + 8, bottom - top + 4, true);
        // With no detail there is nothing to buy, so only the empty message is shown.
        if (d == null) {
            k.empty(left + width / 2, (top + bottom) / 2, "Tüccarda ürün yok",
                    null);
            return;
        }
        String buyText = "SATIN AL";
        int buyW = Math.max(96, k.width(buyText, true) + 24);
        List<String> noteLines = k.wrap(d.note(), width, false);
        // Reserves the bottom of the pane: 20 for the total and buy button, 44 for the stepper and
        // chips, and 10 per wrapped note line.
        int footerTop = bottom - (20 + 44 + noteLines.size() * 10);

        int textW = width - 12;
        k.slot(left, top + 4, 38, 1.0F);
        // icon() returns false when it drew nothing, in which case the item icon is drawn instead.
        if (!k.icon(left + 3, top + 7, d.icon(), true, -1)) {
            k.itemIcon(left + 11, top + 15, d.icon());
        }
        int y = top + 7;
        for (String line : k.wrap(d.name(), textW - 48, true)) {
            k.shadowed(left + 48, y, line, -994157, true);
            y += 11;
        }
        // The "Birim fiyat: " prefix is removed because the label is drawn separately in its own
        // colour before the amount.
        String unit = d.unit().replace("Birim fiyat: ", "");
        k.text(left + 48, y + 1, "Birim fiyat", -5728902, false);
        k.money(left + 48 + k.width("Birim fiyat ", false), y + 1, unit,
                -997530, false);

        int descTop = Math.max(top + 46, y + 14);
        // A non-blank text wins; otherwise the description lines are joined with spaces and
        // rewrapped to the pane width.
        List<String> descLines = k.wrap(d.text() != null && !d.text().isBlank()
                ? d.text() : String.join(" ", d.description()), textW, false);
        // Space left for the description between its top and the footer; at 12 or less the whole
        // section, header included, is skipped so small windows keep the controls.
        int descH = footerTop - 8 - (descTop + 2);
        if (descH > 12) {
            k.section(left, descTop + 2, textW, "AÇIKLAMA");
            y = descTop + 15;
            int bodyH = descH - 13;
            // Scrollable body below a 13-high section header, with content height of 10 per
            // wrapped line.
            int descScroll = k.pane(DESC, left, y, textW, bodyH,
                    descLines.size() * 10);
            int dy = y - descScroll;
            for (String line : descLines) {
                k.text(left, dy, line, -1385536, false);
                dy += 10;
            }
            k.endPane();
        }

        k.rule(left, right, footerTop - 4);
        int controlY = footerTop + 2;
        k.text(left, controlY + 4, "Adet", -5728902, false);
        int decX = left + k.width("Adet", false) + 8;
        // The minus and plus buttons send a signed step and leave the new quantity to the server.
        k.button("vminus", decX, controlY, 16, 16, "-", 0, false, () -> {
            clickSound();
            op("qty+", "-1").run();
        });
        k.tooltip(decX, controlY, 16, 16, "Bir azalt (-)");
        int fieldX = decX + 19;
        int fieldW = 44;
        k.field(fieldX, controlY, fieldW, 16, qty.isFocused());
        placeBox(k, qty, fieldX + 4, controlY, fieldW - 8, 16);
        // The field is overwritten with the server's quantity only while unfocused, so it never
        // fights with what the user is typing.
        if (!qty.isFocused() && !qty.getValue().equals(d.qty())) {
            qty.setValue(d.qty());
            qty.moveCursorToStart(false);
        }
        k.tooltip(fieldX, controlY, fieldW, 16,
                "Adedi yaz ve Enter (en fazla 2000)");
        int incX = fieldX + fieldW + 3;
        k.button("vplus", incX, controlY, 16, 16, "+", 0, false, () -> {
            clickSound();
            op("qty+", "1").run();
        });
        k.tooltip(incX, controlY, 16, 16, "Bir artır (+)");
        int maxX = incX + 19;
        int maxW = k.width("MAKS", false) + 16;
        k.button("vmax", maxX, controlY, maxW, 16, "MAKS", 0, false, () -> {
            clickSound();
            op("max", "").run();
        });
        k.tooltip(maxX, controlY, maxW, 16,
                "Bakiyenin yettiği kadar (M)");

        int chipY = controlY + 20;
        int chipX = left;
        for (int preset : PRESETS) {
            String label = "×" + preset;
            int chipW = k.width(label, false) + 16;
            if (chipX + chipW > right) {
                break;
            }
            // A chip is active when the server's quantity string equals its number exactly, e.g.
            // "10" lights the x10 chip.
            boolean active = d.qty().equals(String.valueOf(preset));
            k.button("vp" + preset, chipX, chipY, chipW, 14, label,
                    active ? 0 : 4, false, () -> {
                        clickSound();
                        op("qty", String.valueOf(preset)).run();
                    });
            if (active) {
                k.rect(chipX + 3, chipY + 12, chipW - 6, 1, -997530);
            }
            k.tooltip(chipX, chipY, chipW, 14, preset + " adet");
            chipX += chipW + 4;
        }

        int legendY = chipY + 20;
        for (String line : noteLines) {
            k.text(left, legendY, line,
                    d.canBuy() ? -9543604 : -2068134, false);
            legendY += 10;
        }
        int totalY = bottom - 20;
        k.text(left, totalY + 6, "Toplam", -5728902, false);
        k.money(left + k.width("Toplam", false) + 6, totalY + 6, d.total(),
                d.canBuy() ? -997530 : -2068134, true);
        // When buying is not possible the button gets style 3, is disabled and has no action.
        k.button("vbuy", right - buyW, totalY, buyW, 20, buyText,
                d.canBuy() ? 1 : 3, d.canBuy(), d.canBuy() ? op("BUY", "") : null);
        k.tooltip(right - buyW, totalY, buyW, 20,
                d.qty() + " × " + d.name() + "\nToplam: " + d.total()
                        + "\n" + d.note() + (d.canBuy() ? "\nKısayol: Enter" : ""));
    }

    private void trash(ParchKit k, VendorViewData.Trash t, int left, int top, int right, int bottom) {
        int width = right - left;
        // Fixed footer height; the list ends this far above the bottom edge.
        int footerH = 34;
        int listH = bottom - footerH;
        int headerY = top;
        // Column anchors: the count column ends 104 left of the right edge and the earnings column
        // 12 left of it.
        int countRight = right - 8 - 96;
        int valueRight = right - 8 - 4;
        k.text(left + 30, headerY, "ÇÖP GANİMET", -9543604, false);
        k.right(countRight, headerY, "ADET", -9543604, false);
        k.right(valueRight, headerY, "KAZANÇ", -9543604, false);

        int scrollTop = headerY + 13;
        int scrollH = listH - 8 - scrollTop;
        int rowW = width - 8;
        k.well(left - 3, scrollTop - 3, width + 6, scrollH + 6, false);
        // Names wrap to stop 50 short of the count column's right edge.
        int sellNameW = countRight - 50 - (left + 30);
        List<List<String>> wrapped = new ArrayList<>();
        int content = 0;
        for (VendorViewData.Row row : t.rows()) {
            List<String> lines = k.wrap(row.name(), sellNameW, false);
            wrapped.add(lines);
            // Each row is at least 22 high plus a 2 gap; the draw loop recomputes the same height
            // and the pane gets the total minus the final gap.
            content += Math.max(22, lines.size() * 10 + 6) + 2;
        }
        int y = scrollTop - k.pane(TRASH, left, scrollTop, rowW, scrollH,
                Math.max(0, content - 2));
        for (int idx = 0; idx < t.rows().size(); idx++) {
            VendorViewData.Row row = t.rows().get(idx);
            List<String> lines = wrapped.get(idx);
            int rh = Math.max(22, lines.size() * 10 + 6);
            if (y + rh >= scrollTop && y <= scrollTop + scrollH) {
                boolean hover = k.in(left, y, rowW, rh);
                k.card(left, y, rowW, rh, 9202222,
                        k.anim("trash:" + idx, hover ? 1.0F : 0.0F, 14.0F), false);
                k.itemIcon(left + 8, y + (rh - 16) / 2, row.icon());
                int textTop = y + (rh - lines.size() * 10) / 2 + 1;
                for (String line : lines) {
                    k.text(left + 30, textTop, line, -1385536, false);
                    textTop += 10;
                }
                k.right(countRight - 8, y + (rh - 8) / 2, row.c1(),
                        -5728902, false);
                k.moneyRight(valueRight, y + (rh - 8) / 2, row.c2(),
                        -997530, false);
                k.tooltip(left, y, rowW, rh, row.tooltip());
            }
            y += rh + 2;
        }
        k.endPane();
        if (t.rows().isEmpty()) {
            k.empty(left + width / 2, scrollTop + scrollH / 2,
                    "Envanterinde ve çantalarında çöp ganimet yok",
                    "Canavarlardan düşen çöp ganimetler burada bozdurulur");
        }

        String sellText = "TÜM ÇÖPLERİ BOZDUR";
        int sellW = k.width(sellText, true) + 24;
        int footerY = bottom - footerH;
        int sellY = footerY + (footerH - 20) / 2;
        k.rule(left, right, listH - 4);
        // The total text wraps in the space left of the sell button and is centred vertically in
        // the footer.
        List<String> totalLines = k.wrap(t.total(), width - sellW - 12, false);
        int totalY = footerY + (footerH - totalLines.size() * 10) / 2;
        for (String line : totalLines) {
            k.text(left, totalY, line,
                    t.canSell() ? -997530 : -5728902, false);
            totalY += 10;
        }
        k.button("vtrash", right - sellW, sellY, sellW, 20, sellText,
                t.canSell() ? 1 : 3, t.canSell(),
                t.canSell() ? op("TRASH", "") : null);
        k.tooltip(right - sellW, sellY, sellW, 20,
                "Çöp ganimetlerin hepsini sat\n" + t.total()
                        + (t.canSell() ? "\nKısayol: Enter" : ""));
    }

    private void sell(ParchKit k, VendorViewData.Grid g, int left, int top, int right, int bottom) {
        // Side panel is 32% of the body width clamped to 140–180, and the grid ends 14 before it.
        int sideW = Math.max(140, Math.min(180, (right - left) * 32 / 100));
        int gridRight = right - sideW - 14;
        int gridW = gridRight - left;

        int cols = 9;
        // Rows of 9 rounded up, never fewer than 1, e.g. 27 cells give 3 rows and 0 cells give 1.
        int rows = Math.max(1, (g.cells().size() + cols - 1) / cols);
        int gridTop = top;
        k.button("vcprev", left, gridTop, 18, 16, "◀", g.canPrev() ? 0 : 3, false,
                g.canPrev() ? () -> {
                    clickSound();
                    op("cont", "-1").run();
                } : null);
        k.button("vcnext", gridRight - 18, gridTop, 18, 16, "▶",
                g.canNext() ? 0 : 3, false, g.canNext() ? () -> {
                    clickSound();
                    op("cont", "1").run();
                } : null);
        k.tooltip(left, gridTop, 18, 16, "Önceki yer (Sol ok)");
        k.tooltip(gridRight - 18, gridTop, 18, 16, "Sonraki yer (Sağ ok)");
        k.center((left + gridRight) / 2, gridTop + 4, g.container(),
                -994157, true);
        k.tooltip(left + 22, gridTop, gridW - 44, 16,
                "Satılacak eşyaların yeri: envanter ya da bir çanta");

        int cellsTop = gridTop + 22;
        boolean showPager = g.pages() > 1;
        int availH = bottom - cellsTop - (showPager ? 20 : 0);
        // Cell step is the smaller of grid width / 9 and available height / rows (rows counted as
        // at least 4), clamped to 18–30; e.g. width 300, height 200, 3 rows gives min(33, 50) =
        // 33, clamped to 30.
        int cell = Math.max(18, Math.min(30,
                Math.min(gridW / cols, availH / Math.max(4, rows))));
        int step = cell;
        // Each cell is drawn 2 smaller than the step, leaving a 2 gap between cells.
        int size = step - 2;
        int gridPixelW = cols * step - 2;
        // Centres the grid horizontally within the space left of the side panel.
        int gridLeft = left + (gridW - gridPixelW) / 2;
        k.well(gridLeft - 4, cellsTop - 4, gridPixelW + 8, rows * step + 6,
                false);
        for (int i = 0; i < g.cells().size(); i++) {
            cell(k, g.cells().get(i), i, gridLeft + (i % cols) * step,
                    cellsTop + (i / cols) * step, size);
        }
        if (showPager) {
            int pagerY = bottom - 16;
            int pagerCenter = (left + gridRight) / 2;
            // Previous is offered past the first page and next before the last; the page index is
            // 0-based and shown 1-based.
            boolean prv = g.page() > 0, nxt = g.page() < g.pages() - 1;
            k.button("vpprev", pagerCenter - 46, pagerY, 18, 16, "◀",
                    prv ? 0 : 3, false, prv ? () -> {
                        clickSound();
                        op("page", String.valueOf(g.page() - 1)).run();
                    } : null);
            k.center(pagerCenter, pagerY + 4,
                    (g.page() + 1) + " / " + g.pages(), -5728902, false);
            k.button("vpnext", pagerCenter + 28, pagerY, 18, 16, "▶",
                    nxt ? 0 : 3, false, nxt ? () -> {
                        clickSound();
                        op("page", String.valueOf(g.page() + 1)).run();
                    } : null);
            k.tooltip(pagerCenter - 46, pagerY, 92, 16,
                    "Sayfa (Page Up / Page Down)");
        }

        int sideLeft = right - sideW;
        k.well(sideLeft - 4, top - 2, sideW + 8, bottom - top + 4, true);
        int sy = top + 4;
        k.section(sideLeft, sy, sideW - 4, "SEÇİM");
        sy += 14;
        for (String line : k.wrap(g.summary(), sideW - 4, false)) {
            k.text(sideLeft, sy, line,
                    g.canSell() ? -6567061 : -5728902, false);
            sy += 10;
        }
        sy += 6;
        String allText = "TÜMÜNÜ SEÇ", clearText = "TEMİZLE";
        k.button("vall", sideLeft, sy, sideW - 4, 18, allText, 0, false,
                () -> {
                    clickSound();
                    op("all", "").run();
                });
        k.tooltip(sideLeft, sy, sideW - 4, 18,
                "Satılabilen her şeyi seç (silah ve zırhlar hariç)\nKısayol: A");
        sy += 22;
        k.button("vclr", sideLeft, sy, sideW - 4, 18, clearText, 0, false,
                () -> {
                    clickSound();
                    op("clear", "").run();
                });
        k.tooltip(sideLeft, sy, sideW - 4, 18, "Seçimi temizle (C)");
        sy += 28;

        // The colour legend is drawn only when there is room above the sell button.
        if (sy + 52 < bottom - 26) {
            k.section(sideLeft, sy, sideW - 4, "RENKLER");
            sy += 14;
            sy = legend(k, sideLeft, sy, sideW - 4, -6567061, "Seçili");
            sy = legend(k, sideLeft, sy, sideW - 4, -9517344,
                    "Çanta: tıkla, içini aç");
            legend(k, sideLeft, sy, sideW - 4, -8766930, "Tüccara satılamaz");
        }

        String sellText = "SEÇİLENLERİ SAT";
        k.button("vsell", sideLeft, bottom - 22, sideW - 4, 20, sellText,
                g.canSell() ? 1 : 3, g.canSell(),
                g.canSell() ? op("SELL", "") : null);
        k.tooltip(sideLeft, bottom - 22, sideW - 4, 20,
                g.summary() + (g.canSell() ? "\nKısayol: Enter" : ""));
    }

    /**
     * Draws an 8×8 colour swatch with a filled 6×6 inset, the wrapped label beside it, and returns
     * the y just below it plus 2 for the next entry.
     */
    private int legend(ParchKit k, int x, int y, int w, int color, String text) {
        k.rect(x, y + 1, 8, 8, color);
        k.rect(x + 1, y + 2, 6, 6, -15856888);
        for (String line : k.wrap(text, w - 14, false)) {
            k.text(x + 13, y + 1, line, -5728902, false);
            y += 10;
        }
        return y + 2;
    }

    private void cell(ParchKit k, VendorViewData.Cell cell, int idx, int x, int y, int size) {
        // Kinds 1 and 3 are clickable and animate on hover; kind 2 and kind 3 borders reuse the
        // legend colours for items that cannot be sold and for bags; kind 0 is drawn as an empty
        // slot.
        boolean interact = cell.kind() == 1 || cell.kind() == 3;
        boolean hover = interact && k.in(x, y, size, size);
        float anim = k.anim("vcell:" + idx, hover ? 1.0F : 0.0F, 14.0F);

        int border;
        switch (cell.kind()) {
            case 0 -> border = -14016230;
            case 2 -> border = -8766930;
            case 3 -> border = -9517344;
            default -> border = cell.selected() ? -6567061
                    : ParchKit.mix(-12964316, -3563446, anim);
        }
        k.rect(x, y, size, size, border);
        k.gradient(x + 1, y + 1, size - 2, size - 2,
                cell.selected() ? -14800364 : -15856888,
                cell.selected() ? -15327217 : -15265266);
        // Hover tint whose alpha grows with the animation, up to 34 out of 255.
        if (anim > 0.01f) {
            k.rect(x + 1, y + 1, size - 2, size - 2,
                    ((int) (34 * anim) << 24) | 0xF0D493);
        }
        if (cell.kind() == 0) {
            // An empty slot stops here, without icon, amount or click area.
            return;
        }
        int ix = x + (size - 16) / 2, iy = y + (size - 16) / 2;
        if (cell.kind() == 2) {
            if (!k.icon(ix, iy, cell.icon(), false, -9543604)) {
                k.itemIcon(ix, iy, cell.icon());
            }
            // Unsellable items are darkened with a translucent black overlay.
            k.rect(x + 1, y + 1, size - 2, size - 2, 0x66000000);
        } else {
            k.itemIcon(ix, iy, cell.icon());
        }
        if (!cell.amount().isEmpty()) {
            // The amount is drawn twice, the first copy offset one right and one down as a shadow.
            k.right(x + size, y + size - 8, cell.amount(), -14018040, false);
            k.right(x + size - 1, y + size - 9, cell.amount(),
                    cell.kind() == 2 ? -9543604 : -1, false);
        }
        // Only sellable (kind 1) selected cells get the check badge; selection still tints every
        // kind's background.
        if (cell.kind() == 1 && cell.selected()) {
            k.rect(x + size - 8, y + 1, 7, 7, -6567061);
            k.text(x + size - 7, y + 1, "✔", -15853048, false);
        }
        if (cell.kind() == 3) {
            k.rect(x + 2, y + 2, 4, 4, -9517344);
        }
        final int ci = idx;
        // The click sends this cell's index on the current page to the server.
        if (interact) {
            k.area(x, y, size, size, () -> {
                clickSound();
                op("cell", String.valueOf(ci)).run();
            }, false);
        }
        if (cell.tooltip() != null) {
            k.tooltip(x, y, size, size, cell.tooltip());
        }
    }

    /** Moves the keyboard selection through the filtered items. */
    private void pickStep(VendorViewData v, int dir) {
        // Walks the same filtered list the buy pane shows.
        List<VendorViewData.Row> rows = shownItems(v);
        if (rows.isEmpty()) {
            return;
        }
        // If more than one row were selected, the last one would count as current.
        int cur = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).selected()) {
                cur = i;
            }
        }
        // With nothing selected the first row is picked; otherwise the step is clamped, e.g. on
        // row 0 going up stays at 0 and nothing is sent.
        int next = cur < 0 ? 0 : Math.max(0, Math.min(rows.size() - 1, cur + dir));
        if (next != cur) {
            op(rows.get(next).action(), rows.get(next).arg()).run();
        }
    }

    @Override
    protected boolean key(int keyCode, int mods) {
        VendorViewData v = view;
        if (v == null) {
            return false;
        }
        // The two key codes treated as Enter, matching the "Kısayol: Enter" hints.
        boolean confirm = keyCode == 257 || keyCode == 335;

        // While quantity is focused, Enter submits and Escape only drops focus; other keys return
        // false so they go on to the text box.
        if (qty.isFocused()) {
            if (confirm) {
                String value = qty.getValue();
                unfocus();
                // Submits the typed value directly; an empty field is sent as "1".
                send("qty", value.isEmpty() ? "1" : value);
                return true;
            }
            if (keyCode == 256) {
                unfocus();
                return true;
            }
            return false;
        }
        if (search.isFocused()) {
            // Up and down still move the selection while the search box has focus, so the user can
            // filter and pick without leaving it.
            if (keyCode == 265 || keyCode == 264) {
                pickStep(v, keyCode == 265 ? -1 : 1);
                return true;
            }
            if (confirm || keyCode == 256) {
                unfocus();
                return true;
            }
            return false;
        }
        // Global shortcuts.
        if (keyCode >= 49 && keyCode <= 51) {
            // The 1–3 keys select tabs 0–2, as the tab tooltips advertise; pressing the current
            // tab's key is consumed without sending anything.
            int t = keyCode - 49;
            if (t != v.tab()) {
                clickSound();
                op("tab", String.valueOf(t)).run();
            }
            return true;
        }
        if (keyCode == 258) { // Tab
            clickSound();
            // floorMod wraps around, e.g. tab 0 with the reverse modifier bit gives -1, which
            // becomes 2.
            op("tab", String.valueOf(Math.floorMod(
                    v.tab() + ((mods & 1) != 0 ? -1 : 1), 3))).run();
            return true;
        }
        // Tab 1 is handled first, tab 0 by its own case, and the default covers the sell grid; a
        // tab-1 key other than Enter leaves the switch and returns false.
        switch (v.tab()) {
            case 1 -> {
                if (confirm) {
                    if (v.trash() != null && v.trash().canSell()) {
                        clickSound();
                        op("TRASH", "").run();
                    }
                    return true;
                }
            }
            default -> {
                VendorViewData.Grid g = v.grid();
                // Without a grid snapshot no sell shortcut applies.
                if (g == null) {
                    return false;
                }
                if (confirm) {
                    if (g.canSell()) {
                        clickSound();
                        op("SELL", "").run();
                    }
                    return true;
                }
                if (keyCode == 65) {
                    clickSound();
                    op("all", "").run();
                    return true;
                }
                if (keyCode == 67) {
                    clickSound();
                    op("clear", "").run();
                    return true;
                }
                // The container and page keys are consumed only when that move is allowed,
                // matching the enabled state of the on-screen arrows.
                if (keyCode == 263 && g.canPrev()) {
                    clickSound();
                    op("cont", "-1").run();
                    return true;
                }
                if (keyCode == 262 && g.canNext()) {
                    clickSound();
                    op("cont", "1").run();
                    return true;
                }
                if (keyCode == 266 && g.page() > 0) {
                    clickSound();
                    op("page", String.valueOf(g.page() - 1)).run();
                    return true;
                }
                if (keyCode == 267 && g.page() < g.pages() - 1) {
                    clickSound();
                    op("page", String.valueOf(g.page() + 1)).run();
                    return true;
                }
                return false;
            }
            case 0 -> {
                VendorViewData.Detail d = v.detail();
                if (keyCode == 265 || keyCode == 264) {
                    pickStep(v, keyCode == 265 ? -1 : 1);
                    return true;
                }
                // Ctrl+F moves focus into the search box, setting both the screen's focus and the
                // box's own flag.
                if (keyCode == 70 && (mods & 2) != 0) { // Ctrl+F
                    setFocused(search);
                    search.setFocused(true);
                    return true;
                }
                // Row stepping and search focus work even with no detail; the buy, quantity and
                // max shortcuts need one.
                if (d == null) {
                    return false;
                }
                if (confirm) {
                    if (d.canBuy()) {
                        clickSound();
                        op("BUY", "").run();
                    }
                    return true;
                }
                // Both plus keys and both minus keys send the same one-step change as the stepper
                // buttons.
                if (keyCode == 61 || keyCode == 334) {
                    clickSound();
                    op("qty+", "1").run();
                    return true;
                }
                if (keyCode == 45 || keyCode == 333) {
                    clickSound();
                    op("qty+", "-1").run();
                    return true;
                }
                if (keyCode == 77) {
                    clickSound();
                    op("max", "").run();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Clicking anywhere outside a focused text box drops its focus first, so the global
        // shortcuts work again.
        for (EditBox box : new EditBox[]{search, qty}) {
            if (box != null && box.isFocused()
                    && !box.isMouseOver(click.x(), click.y())) {
                box.setFocused(false);
                setFocused(null);
            }
        }
        // A click on the quantity field lets the base class handle it, then forces focus and
        // selects the whole value (cursor at the end, highlight at 0) so typing replaces it.
        if (qty != null && qty.isVisible()
                && qty.isMouseOver(click.x(), click.y())) {
            boolean handled = super.mouseClicked(click, doubled);
            qty.setFocused(true);
            setFocused(qty);
            qty.moveCursorToEnd(false);
            qty.setHighlightPos(0);
            return handled;
        }
        return super.mouseClicked(click, doubled);
    }
}
