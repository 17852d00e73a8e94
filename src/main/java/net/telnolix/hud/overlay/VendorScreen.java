/*
 * Client-side vendor window that draws whatever VendorShopView snapshot is currently published
 * through setView and turns every click or shortcut into a JSON request sent with
 * ClientPlayNetworking. Each frame, renderContent reads the snapshot once and draws one of three
 * tabs: a searchable item list with a buy panel, a sell-all list for trash loot, or a paged grid
 * of cells to pick and sell. The screen changes no shop data itself; its only local state is the
 * two edit boxes and the arg of the last item scrolled into view. Both edit boxes are created
 * hidden in init and shown only on frames where layoutBox places them.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Panel screen with a fixed 600×340 panel and a 464×254 inner area, whose whole content comes from
 * the static view field.
 */
@Environment(EnvType.CLIENT)
public class VendorScreen extends PanelScreen {
    /**
     * Pane ids passed to beginPane, scrollPane and ensureVisible, and returned by getMainPane;
     * they must stay distinct so each pane keeps its own scroll position.
     */
    static final String LIST = "vendor_list";
    static final String DESC = "vendor_desc";
    static final String TRASH = "vendor_trash";
    /**
     * Vertical gap between list rows; it is added after every row, and the trailing one is removed
     * again from the content height.
     */
    static final int ROW_GAP = 3;
    /**
     * Quantity chips drawn left to right under the quantity bar; drawing stops at the first chip
     * that would cross the right edge, so later presets can be dropped on narrow panels.
     */
    static final int[] PRESETS = {
            1, 10, 64, 99
    };

    /**
     * Static and volatile, so every method copies it into a local once and uses only that copy,
     * which keeps a clearView call made between two checks from turning the value null halfway
     * through a frame or key press.
     */
    private static volatile VendorShopView view;

    /**
     * Arg of the item the list last scrolled to, so a selection is brought into view once instead
     * of on every frame.
     */
    private String revealed = "";
    private EditBox search;
    private EditBox qty;

    public VendorScreen() {
        super(Localization.translate("Genel Satıcı"));
    }

    public static void setView(VendorShopView v) {
        view = v;
    }

    public static void clearView() {
        view = null;
    }

    @Override
    protected int getPanelWidth() {
        return 600;
    }

    @Override
    protected int getPanelHeight() {
        return 340;
    }

    @Override
    protected int getInnerWidth() {
        return 464;
    }

    @Override
    protected int getInnerHeight() {
        return 254;
    }

    /**
     * Tab 1 uses the trash pane; every other tab, and the state with no view, falls back to the
     * list pane.
     */
    @Override
    protected String getMainPane() {
        VendorShopView current = view;
        return current != null && current.tab() == 1 ? TRASH : LIST;
    }

    @Override
    protected void init() {
        super.init();
        // Created at a dummy position and size; layoutBox sets the real bounds each frame from the
        // panel's virtual coordinates.
        search = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal(Localization.translate("Ara"))));
        search.setMaxLength(32);
        search.setBordered(false);
        search.setHint(Component.literal(Localization.translate("Ürün ara")));
        search.setVisible(false);
        // Any change to the search text scrolls the list back to the top, because the old offset
        // may point past the end of the shorter filtered list.
        search.setResponder(text -> {
            if (kit != null) {
                kit.scrollPane(LIST, 0, true);
            }
        });
        qty = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal("1")));
        qty.setMaxLength(4);
        qty.setBordered(false);
        qty.setVisible(false);
        // Keeps only ASCII digits, for example "1a2" becomes "12"; setValue fires this responder
        // again, but the second pass finds nothing to strip, so it stops.
        qty.setResponder(text -> {
            String digits = text.replaceAll("[^0-9]", "");
            if (!digits.equals(text)) {
                qty.setValue(digits);
            }
        });
    }

    /**
     * Every request shares one shape, for example {"action":"view","op":"qty","arg":"5"}; a null
     * arg is sent as an empty string.
     */
    private void sendAction(String op, String arg) {
        JsonObject o = new JsonObject();
        o.addProperty("action", "view");
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new VendorActionPayload(o.toString()));
    }

    /**
     * Callbacks built here clear edit-box focus before sending, so after any action
     * handleKeyShortcut is back on the tab shortcuts instead of the edit-box branches.
     */
    private Runnable createAction(String op, String arg) {
        return () -> {
            clearFocus();
            sendAction(op, arg);
        };
    }

    private void clearFocus() {
        if (search != null) {
            search.setFocused(false);
        }
        if (qty != null) {
            qty.setFocused(false);
        }
        setFocused(null);
    }

    /**
     * Maps a virtual rectangle onto screen pixels through the renderer and centres the 8-unit text
     * line in it: with vh 16 the box starts 4 units down. Width and height scale with the renderer
     * but never go below 10 and 8.
     */
    private void layoutBox(HudPanelRenderer r, EditBox box, int vx, int vy, int vw, int vh) {
        box.setX(r.toScreenX(vx));
        box.setY(r.toScreenY(vy + (vh - 8) / 2));
        box.setWidth(Math.max(10, Math.round(vw * r.getScale())));
        box.setHeight(Math.max(8, Math.round(9.0F * r.getScale())));
        box.setVisible(true);
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        VendorShopView v = view;
        // Both boxes start each frame hidden; only the layout code of the active pane shows them
        // again, so a box from another tab never stays on screen.
        search.setVisible(false);
        qty.setVisible(false);
        r.drawCloseButton(this::onClose);
        // Until a snapshot arrives, only a header and a loading line are drawn, and no tab, box or
        // action is offered.
        if (v == null) {
            r.drawHeader(Localization.translate("GENEL SATICI"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Tüccar yükleniyor"), null);
            return;
        }
        r.drawHeader(v.title(), null);
        ShopFormat.drawBalance(r, v.balance());
        int tabsTop = 36;
        int bottom = r.getHeight() - 14;
        int innerL = 14;
        int innerR = r.getWidth() - 14;

        List<String> tabNames = List.of(Localization.translate(VendorShopView.TABS[0]), Localization.translate(VendorShopView.TABS[1]), Localization.translate(VendorShopView.TABS[2]));
        int tabX = innerL;
        // Tooltip areas assume each tab is its bold label width plus 16, laid side by side from
        // innerL; the hint shows key i+1, which matches the 1–3 shortcuts in handleKeyShortcut.
        for (int i = 0; i < tabNames.size(); i++) {
            int width = r.textWidth(tabNames.get(i), true) + 16;
            r.addTooltip(tabX, tabsTop, width, 16,
                    Localization.translate("{0} (kısayol: {1})", tabNames.get(i), i + 1));
            tabX += width;
        }
        // Clicking a tab only asks for it; the shown tab changes when a new snapshot reports it.
        r.drawTabs("vtabs", innerL, tabsTop, tabNames, v.tab(), index -> {
            playClickSound();
            createAction("tab", String.valueOf(index)).run();
        });

        int contentTop = tabsTop + 22;
        // Tab values other than 1 and 2 draw the item list.
        switch (v.tab()) {
            case 1 -> renderTrash(r, v.trash(), innerL, contentTop, innerR, bottom);
            case 2 -> renderGrid(r, v.grid(), innerL, contentTop, innerR, bottom);
            default -> renderList(r, v, innerL, contentTop, innerR, bottom);
        }
    }

    /**
     * Case-insensitive substring filter using Turkish lowercasing on both sides; an empty or blank
     * query keeps every item in its original order. renderList and moveSelection both use it, so
     * arrow keys move through exactly the rows on screen.
     */
    private List<VendorShopView.VendorItem> filterItems(VendorShopView v) {
        String query = ShopFormat.toTurkishLower(search.getValue().trim());
        List<VendorShopView.VendorItem> shown = new ArrayList<>();
        for (VendorShopView.VendorItem item : v.items()) {
            if (!query.isEmpty() && !ShopFormat.toTurkishLower(item.name()).contains(query)) {
                continue;
            }
            shown.add(item);
        }
        return shown;
    }

    private void renderList(HudPanelRenderer r, VendorShopView v, int innerL, int top, int innerR, int bottom) {
        // The list takes 42% of the inner span, clamped to 180–240: a span of 500 gives 210, and a
        // span of 400 gives 168, which is raised to 180.
        int listWidth = Math.max(180, Math.min(240, (innerR - innerL) * 42 / 100));
        int infoL = innerL + listWidth;
        boolean focused = search.isFocused();
        r.drawSlot(innerL, top, listWidth, 16, focused);
        r.drawText(innerL + 4, top + 4, "⌕", focused ? -997530 : -9543604, false);
        // The box starts 14 units in, after the magnifier glyph, and is 18 units narrower than the
        // slot.
        layoutBox(r, search, innerL + 14, top, listWidth - 18, 16);
        r.addTooltip(innerL, top, listWidth, 16,
                Localization.translate("Ürünleri isimle süz (Ctrl+F)"));

        int listTop = top + 22;
        int listHeight = bottom - listTop;
        int rowW = listWidth - 8;
        List<VendorShopView.VendorItem> items = filterItems(v);

        // Row heights are measured before drawing because beginPane needs the total content height
        // up front. A row is at least 24 high, otherwise 10 per wrapped line plus 6, so three
        // lines give 36. The wrap width must match the one in renderItem, or drawn rows would not
        // fit their measured heights.
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (VendorShopView.VendorItem item : items) {
            int priceStart = r.textWidth(item.c1(), false) + 8 + 3;
            int lines = r.wrapText(item.name(), rowW - 32 - priceStart - 10, item.selected()).size();
            int height = Math.max(24, lines * 10 + 6);
            heights.add(height);
            total += height + ROW_GAP;
        }
        // Drops the gap counted after the last row; an empty list gives 0.
        int listContent = Math.max(0, total - ROW_GAP);
        r.drawPanel(innerL - 3, listTop - 3, listWidth + 6, listHeight + 6, false);
        // beginPane returns the current scroll offset; subtracting it from listTop gives the
        // screen y of the first row.
        int y = listTop - r.beginPane(LIST, innerL, listTop, rowW, listHeight, listContent);
        int flowY = 0;
        for (int i = 0; i < items.size(); i++) {
            VendorShopView.VendorItem item = items.get(i);
            int height = heights.get(i);
            // Rows outside the visible band are skipped for drawing, but the loop still advances y
            // and checks selection, so off-screen selections can be revealed.
            if (y + height >= listTop && y <= listTop + listHeight) {
                renderItem(r, item, innerL, y, rowW, height);
            }
            // scroll a newly selected item into view once
            if (item.selected() && !item.arg().equals(revealed)) {
                revealed = item.arg();
                // flowY is the row's offset inside the unscrolled content, which is what
                // ensureVisible works with, unlike y, which already includes the scroll.
                r.ensureVisible(LIST, flowY, flowY + height);
            }
            y += height + ROW_GAP;
            flowY += height + ROW_GAP;
        }
        r.endPane();
        // Two empty cases: the vendor has no items at all, or the search removed them all, in
        // which case a hint about clearing the search is added.
        if (items.isEmpty()) {
            r.drawTitledLine(innerL + listWidth / 2, listTop + listHeight / 2,
                    v.items().isEmpty() ? Localization.translate("Tüccarda ürün yok") : Localization.translate("Eşleşen ürün yok"),
                    v.items().isEmpty() ? null : Localization.translate("Aramayı temizle"));
        }

        renderDetail(r, v.detail(), infoL + 18, top, innerR, bottom);
    }

    private void renderItem(HudPanelRenderer r, VendorShopView.VendorItem item, int x, int y, int rowW,
                            int rowHeight) {
        // The row id is "v:" plus the item's arg; a selected row gets no click handler, so
        // clicking it again sends nothing.
        r.drawRow("v:" + item.arg(), x, y, rowW, rowHeight, item.selected(),
                item.selected() ? null : () -> {
                    playClickSound();
                    createAction(item.action(), item.arg()).run();
                });
        boolean hovered = r.isHovered(x, y, rowW, rowHeight);
        // The icon frame is lit when the row is hovered or selected.
        r.drawSquareFrame(x + 4, y + (rowHeight - 20) / 2, 20, hovered || item.selected() ? 1f : 0f);
        r.drawItemSimple(x + 6, y + (rowHeight - 20) / 2 + 2, item.icon());
        int priceStart = r.textWidth(item.c1(), false) + 8 + 3;
        List<String> lines = r.wrapText(item.name(), rowW - 32 - priceStart - 10,
                item.selected());
        // Centres the wrapped name vertically: a 36-high row with 3 lines starts at (36−30)/2+1 =
        // 4.
        int textY = y + (rowHeight - lines.size() * 10) / 2 + 1;
        for (String line : lines) {
            r.drawText(x + 30, textY, line, item.selected() ? -994157 : -1385536, item.selected());
            textY += 10;
        }
        r.drawCoinLabelRight(x + rowW - 6, y + (rowHeight - 8) / 2 + 1, item.c1(), -997530, false);
        // Unselected rows add a second tooltip line telling that a click selects them.
        r.addTooltip(x, y, rowW, rowHeight, item.tooltip()
                + (item.selected() ? "" : "\n" + Localization.translate("Tıkla: seç")));
    }

    /**
     * Builds the buy panel top-down: icon and name, unit price, a scrollable description, then a
     * footer anchored to the bottom. The footer's height is reserved first as 64 plus 10 per note
     * line, so two note lines put footTop 84 above bottom, and the description gets whatever space
     * is left.
     */
    private void renderDetail(HudPanelRenderer r, VendorShopView.VendorItemDetail d, int x, int top, int innerR,
                              int bottom) {
        int width = innerR - x;
        r.drawPanel(x - 4, top - 2, width + 8, bottom - top + 4, true);
        // With no detail, only the panel and a message are drawn; the quantity box stays hidden
        // because layoutBox is never reached.
        if (d == null) {
            r.drawTitledLine(x + width / 2, (top + bottom) / 2, Localization.translate("Tüccarda ürün yok"), null);
            return;
        }
        String buyLabel = Localization.translate("SATIN AL");
        int buyWidth = Math.max(96, r.textWidth(buyLabel, true) + 24);
        List<String> note = r.wrapText(d.note(), width, false);
        int footTop = bottom - (64 + note.size() * 10);
        int textWidth = width - 12;

        r.drawSquareFrame(x, top + 4, 38, 1f);
        // If the larger item or icon cannot be drawn, the plain item is drawn inside the frame
        // instead.
        if (!r.drawItemOrIcon(x + 3, top + 7, d.icon(), true, -1)) {
            r.drawItemSimple(x + 11, top + 15, d.icon());
        }
        List<String> head = r.wrapText(d.name(), textWidth - 16 - 32, true);
        int textY = top + 7;
        for (String line : head) {
            r.drawShadowedText(x + 48, textY, line, -994157, true);
            textY += 11;
        }
        String unit = d.unit();
        // Keeps only the text after the last ": ", for example "Price: 12" becomes "12", because
        // the caption is drawn separately; a string without ": " is kept whole.
        int colon = unit.lastIndexOf(": ");
        if (colon >= 0) {
            unit = unit.substring(colon + 2);
        }
        String unitLabel = Localization.translate("Birim fiyat");
        r.drawText(x + 48, textY + 1, unitLabel, -5728902, false);
        r.drawCoinLabel(x + 48 + r.textWidth(unitLabel + " ", false), textY + 1, unit, -997530, false);


        // The description starts at least 46 below top so it clears the 38-unit icon frame even
        // when the name is a single line.
        int descTop = Math.max(top + 46, textY + 14);
        // Uses the text field when it has content; otherwise the description lines are joined with
        // spaces into one paragraph before wrapping.
        String line = d.text() != null && !d.text().isBlank()
                ? d.text()
                : String.join(" ", d.description());
        List<String> desc = r.wrapText(line,
                textWidth, false);
        int y = descTop + 2;
        int areaH = footTop - 8 - y;
        // The description section, heading included, is only drawn when more than 12 units are
        // free above the footer; the 13 units of the heading are then taken from the scroll area.
        if (areaH > 12) {
            r.drawLabelWithRule(x, y, textWidth, Localization.translate("AÇIKLAMA"));
            y += 13;
            areaH -= 13;
            int descStart = r.beginPane(DESC, x, y, textWidth, areaH, desc.size() * 10);
            int descY = y - descStart;
            for (String line2 : desc) {
                r.drawText(x, descY, line2, -1385536, false);
                descY += 10;
            }
            r.endPane();
        }

        r.drawFadingLine(x, innerR, footTop - 4);

        int bar = footTop + 2;
        String qtyCaption = Localization.translate("Adet");
        r.drawText(x, bar + 4, qtyCaption, -5728902, false);
        int minusX = x + r.textWidth(qtyCaption, false) + 8;
        int small = 16;
        // The minus and plus buttons send a relative change through "qty+", while the chips and
        // the typed value send an absolute one through "qty".
        r.drawButton("vminus", minusX, bar, small, small, "-", 0, false, () -> {
            playClickSound();
            createAction("qty+", "-1").run();
        });
        r.addTooltip(minusX, bar, small, small, Localization.translate("Bir azalt (-)"));
        int fieldX = minusX + small + 3;
        int fieldWidth = 44;
        r.drawSlot(fieldX, bar, fieldWidth, 16, qty.isFocused());
        layoutBox(r, qty, fieldX + 4, bar, fieldWidth - 8, 16);
        // Copies the server's quantity into the box only while it is unfocused, so text being
        // typed is not overwritten on every frame.
        if (!qty.isFocused() && !qty.getValue().equals(d.qty())) {
            qty.setValue(d.qty());
            qty.moveCursorToStart(false);
        }
        r.addTooltip(fieldX, bar, fieldWidth, 16,
                Localization.translate("Adedi yaz ve Enter (en fazla {0})", 2000));
        r.drawButton("vplus", fieldX + fieldWidth + 3, bar, small, small, "+", 0, false, () -> {
            playClickSound();
            createAction("qty+", "1").run();
        });
        r.addTooltip(fieldX + fieldWidth + 3, bar, small, small, Localization.translate("Bir artır (+)"));
        String maxLabel = Localization.translate("MAKS");
        int maxX = fieldX + fieldWidth + 3 + small + 3;
        int maxWidth = r.textWidth(maxLabel, false) + 16;
        r.drawButton("vmax", maxX, bar, maxWidth, small, maxLabel, 0, false, () -> {
            playClickSound();
            createAction("max", "").run();
        });
        r.addTooltip(maxX, bar, maxWidth, small, Localization.translate("Bakiyenin yettiği kadar (M)"));

        int chipY = bar + small + 4;
        int chipX = x;
        int chipFont = 14;
        // A chip is active when the quantity string equals the preset exactly; it then uses button
        // style 0 instead of 4 and gets a one-pixel underline.
        for (int preset : PRESETS) {
            String label = "×" + preset;
            int chipW = r.textWidth(label, false) + 16;
            if (chipX + chipW > innerR) {
                break;
            }
            boolean active = d.qty().equals(String.valueOf(preset));
            r.drawButton("vp" + preset, chipX, chipY, chipW, chipFont, label, active ? 0 : 4, false, () -> {
                playClickSound();
                createAction("qty", String.valueOf(preset)).run();
            });
            if (active) {
                r.fillRect(chipX + 3, chipY + chipFont - 2, chipW - 6, 1, -997530);
            }
            r.addTooltip(chipX, chipY, chipW, chipFont, Localization.translate("{0} adet", preset));
            chipX += chipW + 4;
        }

        // The note sits 20 below the chip row and is tinted by canBuy, in the same colours used
        // for the total.
        int noteY = chipY + 20;
        for (String line2 : note) {
            r.drawText(x, noteY, line2, d.canBuy() ? -9543604 : -2068134, false);
            noteY += 10;
        }

        int barY = bottom - 20;
        String totalCaption = Localization.translate("Toplam");
        r.drawText(x, barY + 6, totalCaption, -5728902, false);
        r.drawCoinLabel(x + r.textWidth(totalCaption, false) + 6,
                barY + 6, d.total(),
                d.canBuy() ? -997530 : -2068134, true);
        // The buy button is enabled and given a callback only when canBuy is true; otherwise it
        // gets style 3 and a null action.
        r.drawButton("vbuy", innerR - buyWidth, barY, buyWidth, 20, buyLabel,
                d.canBuy() ? 1 : 3, d.canBuy(), d.canBuy() ? createAction("BUY", "") : null);
        // The tooltip repeats quantity, name, total and note, and names the Enter shortcut only
        // when buying is possible.
        r.addTooltip(innerR - buyWidth, barY, buyWidth, 20,
                d.qty() + " × " + d.name() + "\n"
                        + Localization.translate("Toplam: {0}", d.total()) + "\n" + d.note()
                        + (d.canBuy() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    /**
     * Three columns: the name starts at innerL+30, the count is right-aligned at amountRight, and
     * the earnings are right-aligned at priceRight. A 34-unit footer under the list holds the
     * total and the sell-all button.
     */
    private void renderTrash(HudPanelRenderer r, VendorShopView.SellPanel t, int innerL, int top, int innerR, int bottom) {
        int width = innerR - innerL;
        int footer = 34;
        int bodyBottom = bottom - footer;
        int amountRight = innerR - 8 - 96;
        int priceRight = innerR - 8 - 4;

        r.drawText(innerL + 30, top, Localization.translate("ÇÖP GANİMET"), -9543604, false);
        r.drawTextRight(amountRight, top, Localization.translate("ADET"), -9543604, false);
        r.drawTextRight(priceRight, top, Localization.translate("KAZANÇ"), -9543604, false);

        int listTop = top + 13;
        int listHeight = bodyBottom - 8 - listTop;
        int rowW = width - 8;
        r.drawPanel(innerL - 3, listTop - 3, width + 6, listHeight + 6, false);

        // Names wrap to stop 50 units before the right edge of the count column.
        int nameWidth = amountRight - 50 - (innerL + 30);
        List<List<String>> rows = new ArrayList<>();
        int total = 0;
        // Same measure-then-draw pattern as the item list: rows are at least 22 high, or 10 per
        // line plus 6, with a 2-unit gap; the trailing gap is removed from the content height.
        for (VendorShopView.VendorItem row : t.rows()) {
            List<String> lines = r.wrapText(row.name(), nameWidth, false);
            rows.add(lines);
            total += Math.max(22, lines.size() * 10 + 6) + 2;
        }
        int y = listTop - r.beginPane(TRASH, innerL, listTop, rowW, listHeight, Math.max(0, total - 2));
        for (int i = 0; i < t.rows().size(); i++) {
            VendorShopView.VendorItem row = t.rows().get(i);
            List<String> lines = rows.get(i);
            int rowHeight = Math.max(22, lines.size() * 10 + 6);
            if (y + rowHeight >= listTop && y <= listTop + listHeight) {
                boolean hot = r.isHovered(innerL, y, rowW, rowHeight);
                // The hover fill eases toward 1 or 0 under a key built from the row index, so each
                // row animates on its own.
                float fill = r.animate("trash:" + i, hot ? 1f : 0f, 14f);
                r.drawAccentPanel(innerL, y, rowW, rowHeight, 9202222, fill, false);
                r.drawItemSimple(innerL + 8, y + (rowHeight - 16) / 2, row.icon());
                int textY = y + (rowHeight - lines.size() * 10) / 2 + 1;
                for (String line : lines) {
                    r.drawText(innerL + 30, textY, line, -1385536, false);
                    textY += 10;
                }
                r.drawTextRight(amountRight - 8, y + (rowHeight - 8) / 2, row.c1(), -5728902, false);
                r.drawCoinLabelRight(priceRight, y + (rowHeight - 8) / 2, row.c2(), -997530, false);
                r.addTooltip(innerL, y, rowW, rowHeight, row.tooltip());
            }
            y += rowHeight + 2;
        }
        r.endPane();

        if (t.rows().isEmpty()) {
            r.drawTitledLine(innerL + width / 2, listTop + listHeight / 2,
                    Localization.translate("Envanterinde ve çantalarında çöp ganimet yok"),
                    Localization.translate("Canavarlardan düşen çöp ganimetler burada bozdurulur"));
        }

        String label = Localization.translate("TÜM ÇÖPLERİ BOZDUR");
        int buttonWidth = r.textWidth(label, true) + 24;
        int buttonY = bodyBottom + (footer - 20) / 2;
        r.drawFadingLine(innerL, innerR, bodyBottom - 4);
        // The total text wraps to the width left of the button and is centred vertically in the
        // footer.
        List<String> totals = r.wrapText(t.total(), width - buttonWidth - 12, false);
        int totalY = bodyBottom + (footer - totals.size() * 10) / 2;
        for (String line : totals) {
            r.drawText(innerL, totalY, line, t.canSell() ? -997530 : -5728902, false);
            totalY += 10;
        }
        // Sell-all is enabled only when canSell is true; Enter on this tab checks the same flag.
        r.drawButton("vtrash", innerR - buttonWidth, buttonY, buttonWidth, 20, label,
                t.canSell() ? 1 : 3, t.canSell(), t.canSell() ? createAction("TRASH", "") : null);
        r.addTooltip(innerR - buttonWidth, buttonY, buttonWidth, 20,
                Localization.translate("Çöp ganimetlerin hepsini sat") + "\n" + t.total()
                        + (t.canSell() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    /**
     * Sale grid with 9 columns and as many rows as the cells need, rounded up: 20 cells make 3
     * rows, and no cells still make 1. The selection summary and action buttons sit in a side
     * column on the right.
     */
    private void renderGrid(HudPanelRenderer r, VendorShopView.CellPage g, int innerL, int top, int innerR, int bottom) {
        int sideWidth = Math.max(140, Math.min(180, (innerR - innerL) * 32 / 100));
        int areaR = innerR - sideWidth - 14;
        int areaWidth = areaR - innerL;
        int columns = 9;
        int rows = Math.max(1, (g.cells().size() + columns - 1) / columns);

        int nav = top;
        // Arrows that switch between containers send "cont" with −1 or 1; when a direction is not
        // allowed they get style 3 and no action.
        r.drawButton("vcprev", innerL, nav, 18, 16, "◀",
                g.canPrev() ? 0 : 3, false,
                g.canPrev() ? () -> {
                    playClickSound();
                    createAction("cont", "-1").run();
                } : null);
        r.drawButton("vcnext", areaR - 18, nav, 18, 16, "▶",
                g.canNext() ? 0 : 3, false,
                g.canNext() ? () -> {
                    playClickSound();
                    createAction("cont", "1").run();
                } : null);
        r.addTooltip(innerL, nav, 18, 16, Localization.translate("Önceki yer (Sol ok)"));
        r.addTooltip(areaR - 18, nav, 18, 16, Localization.translate("Sonraki yer (Sağ ok)"));
        r.drawTextCenter((innerL + areaR) / 2, nav + 4, g.container(), -994157, true);
        r.addTooltip(innerL + 22, nav, areaWidth - 44, 16,
                Localization.translate("Satılacak eşyaların yeri: envanter ya da bir çanta"));

        int gridTop = nav + 22;
        // Space for the page bar is held back only when there is more than one page.
        int pia = g.pages() > 1 ? 20 : 0;
        // Slot size is the smaller of the fit per column and the fit per row, with at least 4 rows
        // assumed, then clamped to 18–30. Each cell is 2 smaller than its slot, which leaves the
        // gap, and the last gap is dropped from gridWidth so the grid centres exactly.
        int slotSize = Math.max(18, Math.min(30, Math.min(areaWidth / columns,
                (bottom - gridTop - pia) / Math.max(4, rows))));
        int cell = slotSize - 2;
        int gridWidth = slotSize * columns - 2;
        int startX = innerL + (areaWidth - gridWidth) / 2;
        r.drawPanel(startX - 4, gridTop - 4, gridWidth + 8, slotSize * rows + 6,
                false);
        // Cell i goes to column i % 9 and row i / 9; its index also keys the hover animation and
        // is the arg sent on click.
        for (int i = 0; i < g.cells().size(); i++) {
            renderCell(r, g.cells().get(i), i, startX + i % columns * slotSize,
                    gridTop + i / columns * slotSize, cell);
        }
        // Pages are zero-based in the snapshot and shown one-based, for example page 0 of 3 reads
        // "1 / 3".
        if (g.pages() > 1) {
            int pageY = bottom - 16;
            int mid = (innerL + areaR) / 2;
            boolean canPrev = g.page() > 0;
            boolean canNext = g.page() < g.pages() - 1;
            r.drawButton("vpprev", mid - 46, pageY, 18, 16, "◀",
                    canPrev ? 0 : 3, false,
                    canPrev ? () -> {
                        playClickSound();
                        createAction("page", String.valueOf(g.page() - 1)).run();
                    } : null);
            r.drawTextCenter(mid, pageY + 4,
                    (g.page() + 1) + " / " + g.pages(), -5728902, false);
            r.drawButton("vpnext", mid + 28, pageY, 18, 16, "▶",
                    canNext ? 0 : 3, false,
                    canNext ? () -> {
                        playClickSound();
                        createAction("page", String.valueOf(g.page() + 1)).run();
                    } : null);
            r.addTooltip(mid - 46, pageY, 92, 16,
                    Localization.translate("Sayfa (Page Up / Page Down)"));
        }

        int rx = innerR - sideWidth;
        r.drawPanel(rx - 4, top - 2, sideWidth + 8, bottom - top + 4, true);
        int y = top + 4;
        r.drawLabelWithRule(rx, y, sideWidth - 4, Localization.translate("SEÇİM"));
        y += 14;
        for (String line : r.wrapText(g.summary(), sideWidth - 4, false)) {
            r.drawText(rx, y, line, g.canSell() ? -6567061 : -5728902, false);
            y += 10;
        }
        y += 6;
        String all = Localization.translate("TÜMÜNÜ SEÇ");
        String clear = Localization.translate("TEMİZLE");
        r.drawButton("vall", rx, y, sideWidth - 4, 18, all, 0, false, () -> {
            playClickSound();
            createAction("all", "").run();
        });
        r.addTooltip(rx, y, sideWidth - 4, 18,
                Localization.translate("Satılabilen her şeyi seç (silah ve zırhlar hariç)\nKısayol: A"));
        y += 22;
        r.drawButton("vclr", rx, y, sideWidth - 4, 18, clear, 0, false, () -> {
            playClickSound();
            createAction("clear", "").run();
        });
        r.addTooltip(rx, y, sideWidth - 4, 18, Localization.translate("Seçimi temizle (C)"));
        y += 28;
        // The colour legend is drawn only if its roughly 52 units still fit above the sell
        // button's area.
        if (y + 52 < bottom - 26) {
            r.drawLabelWithRule(rx, y, sideWidth - 4, Localization.translate("RENKLER"));
            y += 14;
            y = renderWrappedLabel(r, rx, y, sideWidth - 4, -6567061,
                    Localization.translate("Seçili"));
            y = renderWrappedLabel(r, rx, y, sideWidth - 4, -9517344,
                    Localization.translate("Çanta: tıkla, içini aç"));
            y = renderWrappedLabel(r, rx, y, sideWidth - 4, -8766930,
                    Localization.translate("Tüccara satılamaz"));
        }
        String sell = Localization.translate("SEÇİLENLERİ SAT");
        int sellY = bottom - 22;
        // Sell is enabled and wired only when canSell is true, like the sell-all and buy buttons.
        r.drawButton("vsell", rx, sellY, sideWidth - 4, 20, sell,
                g.canSell() ? 1 : 3, g.canSell(), g.canSell() ? createAction("SELL", "") : null);
        r.addTooltip(rx, sellY, sideWidth - 4, 20,
                g.summary() + (g.canSell() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    /**
     * Draws an 8×8 swatch with a 6×6 dark centre, which leaves a one-unit ring in the given
     * colour, then the wrapped label; returns the y for the next entry, 2 units below the last
     * line.
     */
    private int renderWrappedLabel(HudPanelRenderer r, int x, int y, int width, int dot, String label) {
        r.fillRect(x, y + 1, 8, 8, dot);
        r.fillRect(x + 1, y + 2, 6, 6, -15856888);
        for (String line : r.wrapText(label, width - 14, false)) {
            r.drawText(x + 13, y + 1, line, -5728902, false);
            y += 10;
        }
        return y + 2;
    }

    // cell kinds: 0 empty, 1 sellable item, 2 item the vendor does not buy, 3 bag
    private void renderCell(HudPanelRenderer r, VendorShopView.VendorSlot cell, int index, int x, int y, int s) {
        // Only sellable items (kind 1) and bags (kind 3) react to hover and clicks.
        boolean clickable = cell.kind() == 1 || cell.kind() == 3;
        boolean hot = clickable && r.isHovered(x, y, s, s);
        float hover = r.animate("vcell:" + index, hot ? 1f : 0f, 14f);

        // The border colour comes from the kind; kind 1 and any unlisted kind use the default
        // branch, which is fixed when selected and otherwise blends between two colours by the
        // hover amount.
        int stroke = switch (cell.kind()) {
            case 0 -> -14016230;
            case 2 -> -8766930;
            case 3 -> -9517344;
            default -> cell.selected()
                    ? -6567061
                    : HudPanelRenderer.blendColor(-12964316, -3563446, hover);
        };
        r.fillRect(x, y, s, s, stroke);
        r.fillGradientRect(x + 1, y + 1, s - 2, s - 2,
                cell.selected() ? -14800364 : -15856888,
                cell.selected() ? -15327217 : -15265266);
        // Adds a warm tint whose alpha byte is 34 × hover, so a fully hovered cell gets alpha 34.
        if (hover > 0.01f) {
            r.fillRect(x + 1, y + 1, s - 2, s - 2,
                    ((int) (34.0F * hover) << 24) | 0xF0D493);
        }
        if (cell.kind() == 0) {
            return;
        }
        int iconX = x + (s - 16) / 2;
        int iconY = y + (s - 16) / 2;
        // Items the vendor does not buy are drawn and then covered with a translucent black fill
        // so they look dimmed.
        if (cell.kind() == 2) {
            if (!r.drawItemOrIcon(iconX, iconY, cell.icon(), false, -9543604)) {
                r.drawItemSimple(iconX, iconY, cell.icon());
            }
            r.fillRect(x + 1, y + 1, s - 2, s - 2, 0x66000000);
        } else {
            r.drawItemSimple(iconX, iconY, cell.icon());
        }
        // The amount is drawn twice: first one unit down and right in a dark colour as a shadow,
        // then on top in the foreground colour.
        if (!cell.amount().isEmpty()) {
            r.drawTextRight(x + s, y + s - 8, cell.amount(), -14018040, false);
            r.drawTextRight(x + s - 1, y + s - 9, cell.amount(),
                    cell.kind() == 2 ? -9543604 : 0xFFFFFFFF, false);
        }
        if (cell.kind() == 1 && cell.selected()) {
            r.fillRect(x + s - 8, y + 1, 7, 7, -6567061);
            r.drawText(x + s - 7, y + 1, "✔", -15853048, false);
        }
        if (cell.kind() == 3) {
            r.fillRect(x + 2, y + 2, 4, 4, -9517344);
        }
        if (clickable) {
            int target = index;
            // Clicking a bag or sellable item sends "cell" with the cell's index on the current
            // page.
            r.addHitZoneWithSound(x, y, s, s, () -> {
                playClickSound();
                createAction("cell", String.valueOf(target)).run();
            }, false);
        }
        if (cell.tooltip() != null) {
            r.addTooltip(x, y, s, s, cell.tooltip());
        }
    }

    /**
     * Finds the last selected item in the filtered list and moves by delta, clamped to the ends;
     * with no selection it jumps to the first item. With 5 items and item 4 selected, delta +1
     * stays at 4 and sends nothing, so holding a key at an edge sends no requests.
     */
    private void moveSelection(VendorShopView v, int delta) {
        List<VendorShopView.VendorItem> items = filterItems(v);
        if (items.isEmpty()) {
            return;
        }
        int current = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected()) {
                current = i;
            }
        }
        int next = current < 0 ? 0
                : Math.max(0, Math.min(items.size() - 1, current + delta));
        if (next != current) {
            createAction(items.get(next).action(), items.get(next).arg()).run();
        }
    }

    // key codes are GLFW key codes
    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        // Keys are checked in order: quantity box, search box, the 1–3 tab keys, Tab, then keys
        // for the current tab. Returning false means the key was not handled here.
        VendorShopView v = view;
        if (v == null) {
            return false;
        }
        // Both Enter and keypad Enter count as confirm.
        boolean enter = keyCode == 257 || keyCode == 335;
        // While the quantity box has focus, Enter sends the typed value, or "1" when it is empty,
        // and Escape only drops focus; every other key returns false.
        if (qty.isFocused()) {
            if (enter) {
                String value = qty.getValue();
                clearFocus();
                sendAction("qty", value.isEmpty() ? "1" : value);
                return true;
            }
            if (keyCode == 256) {
                clearFocus();
                return true;
            }
            return false;
        }
        // While searching, Up and Down still move the selection so the list can be browsed without
        // leaving the box; Enter or Escape drops focus.
        if (search.isFocused()) {
            if (keyCode == 265 || keyCode == 264) {
                moveSelection(v, keyCode == 265 ? -1 : 1);
                return true;
            }
            if (enter || keyCode == 256) {
                clearFocus();
                return true;
            }
            return false;
        }
        // Keys 1–3 pick tabs 0–2; pressing the key of the current tab is consumed without sending
        // anything.
        if (keyCode >= 49 && keyCode <= 51) {
            int tab = keyCode - 49;
            if (tab != v.tab()) {
                playClickSound();
                createAction("tab", String.valueOf(tab)).run();
            }
            return true;
        }
        // Tab moves to the next tab and Shift+Tab to the previous one; floorMod wraps around, so
        // Shift+Tab on tab 0 gives −1, which becomes 2.
        if (keyCode == 258) {
            playClickSound();
            createAction("tab", String.valueOf(Math.floorMod(v.tab()
                    + ((modifiers & 1) != 0 ? -1 : 1), 3))).run();
            return true;
        }
        switch (v.tab()) {
            case 0 -> {
                VendorShopView.VendorItemDetail d = v.detail();
                if (keyCode == 265 || keyCode == 264) {
                    moveSelection(v, keyCode == 265 ? -1 : 1);
                    return true;
                }
                // Ctrl+F focuses the search box, and both the screen's focus and the box's own
                // flag are set.
                if (keyCode == 70 && (modifiers & 2) != 0) {
                    setFocused(search);
                    search.setFocused(true);
                    return true;
                }
                // The remaining list keys need a detail snapshot; without one they go unhandled.
                if (d == null) {
                    return false;
                }
                // Enter is consumed even when buying is not possible, so it never reaches other
                // handlers on this tab.
                if (enter) {
                    if (d.canBuy()) {
                        playClickSound();
                        createAction("BUY", "").run();
                    }
                    return true;
                }
                // "=" or keypad plus adds one, "-" or keypad minus removes one, and M asks for the
                // maximum.
                if (keyCode == 61 || keyCode == 334) {
                    playClickSound();
                    createAction("qty+", "1").run();
                    return true;
                }
                if (keyCode == 45 || keyCode == 333) {
                    playClickSound();
                    createAction("qty+", "-1").run();
                    return true;
                }
                if (keyCode == 77) {
                    playClickSound();
                    createAction("max", "").run();
                    return true;
                }
            }
            case 1 -> {
                if (enter) {
                    if (v.trash() != null && v.trash().canSell()) {
                        playClickSound();
                        createAction("TRASH", "").run();
                    }
                    return true;
                }
            }
            // On the grid, the arrow and page keys are handled only when that move is allowed, so
            // at a limit they return false instead of being consumed.
            default -> {
                VendorShopView.CellPage g = v.grid();
                if (g == null) {
                    return false;
                }
                if (enter) {
                    if (g.canSell()) {
                        playClickSound();
                        createAction("SELL", "").run();
                    }
                    return true;
                }
                if (keyCode == 65) {
                    playClickSound();
                    createAction("all", "").run();
                    return true;
                }
                if (keyCode == 67) {
                    playClickSound();
                    createAction("clear", "").run();
                    return true;
                }
                if (keyCode == 263 && g.canPrev()) {
                    playClickSound();
                    createAction("cont", "-1").run();
                    return true;
                }
                if (keyCode == 262 && g.canNext()) {
                    playClickSound();
                    createAction("cont", "1").run();
                    return true;
                }
                if (keyCode == 266 && g.page() > 0) {
                    playClickSound();
                    createAction("page", String.valueOf(g.page() - 1)).run();
                    return true;
                }
                if (keyCode == 267 && g.page() < g.pages() - 1) {
                    playClickSound();
                    createAction("page", String.valueOf(g.page() + 1)).run();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click outside a focused edit box removes focus from it before the click is passed on.
        for (EditBox box : new EditBox[]{search, qty}) {
            if (box != null && box.isFocused() && !box.isMouseOver(event.x(), event.y())) {
                box.setFocused(false);
                setFocused(null);
            }
        }
        // A click on the visible quantity box is handled by the base class first, then the box is
        // focused and its whole value selected, from the end back to 0, so typing replaces the old
        // number.
        if (qty != null && qty.isVisible() && qty.isMouseOver(event.x(), event.y())) {
            boolean consumed = super.mouseClicked(event, doubleClick);
            qty.setFocused(true);
            setFocused(qty);
            qty.moveCursorToEnd(false);
            qty.setHighlightPos(0);
            return consumed;
        }
        return super.mouseClicked(event, doubleClick);
    }

}
