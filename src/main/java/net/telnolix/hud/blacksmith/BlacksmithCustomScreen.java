/*
 * Draws and drives the client screen for the blacksmith's four services: a sidebar of four service
 * tabs plus a shop, extraction, restore or repair pane chosen by the server's current tab.
 * Incoming data is published through the static update/reset pair into a shared volatile snapshot,
 * which draw and key each read once per call. The client never switches tabs or changes items
 * locally: clicks and keys only send an operation string to the server through send, and the next
 * snapshot it publishes changes the screen. accept compares each new snapshot with the last one
 * shown to restart the slide-in or flash a completion outline. The repair pane records the figure
 * box in fig each frame, and afterKit and the mouse handlers use it to draw and rotate the player
 * model.
 */
package net.telnolix.hud.blacksmith;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.telnolix.hud.wardrobe.WardrobeCustomScreen;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Client screen for the Usta Demirci services: shop, costume extraction, max-durability
 * restore and repair.
 */
@Environment(EnvType.CLIENT)
public class BlacksmithCustomScreen extends ParchScreen {
    /**
     * Pane ids for the scrollable regions; mainPane reports ROWS as the main pane while the
     * restore tab is open and MAIN otherwise.
     */
    static final String MAIN = "main";
    static final String ROWS = "rows";
    /**
     * Layout sizes in kit units: sidebar width, sidebar entry height and gap, so each entry takes
     * 38 units vertically.
     */
    static final int SIDE_W = 132;
    static final int ENTRY_H = 34;
    static final int ENTRY_GAP = 4;
    /**
     * Side of one equipment cell in the repair pane; two of them make up the 68 units reserved
     * beside the figure.
     */
    static final int CELL = 34;
    /**
     * RGB without alpha, converted with ParchKit.argb where a full colour is needed for the
     * restore gradient.
     */
    static final int BAR_FILL = 0x6EC6E0;
    /**
     * Indexed by tab number 0 to 3, in step with TAB_LABELS, TAB_TIPS and BlacksmithViewData.TABS.
     */
    static final String[] TAB_ICONS = {
        "knglcraft:reforge_stone_protection", "minecraft:chest",
        "knglcraft:memory_fragment", "minecraft:anvil"
    };
    static final String[] TAB_LABELS = {"Zaman Parçası", "Kostüm Parçala", "Maks Dayanıklılık", "Tamir"};
    static final String[] TAB_TIPS = {
        "Koruma taşı satın al", "Kostüm set sandığını 990 Zaman Parçasına çevir",
        "Tamir Taşıyla maks dayanıklılığı yenile", "Giyili ve envanterdeki eşyaları tamir et"
    };

    /**
     * Written by update/reset and read by the draw and key paths; volatile so a snapshot published
     * from another thread is seen, and copied into a local so one call works on a single snapshot.
     */
    private static volatile BlacksmithViewData view;
    /**
     * Last snapshot passed through accept; compared by reference in draw, so accept runs once per
     * newly published object.
     */
    private BlacksmithViewData shown;
    /**
     * Rotation of the player figure, changed only by dragging and kept for the life of this screen
     * instance.
     */
    private float yaw;
    private float pitch;
    private boolean dragging;
    /**
     * Figure box {x, y, width, height} in kit units, set only while the repair pane is drawn and
     * cleared at the start of each draw.
     */
    private int[] fig;
    /**
     * Per-row {offset, height} within the restore list's scroll content, rebuilt on each restore
     * draw and used by the Up/Down keys to scroll the picked row into view.
     */
    private final List<int[]> spans = new ArrayList<>();

    public BlacksmithCustomScreen() {
        super("Usta Demirci");
    }

    /**
     * Publishes a new snapshot; the next draw sees a different reference and runs accept on it.
     */
    public static void update(BlacksmithViewData data) {
        view = data;
    }

    /**
     * Clearing the snapshot makes draw show the loading placeholder and makes key ignore input.
     */
    public static void reset() {
        view = null;
    }

    /**
     * Preferred and minimum screen sizes handed to ParchScreen.
     */
    @Override protected int prefW() { return 580; }
    @Override protected int prefH() { return 330; }
    @Override protected int minW() { return 464; }
    @Override protected int minH() { return 254; }

    @Override
    protected String mainPane() {
        // Read once so the null check and tab check use the same snapshot.
        BlacksmithViewData v = view;
        return v != null && v.tab() == 2 ? ROWS : MAIN;
    }

    // --- Server interaction ---------------------------------------------------

    private void send(String op, String arg) {
        // Every request has the same shape: action "view" plus an op name and its argument,
        // serialised to a JSON string for BlacksmithActionPayload.
        JsonObject payload = new JsonObject();
        payload.addProperty("action", "view");
        payload.addProperty("op", op);
        // A null argument is sent as an empty string so the "arg" property is always present.
        payload.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new BlacksmithActionPayload(payload.toString()));
    }

    /**
     * Wraps send so buttons and areas can carry the request and send it only when activated.
     */
    private Runnable op(String op, String arg) {
        return () -> send(op, arg);
    }

    /**
     * Chooses at most one animation per new snapshot, checked in order; the first snapshot (shown
     * is null) triggers none and is only recorded.
     */
    private void accept(ParchKit k, BlacksmithViewData next) {
        // A tab change resets both scroll panes to the top and kicks the slide value to 0, which
        // draw turns into a 12-unit offset that shrinks back as the value returns to 1.
        if (shown != null && shown.tab() != next.tab()) {
            k.scrollBy(MAIN, 0, true);
            k.scrollBy(ROWS, 0, true);
            k.kick("slide", 0f);
        } else if (shown != null && !shown.balance().equals(next.balance())) {
            k.kick("done", 1f);
        } else if (shown != null && next.tab() == 2 && shown.restore() != null && next.restore() != null
                && shown.restore().detail() != null && next.restore().detail() != null
                && Objects.equals(shown.restore().detail().slot(), next.restore().detail().slot())
                && shown.restore().detail().cur() != next.restore().detail().cur()) {
            // On the restore tab this flashes only when the same slot stays selected and its
            // current value changed, so picking a different item does not count as a completed
            // restore.
            k.kick("done", 1f);
        } else if (shown != null && next.tab() == 1 && shown.extract() != null && next.extract() != null
                && shown.extract().chests() != next.extract().chests()) {
            k.kick("done", 1f);
        }
        // Recorded after the comparisons so the checks above see the previous snapshot.
        shown = next;
    }

    // --- Drawing ---------------------------------------------------------------

    @Override
    protected void draw(ParchKit k) {
        // Cleared so a stale figure box from an earlier repair frame cannot be drawn or dragged on
        // other tabs.
        fig = null;
        k.close(this::onClose);
        // Until the first snapshot arrives only the header and a loading message are drawn.
        BlacksmithViewData v = view;
        if (v == null) {
            k.header("USTA DEMİRCİ", null);
            k.empty(k.w() / 2, k.h() / 2, "Demirci yükleniyor", null);
            return;
        }
        if (v != shown) accept(k, v);

        k.header(v.title(), null);
        // Right edge of the balance readout, inset 40 units from the screen width.
        int rightEdge = k.w() - 14 - 16 - 10;
        k.moneyRight(rightEdge, 11, v.balance(), -997530, false);
        // The extra 11 units is the same allowance added when centring costs on the buy cards.
        int moneyW = k.width(v.balance(), false) + 11;
        int labelW = k.width("Bakiye", false);
        // The "Bakiye" label sits 4 units left of the money text; the tooltip then covers label,
        // gap and money together.
        int labelX = rightEdge - moneyW - 4 - labelW;
        k.text(labelX, 11, "Bakiye", -5728902, false);
        k.tooltip(labelX, 9, labelW + 4 + moneyW, 12, "Bakiyen: " + v.balance());

        int top = 36;
        // Panes receive this bottom coordinate as their h parameter, not a height; they subtract
        // their own top from it.
        int bottom = k.h() - 14;
        int bodyH = bottom - top;

        sidebar(k, v, 14, top, bottom);

        int mx = 14 + SIDE_W + 12;
        int mw = k.w() - 14 - mx;
        // Turns the slide value into a horizontal offset: 0 gives 12, 0.5 gives 6, 1 gives 0, so a
        // freshly kicked pane eases in from the right.
        int slide = Math.round(12f * (1f - k.anim("slide", 1f, 9f)));
        int sx = mx + slide;

        // Tab 0 and any unknown tab number fall to the shop pane; a pane whose section is null
        // draws nothing.
        switch (v.tab()) {
            case 1 -> { if (v.extract() != null) extract(k, v.extract(), sx, top, mw, bottom); }
            case 2 -> { if (v.restore() != null) restore(k, v.restore(), sx, top, mw, bottom); }
            case 3 -> { if (v.repair() != null) repair(k, v.repair(), sx, top, mw, bottom); }
            default -> { if (v.shop() != null) shop(k, v.shop(), sx, top, mw, bottom); }
        }
        // After a kick to 1, "done" eases toward 0; the outline is skipped once it falls to 0.01
        // or below.
        float done = k.anim("done", 0f, 1.4f);
        if (done > 0.01f) {
            // The fade scales the alpha byte: at done 0.5 the alpha is 0x60 on the same RGB.
            k.outline(mx - 4, top - 4, mw + 8, bodyH + 8, (int) (0xC0 * done) << 24 | 0x9BCB6B);
        }
    }

    // --- Sidebar ----------------------------------------------------------------

    private void sidebar(ParchKit k, BlacksmithViewData v, int x, int y, int bottom) {
        k.text(x + 2, y, "HİZMETLER", -9543604, false);
        // Exactly four entries are drawn, one per tab index, regardless of how many tabs the data
        // might list.
        int ry = y + 12;
        for (int i = 0; i < 4; i++) {
            boolean on = v.tab() == i;
            // Hover is ignored on the active entry so it never shows the hover highlight.
            boolean hot = !on && k.in(x, ry, SIDE_W, ENTRY_H);
            // Each entry keeps its own hover and selection animation keys, so highlights fade
            // independently.
            float hv = k.anim("tab:" + i, hot ? 1f : 0f, 14f);
            float ha = k.anim("tabsel:" + i, on ? 1f : 0f, 10f);
            k.card(x, ry, SIDE_W, ENTRY_H, on ? 0xF0C766 : 0x6E5A40, hv, on);
            if (ha > 0.01f) {
                // Selection fill grows from the left with the animation: at ha 0.5 it covers half
                // of the 130 inner units.
                k.rect(x + 1, ry + 1, Math.round((SIDE_W - 2) * ha), ENTRY_H - 2, (int) (0x18 * ha) << 24 | 0xF0C766);
            }
            k.slot(x + 7, ry + 7, 20, on ? 1f : hv);
            k.itemIcon(x + 9, ry + 7 + 2, TAB_ICONS[i]);
            List<String> lines = k.wrap(TAB_LABELS[i], SIDE_W - 40, on);
            // Vertically centres the wrapped label: two lines give (34 − 20) / 2 + 1 = 8 units
            // below the entry top.
            int ty = ry + (ENTRY_H - lines.size() * 10) / 2 + 1;
            for (String line : lines) {
                k.text(x + 33, ty, line, on ? -994157 : ParchKit.mix(-1385536, -994157, hv), on);
                ty += 10;
            }
            // Copied to an effectively final local so the lambda captures this entry's index.
            int index = i;
            // Only inactive entries are clickable; clicking asks the server to switch tabs rather
            // than changing tab locally.
            if (!on) k.area(x, ry, SIDE_W, ENTRY_H, () -> send("tab", String.valueOf(index)));
            // Shortcut shown is i + 1, matching the number keys handled in key.
            k.tooltip(x, ry, SIDE_W, ENTRY_H, BlacksmithViewData.TABS[i] + "\n" + TAB_TIPS[i] + "\nKısayol: " + (i + 1));
            ry += ENTRY_H + ENTRY_GAP;
        }
        // The 40-unit note is drawn only when it fits more than 4 units below the last entry, so
        // short screens drop it.
        int noteY = bottom - 40;
        if (noteY > ry + 4) {
            k.well(x, noteY, SIDE_W, 40, true);
            List<String> tip = k.wrap("Demirci işleri için Usta Demirci'nin yanında ol.", SIDE_W - 12, false);
            int ty = noteY + (40 - tip.size() * 10) / 2 + 1;
            for (String line : tip) {
                k.text(x + 6, ty, line, -9543604, false);
                ty += 10;
            }
        }
    }

    // --- Shop pane ---------------------------------------------------------------

    private void shop(ParchKit k, BlacksmithViewData.Shop s, int x, int y, int w, int h) {
        // Content width is 9 units narrower than the given width.
        int cw = w - 9;
        String detail = String.join(" ", s.description());

        int iconW = 48;
        int bodyX = x + iconW + 10;
        int bodyW = cw - iconW - 16;
        List<String> nameLines = k.wrap(s.name(), bodyW, true);
        List<String> detailLines = k.wrap(detail, bodyW, false);
        // Hero text height: top pad, name lines, 12 for the price line, detail lines and bottom
        // pad; one name and two detail lines give 56.
        int ownedRowH = 8 + nameLines.size() * 10 + 12 + detailLines.size() * 10 + 6;
        // The card is at least the icon slot plus 12 tall, so that example is raised to 60.
        int heroH = Math.max(iconW + 12, ownedRowH);

        List<String> tipLines = k.wrap(String.join(" ", s.tip()), cw - 20, false);
        int tipCardH = 18 + tipLines.size() * 10;
        // Full scroll content height, summing the hero card, section headers, 64-unit buy row,
        // gaps and tip card in the order they are drawn below; it must change whenever that layout
        // does.
        int content = heroH + 8 + 12 + 64 + 8 + 12 + tipCardH;

        // The returned scroll offset shifts every following y, so the whole pane scrolls as one
        // until endPane.
        y -= k.pane(MAIN, x, y, cw, h - y, content);

        // Hero card: item icon + name + price.
        k.card(x, y, cw, heroH, 0xF0C766, 0f, false);
        k.slot(x + 6, y + 6, iconW, 0.6f);
        if (!k.icon(x + 14, y + 14, s.icon(), true, 0xFFFFFFFF)) k.itemIcon(x + 22, y + 22, s.icon());
        int cy = y + 8;
        for (String line : nameLines) {
            k.text(bodyX, cy, line, -994157, true);
            cy += 10;
        }
        k.money(bodyX, cy + 1, s.price(), -997530, false);
        cy += 12;
        for (String line : detailLines) {
            k.text(bodyX, cy, line, -5728902, false);
            cy += 10;
        }
        k.tooltip(x, y, cw, heroH, s.name() + "\n" + s.price() + "\n" + detail);
        y += heroH + 8;

        // Buy row.
        k.section(x, y, cw, "MİKTAR SEÇ");
        k.right(x + cw, y, s.owned(), -1385536, false);
        y += 12;
        int count = s.buys().size();
        int gutter = 8;
        // Buy cards split the width evenly after 8-unit gutters; with 400 units and 3 buys each is
        // (400 − 16) / 3 = 128. Zero buys skip the division.
        int bw = count == 0 ? 0 : (cw - gutter * (count - 1)) / count;
        int bh = 64;
        for (int i = 0; i < count; i++) {
            BlacksmithViewData.Buy buy = s.buys().get(i);
            int bx = x + i * (bw + gutter);
            boolean hot = k.in(bx, y, bw, bh);
            float hv = k.anim("buy:" + i, hot ? 1f : 0f, 12f);
            k.card(bx, y, bw, bh, buy.canAfford() ? 0xF0C766 : 0x6E5A40, hv, false);
            k.itemIcon(bx + 8, y + 6, s.icon());
            k.text(bx + 28, y + 10, "×" + buy.amount(), -994157, true);
            int costW = k.width(buy.cost(), false);
            k.money(bx + (bw - (costW + 11)) / 2, y + 28, buy.cost(),
                    buy.canAfford() ? -997530 : -2068134, false);
            // The button fits the label plus 16 units of padding, at least 40 and at most the card
            // width minus 10.
            int bBtn = Math.min(bw - 10, Math.max(k.width(buy.label(), false) + 16, 40));
            String bt = k.width(buy.label(), false) + 16 <= bw - 10 ? buy.label() : "AL";
            if (bt.equals("AL")) bBtn = Math.min(bw - 10, k.width(bt, false) + 24);
            // Unaffordable buys get style 3 and no action, so clicking them sends nothing.
            k.button("b" + i, bx + (bw - bBtn) / 2, y + bh - 22, bBtn, 16, bt, buy.canAfford() ? 0 : 3,
                    false, buy.canAfford() ? op("BUY", String.valueOf(buy.amount())) : null);
            k.tooltip(bx, y, bw, bh, buy.amount() + " Zaman Parçası: " + buy.cost()
                    + (buy.canAfford() ? "" : "\nBakiye yetersiz"));
        }
        y += bh + 8;

        // Tip card that switches to the costume extraction tab.
        k.section(x, y, cw, "İPUCU");
        y += 12;
        boolean hot = k.in(x, y, cw, tipCardH);
        float tipHot = k.anim("tipcard", hot ? 1f : 0f, 12f);
        k.card(x, y, cw, tipCardH, 0x9BCB6B, tipHot, false);
        int ty = y + 6;
        for (String line : tipLines) {
            k.text(x + 10, ty, line, ParchKit.mix(-5728902, -1385536, tipHot), false);
            ty += 10;
        }
        k.text(x + 10, ty + 1, "KOSTÜM PARÇALA ›", ParchKit.mix(-997530, -994157, tipHot), false);
        // Switches to tab 1 through the server like a sidebar click.
        k.area(x, y, cw, tipCardH, op("tab", "1"));
        k.tooltip(x, y, cw, tipCardH, "KOSTÜM PARÇALA sekmesine geç (2)");
        k.endPane();
    }

    // --- Extract pane --------------------------------------------------------------

    private void extract(ParchKit k, BlacksmithViewData.Extract x, int px, int py, int w, int h) {
        k.text(px, py, "Kostüm Parçalama", -994157, true);
        int y = py + 12;
        for (String line : k.wrap("Kostüm set sandıklarını saf koruma gücüne dönüştür. Mor, Yeşil ya da "
                + "Kırmızı Ruh Biçici set sandığı bir seferde 990 Zaman Parçası verir.", w, false)) {
            k.text(px, y, line, -5728902, false);
            y += 10;
        }

        int buttonY = h - 22;
        List<String> noteLines = k.wrap(x.note(), w, false);
        int noteH = noteLines.size() * 10;
        int noteY = buttonY - 6 - noteH;
        int infoBottom = noteY - 14;
        int slotW = 56;
        int slotGap = 50;
        int row = slotW * 2 + slotGap;
        int rx = px + (w - row) / 2;
        // Centres the slot pair plus its 26 units of captions between the intro text and the count
        // line, with at least 6 units of gap; y 60 and infoBottom 200 give slotY 60 + 29 = 89.
        int slotY = y + Math.max(6, (infoBottom - (y + slotW + 26)) / 2);

        // In: set chest.
        k.slot(rx, slotY, slotW, x.canExtract() ? 0.6f + 0.4f * k.pulse(1.8f) : 0.2f);
        // The chest icon is tinted darker when the player holds no chests; if icon cannot draw it,
        // itemIcon is used instead.
        if (!k.icon(rx + 12, slotY + 12, x.chestIcon(), true, x.chests() > 0 ? 0xFFFFFFFF : 0xFF555555))
            k.itemIcon(rx + 20, slotY + 20, x.chestIcon());
        // Out: the resulting item.
        int ox = rx + slotW + slotGap;
        k.slot(ox, slotY, slotW, x.canExtract() ? 0.8f : 0.2f);
        if (!k.icon(ox + 12, slotY + 12, x.stoneIcon(), true, 0xFFFFFFFF))
            k.itemIcon(ox + 20, slotY + 20, x.stoneIcon());
        // Animated conversion arrow.
        float drift = (k.time() * (x.canExtract() ? 1.2f : 0.4f)) % 1f;
        for (int i = 0; i < 3; i++) {
            // Each of the three chevrons lags the previous by a third of a cycle, so a brightness
            // wave moves across them; alpha stays between 0.3 and 1.0.
            float a = (float) (0.3 + 0.7 * Math.max(0.0, Math.sin((drift - i / 3f) * Math.PI * 2)));
            k.text(rx + slotW + 12 + i * 9, slotY + slotW / 2 - 4, "›", ((int) (0xFF * a)) << 24 | 0xF0C766, true);
        }
        int captionY = slotY + slotW + 5;
        k.center(rx + slotW / 2, captionY, "1 ×", -1385536, true);
        k.center(rx + slotW / 2, captionY + 10, "Set Sandığı", -5728902, false);
        k.center(ox + slotW / 2, captionY, "990 ×", -6567061, true);
        k.center(ox + slotW / 2, captionY + 10, "Zaman Parçası", -5728902, false);
        k.tooltip(rx, slotY, row, slotW + 26, "Mor, Yeşil ya da Kırmızı Ruh Biçici set sandığı → 990 Zaman Parçası");

        // Count text is highlighted only when at least one chest is held.
        k.text(px, infoBottom, x.count(), x.chests() > 0 ? -1385536 : -5728902, false);
        y = noteY;
        for (String line : noteLines) {
            k.text(px, y, line, x.canExtract() ? -9543604 : -2068134, false);
            y += 10;
        }
        // When extraction is not possible the button shows a different label, style 3 and no
        // action, and its tooltip falls back to the note.
        k.button("extract", px, buttonY, w, 22,
                x.canExtract() ? "1 KOSTÜM SANDIĞINI PARÇALA" : "PARÇALANACAK SANDIK YOK",
                x.canExtract() ? 1 : 3, x.canExtract(), x.canExtract() ? op("EXTRACT", "") : null);
        k.tooltip(px, buttonY, w, 22,
                x.canExtract() ? "1 sandık → 990 Zaman Parçası\nKısayol: Enter" : x.note());
    }

    // --- Restore pane --------------------------------------------------------------

    private void restore(ParchKit k, BlacksmithViewData.Restore x, int px, int py, int w, int h) {
        // List takes 48% of the width after the 14-unit gap, but never under 136; w 400 gives 386
        // × 48 / 100 = 185.
        int listW = Math.max(136, (w - 14) * 48 / 100);
        int dx = px + listW + 14;
        int dw = px + w - dx;

        k.text(px, py, "HASARLI EŞYALAR", -9543604, false);
        k.right(px + listW, py, String.valueOf(x.rows().size()), -5728902, false);
        int listY = py + 13;
        int listH = h - listY;

        // Damaged-item list.
        spans.clear();
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (BlacksmithViewData.Row row : x.rows()) {
            int lines = k.wrap(row.name(), listW - 30, false).size();
            // Row height fits its wrapped name plus 12 units, at least 26; three lines give 42.
            int rh = Math.max(26, 12 + lines * 10);
            heights.add(rh);
            // Offsets count a 3-unit gap after each row, matching the cy steps in the drawing loop
            // below.
            spans.add(new int[] {total, rh});
            total += rh + 3;
        }
        k.well(px - 3, listY - 3, listW + 6, listH + 6, false);
        // The trailing gap is removed from the content height, and an empty list yields 0 rather
        // than −3.
        int off = k.pane(ROWS, px, listY, listW, listH, Math.max(0, total - 3));
        int cy = listY - off;
        for (int i = 0; i < x.rows().size(); i++) {
            BlacksmithViewData.Row row = x.rows().get(i);
            int rh = heights.get(i);
            // Only rows overlapping the visible list window are drawn; rows outside still advance
            // cy.
            if (cy + rh >= listY && cy <= listY + listH) {
                // The selected row has no action; other rows ask the server to pick their slot.
                k.row("rr:" + row.slot(), px, cy, listW, rh, row.selected(),
                        row.selected() ? null : op("pick", String.valueOf(row.slot())));
                k.itemIcon(px + 5, cy + (rh - 16) / 2, row.icon());
                int ty = cy + 4;
                for (String line : k.wrap(row.name(), listW - 30, false)) {
                    k.text(px + 25, ty, line, row.selected() ? -994157 : -1385536, row.selected());
                    ty += 10;
                }
                // Divisor is at least 1, so a zero cap draws an empty bar instead of dividing by
                // zero.
                k.bar("rb:" + row.slot(), px + 25, cy + rh - 6, listW - 31, 2,
                        (double) row.cur() / Math.max(1, row.cap()), BAR_FILL);
                k.tooltip(px, cy, listW, rh, row.tooltip() + (row.selected() ? "" : "\nTıkla: seç (↑ / ↓)"));
            }
            cy += rh + 3;
        }
        k.endPane();
        // The empty message is drawn after endPane, over the empty well.
        if (x.rows().isEmpty()) {
            k.empty(px + listW / 2, listY + listH / 2, "Maks dayanıklılığı düşmüş eşya yok.", null);
        }

        // Detail pane for the selected item.
        BlacksmithViewData.Detail d = x.detail();
        // Without a selected item the detail side shows only a hint and the button is not drawn.
        if (d == null) {
            k.empty(dx + dw / 2, (py + h) / 2, "Onarılacak eşya yok", "Soldan bir eşya seç");
            return;
        }
        int iconW = 40;
        k.slot(dx, py, iconW, 0.6f);
        if (!k.icon(dx + 4, py + 4, d.icon(), true, 0xFFFFFFFF)) k.itemIcon(dx + 12, py + 12, d.icon());
        int nameY = py + 2;
        for (String line : k.wrap(d.name(), dw - iconW - 8, true)) {
            k.text(dx + iconW + 8, nameY, line, -994157, true);
            nameY += 10;
        }
        k.text(dx + iconW + 8, nameY + 1, d.level(), -5728902, false);

        int sy = Math.max(py + iconW, nameY + 11) + 8;
        k.stat(dx, sy, dw, "Maks dayanıklılık", d.cur() + " / " + d.cap(), -1385536);
        sy += 12;
        int cap = Math.max(1, d.cap());
        // Preview of one restore, capped at the maximum: cur 85 of 100 previews 95, cur 95
        // previews 100.
        int restoredCap = Math.min(d.cap(), d.cur() + 10);
        // Durability bar: pulsing preview under the current value.
        k.rect(dx, sy, dw, 8, -15988474);
        k.rect(dx, sy, Math.round((float) (dw * restoredCap) / cap), 8,
                (int) (0x50 + 0x50 * k.pulse(1.4f)) << 24 | 0x9BCB6B);
        // Keyed per slot so each item's bar animates toward its own current fraction.
        float anim = k.anim("restore:" + d.slot(), (float) d.cur() / cap, 6f);
        k.gradient(dx, sy, Math.round(dw * anim), 8, ParchKit.mix(ParchKit.argb(BAR_FILL), 0xFFFFFFFF, 0.18),
                ParchKit.mix(ParchKit.argb(BAR_FILL), 0xFF000000, 0.2));
        k.tooltip(dx, sy, dw, 8, "Mavi: şimdiki · Yeşil: onarımdan sonra\n" + d.after());
        sy += 12;
        k.text(dx, sy, d.after(), -6567061, false);
        sy += 14;
        k.itemIcon(dx, sy - 4, d.fragIcon());
        k.text(dx + 20, sy, d.fragments(), d.canRestore() ? -1385536 : -2068134, false);

        // Note fills the body so the button is anchored to the pane floor.
        int bodyY = sy + 14;
        int buttonY = h - 20;
        List<String> noteLines = k.wrap(d.note(), dw, false);
        int noteH = noteLines.size() * 10;
        // The note scrolls inside whatever space is left above the button, at least 10 units tall,
        // keeping the button fixed near the bottom.
        off = k.pane("rnote", dx, bodyY, dw, Math.max(10, buttonY - 6 - bodyY), noteH);
        cy = bodyY - off;
        for (String line : noteLines) {
            k.text(dx, cy, line, -9543604, false);
            cy += 10;
        }
        k.endPane();
        k.button("restore", dx, buttonY, dw, 20, "TAMİR TAŞIYLA ONAR",
                d.canRestore() ? 1 : 3, d.canRestore(), d.canRestore() ? op("RESTORE", "") : null);
        k.tooltip(dx, buttonY, dw, 20,
                "1 Tamir Taşı: +10 maks dayanıklılık\n" + d.after() + (d.canRestore() ? "\nKısayol: Enter" : ""));
    }

    // --- Repair pane -------------------------------------------------------------------

    private void repair(ParchKit k, BlacksmithViewData.Repair x, int px, int py, int w, int h) {
        // Figure width is what remains after both slot columns, gaps and a 150-unit card area,
        // clamped to 60–110; w 400 gives 162, clamped to 110.
        int figW = Math.max(60, Math.min(110, w - 68 - 8 - 150 - 12));
        // Two 34-unit cell columns plus the figure and an 8-unit gap.
        int leftW = 68 + figW + 8;
        int cardX = px + leftW + 12;
        int cardW = px + w - cardX;
        // 118 is three cells at a 42-unit step (2 × 42 + 34); the column is centred vertically in
        // the figure's height.
        int cardsY = py + Math.max(0, (h - 14 - py - 118) / 2);

        // Figure starts one cell width plus 4 units right of px, between the two cell columns.
        int figX = px + 34 + 4;
        k.well(figX, py, figW, h - 14 - py, true);
        // Recorded for afterKit and mouseClicked, which convert it to screen coordinates.
        fig = new int[] {figX, py, figW, h - 14 - py};
        k.tooltip(figX, py, figW, h - 14 - py, "Sürükle: döndür");

        // Column pairs: left side before the figure, right side after.
        for (int i = 0; i < x.slots().size() && i < 6; i++) {
            // At most six slots are drawn: indices 0–2 go in the left column and 3–5 in the right,
            // with i % 3 giving the row.
            int col = i < 3 ? px : figX + figW + 4;
            slot(k, x.slots().get(i), i, col, cardsY + (i % 3) * 42);
        }
        k.center(px + leftW / 2, h - 9, "Hasarlı parçaya tıkla: onar", -9543604, false);

        k.section(cardX, py, cardW, "TAMİR MERKEZİ");
        int ty = py + 14;
        // Each card returns its bottom, so the next card and the note stack under it with fixed
        // gaps.
        ty = costCard(k, "worn", cardX, ty, cardW, x.worn(), x.wornCost(), x.wornDamaged(),
                "GİYİLİLERİ ONAR", x.canWorn(), "REPAIR_WORN",
                "Zırh, ana el ve yan el" + (x.wornCost().isEmpty() ? "" : "\n" + x.wornCost())
                        + (x.canWorn() ? "\nKısayol: Enter" : ""));
        ty += 6;
        ty = costCard(k, "all", cardX, ty, cardW, x.all(), x.allCost(), x.allDamaged(),
                "ENVANTERİ ONAR", x.canAll(), "REPAIR_ALL",
                "Çanta, kısayol çubuğu ve giyili her şey" + (x.allCost().isEmpty() ? "" : "\n" + x.allCost()));

        ty += 8;
        List<String> noteLines = k.wrap("Envanter tamiri giyili eşyaları da kapsar; her şey bir kez ücretlendirilir.", cardW, false);
        // The note scrolls within the space remaining down to the pane bottom, at least 10 units.
        int off = k.pane("repnote", cardX, ty, cardW, Math.max(10, h - ty), noteLines.size() * 10);
        int cy = ty - off;
        for (String line : noteLines) {
            k.text(cardX, cy, line, -9543604, false);
            cy += 10;
        }
        k.endPane();
    }

    /** Repair-cost card: caption, optional money line and a repair button. Returns its bottom. */
    private int costCard(ParchKit k, String id, int x, int y, int w, String caption, String cost,
            boolean damaged, String buttonLabel, boolean can, String opName, String tip) {
        List<String> lines = k.wrap(caption, w - 12, false);
        // Card height: 8 pad, caption lines, 12 for the money line if present, then button
        // spacing; one caption line with a cost gives 58.
        int ch = 8 + lines.size() * 10 + (cost.isEmpty() ? 0 : 12) + 4 + 18 + 6;
        k.card(x, y, w, ch, damaged ? 0xE0715A : 0x9BCB6B, 0f, false);
        int ly = y + 6;
        for (String line : lines) {
            k.text(x + 8, ly, line, damaged ? -2068134 : -6567061, false);
            ly += 10;
        }
        if (!cost.isEmpty()) {
            k.money(x + 8, ly + 1, cost, -997530, false);
            ly += 12;
        }
        k.button(id, x + 6, ly + 4, w - 12, 18, buttonLabel,
                can ? 0 : 3, false, can ? op(opName, "") : null);
        k.tooltip(x, y, w, ch, tip);
        // Callers add their own gap before placing the next element.
        return y + ch;
    }

    /** One equipment slot cell. */
    private void slot(ParchKit k, BlacksmithViewData.Slot s, int i, int x, int y) {
        // A cell is clickable only when its item is damaged and the repair is affordable; only
        // then does hover animate.
        boolean tap = s.damaged() && s.canAfford();
        boolean hot = k.in(x, y, CELL, CELL);
        float hv = k.anim("ws:" + i, hot && tap ? 1f : 0f, 14f);
        if (s.damaged()) {
            // Damaged cells get an outline whose alpha pulses between 0x80 and 0xFF.
            k.outline(x - 1, y - 1, CELL + 2, CELL + 2, (int) (0x80 + 0x7F * k.pulse(1.4f)) << 24 | 0xE0715A);
        }
        k.slot(x, y, CELL, hv);
        if (!s.hasItem()) {
            k.center(x + CELL / 2, y + 13, s.label(), -9543604, false);
        } else {
            if (!k.icon(x + 1, y + 1, s.icon(), true, 0xFFFFFFFF)) k.itemIcon(x + 9, y + 8, s.icon());
            // The durability bar is skipped for items with no maximum, which also avoids dividing
            // by zero.
            if (s.max() > 0) {
                int bar = CELL - 8;
                k.rect(x + 4, y + CELL - 5, bar, 2, -15988474);
                // Remaining fraction of the 26-unit bar: max 100 with damage 25 gives round(19.5)
                // = 20 units.
                k.rect(x + 4, y + CELL - 5, Math.round(bar * (float) (s.max() - s.damage()) / s.max()), 2,
                        s.damaged() ? -2068134 : -6567061);
            }
        }
        // Sends the slot's key with the repair request.
        if (tap) k.area(x, y, CELL, CELL, op("REPAIR_SLOT", s.key()));
        k.tooltip(x, y, CELL, CELL, s.tooltip());
    }

    @Override
    protected void afterKit(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        // Draws only while the repair pane set fig this frame and a player and kit exist.
        if (fig == null || minecraft == null || minecraft.player == null || kit == null) return;
        int left = kit.screenX(fig[0] + 2);
        int top = kit.screenY(fig[1] + 2);
        int right = kit.screenX(fig[0] + fig[2] - 2);
        int bottom = kit.screenY(fig[1] + fig[3] - 2);
        // Model size follows the smaller of 60% of the box width and 28% of its height, scaled to
        // screen; a 110 × 200 box gives 56 before scaling, never under 8.
        int size = Math.round(Math.min(fig[2] * 0.6f, fig[3] * 0.28f) * kit.scale());
        WardrobeCustomScreen.drawRotatablePlayer(graphics, left, top, right, bottom,
                Math.max(8, size), yaw, pitch, minecraft.player);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doublePlay) {
        // Kit widgets get the click first, so buttons overlapping the figure still work.
        if (super.mouseClicked(event, doublePlay)) return true;
        if (event.button() != 0 || fig == null || kit == null) return false;
        int left = kit.screenX(fig[0]);
        int top = kit.screenY(fig[1]);
        int right = kit.screenX(fig[0] + fig[2]);
        int bottom = kit.screenY(fig[1] + fig[3]);
        // Uses the full figure box rather than the 2-unit inset used for drawing.
        if (event.x() >= left && event.x() < right && event.y() >= top && event.y() < bottom) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any left release ends a drag, even outside the figure.
        if (event.button() == 0) dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (dragging) {
            // Horizontal drag spins freely: 10 units right lowers yaw by 15.
            yaw -= (float) deltaX * 1.5f;
            // Vertical tilt is clamped to ±25.
            pitch = Math.max(-25f, Math.min(25f, pitch + (float) deltaY * 0.8f));
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    // --- Keyboard ------------------------------------------------------------------------

    @Override
    protected boolean key(int code, int mods) {
        BlacksmithViewData v = view;
        if (v == null) return false;
        // Treats the 1–4 key codes as consecutive, so key 1 maps to tab 0; pressing the current
        // tab's key is still consumed.
        if (code >= InputConstants.KEY_1 && code <= InputConstants.KEY_4) {
            int tab = code - InputConstants.KEY_1;
            if (tab != v.tab()) {
                clickSound();
                send("tab", String.valueOf(tab));
            }
            return true;
        }
        if (code == InputConstants.KEY_TAB) {
            clickSound();
            // floorMod wraps both ways: Shift+Tab on tab 0 gives floorMod(−1, 4) = 3, Tab on tab 3
            // gives 0.
            send("tab", String.valueOf(Math.floorMod(v.tab() + ((mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1), 4)));
            return true;
        }
        if (code == InputConstants.KEY_RETURN || code == InputConstants.KEY_NUMPADENTER) {
            // run sits last in each && chain, so a request is sent only when every check before it
            // passes; the shop tab has no Enter action and tab 3 uses only the worn-items repair.
            boolean done = switch (v.tab()) {
                case 1 -> v.extract() != null && v.extract().canExtract() && run("EXTRACT");
                case 2 -> v.restore() != null && v.restore().detail() != null && v.restore().detail().canRestore()
                        && run("RESTORE");
                case 3 -> v.repair() != null && v.repair().canWorn() && run("REPAIR_WORN");
                default -> false;
            };
            if (done) clickSound();
            return true;
        }
        if (v.tab() == 2 && v.restore() != null && (code == InputConstants.KEY_UP || code == InputConstants.KEY_DOWN)) {
            List<BlacksmithViewData.Row> rows = v.restore().rows();
            // Arrow keys on the restore tab are consumed even with nothing to pick.
            if (rows.isEmpty()) return true;
            int selected = -1;
            // Finds the selected row by scanning; if several were marked, the last wins.
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).selected()) selected = i;
            // With no selection the first row is picked; otherwise the step is clamped, so Down on
            // the last row changes nothing and sends nothing.
            int next = selected < 0 ? 0 : Math.max(0, Math.min(rows.size() - 1, selected + (code == InputConstants.KEY_DOWN ? 1 : -1)));
            if (next != selected) {
                clickSound();
                send("pick", String.valueOf(rows.get(next).slot()));
                // Scrolls the list using spans from the last draw; the size check guards against
                // spans built from an older, shorter row list.
                if (next < spans.size()) kit.reveal(ROWS, spans.get(next)[0], spans.get(next)[0] + spans.get(next)[1]);
            }
            return true;
        }
        return false;
    }

    /**
     * Always true so it can end the && chains in key after sending.
     */
    private boolean run(String op) {
        send(op, "");
        return true;
    }
}
