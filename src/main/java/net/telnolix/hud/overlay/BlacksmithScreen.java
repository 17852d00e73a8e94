/*
 * Draws the blacksmith panel on the client from a model the server pushes through the static
 * setView, and sends every click or key press back as a JSON "view" action. renderContent reads
 * the current model once per frame, plays a slide or success flash when a new model arrives, then
 * draws the sidebar and one of four sections chosen by the model's tab index. The section
 * renderers record row spans and the figure box during the frame. The key and mouse handlers rely
 * on these for list navigation and for rotating the player preview. Nothing changes locally on a
 * click; the screen waits for the server to send the next model.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithBuyOption;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithEntry;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithExtract;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithRepair;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithRepairSlot;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithRestore;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithRestoreDetail;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithRestoreRow;
import net.telnolix.hud.overlay.BlacksmithView.BlacksmithShop;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Usta Demirci panel: a sidebar and one screen with four sections
 * (Dükkan / Kostüm Parçalama / Maks Dayanıklılık / Tamir). Every action is sent
 * to the server as a {@code view} op.
 */
@Environment(EnvType.CLIENT)
public class BlacksmithScreen extends PanelScreen {
    /** Scroll pane keys. */
    static final String MAIN = "main";
    static final String ROWS = "rows";
    static final String XROWS = "xrows";

    /**
     * Sidebar entry width and height, the gap between entries, and the square cell size that is
     * reused for icon medallions and repair slots.
     */
    static final int SIDE_W = 132;
    static final int ENTRY_H = 34;
    static final int ENTRY_GAP = 4;
    static final int CELL = 34;
    /**
     * RGB without alpha, used as the wear bar fill and, after opaque(), as the base of the
     * durability gradient.
     */
    static final int BAR_FILL = 0x6EC6E0;

    /** Icons / short labels / helper text for the four sidebar sections. */
    static final String[] TAB_ICONS = {
        "knglcraft:reforge_stone_protection",
        "minecraft:chest",
        "knglcraft:memory_fragment",
        "minecraft:anvil"
    };
    /**
     * Indexed by the server's tab number 0 to 3, in step with TAB_ICONS, TAB_TIPS and
     * BlacksmithView.TABS; renderSidebar loops over exactly four entries, so each array needs at
     * least four items.
     */
    static final String[] TAB_LABELS = {"Dükkan", "Kostüm Parçala", "Maks Dayanıklılık", "Tamir"};
    static final String[] TAB_TIPS = {
        "Cron Taşı ve Rün Sökücü satın al",
        "Kostüm, animasyon ve kasaları Cron Taşına çevir",
        "Tamir Taşıyla maks dayanıklılığı yenile",
        "Giyili ve envanterdeki eşyaları tamir et"
    };

    /** Model sent by the server. */
    private static volatile BlacksmithView view;

    /**
     * Reference-compared with the incoming model so that transitions run once per server update,
     * not on every frame.
     */
    private BlacksmithView shown;     // the model that was last rendered
    /**
     * Preview rotation angles in degrees, changed only by dragging; they are fields, so they keep
     * their values across frames and tab switches.
     */
    private float yaw;
    private float pitch;
    private boolean dragging;
    /**
     * Holds {x, y, width, height} in panel coordinates; it is set only while the repair section
     * renders and cleared at the start of each frame, so the preview and dragging exist only on
     * that tab.
     */
    private int[] figureBox;          // figure viewport, for drag detection
    /** Per-row y offset + height of the last drawn list, for keyboard scrolling. */
    private final List<int[]> spans = new ArrayList<>();

    public BlacksmithScreen() {
        // The panel title passes through Localization like every other visible string in this
        // screen.
        super(Localization.translate("Usta Demirci"));
    }

    public static void setView(BlacksmithView v) {
        // Written from outside the render thread and read by render and input code; volatile makes
        // each new model visible to the next frame.
        view = v;
    }

    public static void clearView() {
        // With no model, renderContent draws only the loading line and handleKeyShortcut ignores
        // keys.
        view = null;
    }

    @Override
    protected int getPanelWidth() { return 580; }

    @Override
    protected int getPanelHeight() { return 330; }

    @Override
    protected int getInnerWidth() { return 464; }

    @Override
    protected int getInnerHeight() { return 254; }

    @Override
    protected String getMainPane() {
        BlacksmithView v = view;
        // This mirrors the branch in renderContent. The extraction list uses its own pane, the max
        // durability rows use "rows", and everything else falls back to "main".
        if (v != null && v.tab() == 1 && v.extract() != null && v.extract().hasList()) return "xrows";
        return v != null && v.tab() == 2 ? "rows" : "main";
    }

    private void sendAction(String op, String arg) {
        // Builds a payload such as {"action":"view","op":"BUY","arg":"16"}; a null arg becomes an
        // empty string so the server always receives a string.
        JsonObject o = new JsonObject();
        o.addProperty("action", "view");
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new BlacksmithActionPayload(o.toString()));
    }

    private Runnable actionCallback(String op, String arg) {
        // Wraps sendAction so a button or hit zone stores the op and arg and sends them only when
        // clicked.
        return () -> sendAction(op, arg);
    }

    // ---- Transient motion ----

    private void playTransitions(HudPanelRenderer r, BlacksmithView next) {
        // Section change: reset the scroll panes and slide the content in.
        if (shown != null && shown.tab() != next.tab()) {
            // All three list panes go back to the top so that a new section does not open partway
            // down. The slide is snapped to 0 so renderContent animates it back toward 1.
            r.scrollPane(MAIN, 0, true);
            r.scrollPane(ROWS, 0, true);
            r.scrollPane(XROWS, 0, true);
            r.snapAnim("slide", 0f);
        // Balance changed: success flash.
        } else if (shown != null && !shown.balance().equals(next.balance())) {
            // The else-if chain lets only one trigger fire per update, and a tab change takes
            // priority over a flash. The done animation is snapped to 1, and renderContent then
            // animates it toward 0.
            r.snapAnim("done", 1f);
        // Max durability changed: success flash.
        } else if (shown != null && next.tab() == 2 && shown.restore() != null && next.restore() != null
                && shown.restore().detail() != null && next.restore().detail() != null
                && shown.restore().detail().slot() == next.restore().detail().slot()
                && shown.restore().detail().cur() != next.restore().detail().cur()) {
            // Flashes only when the same slot stays selected and its current max durability
            // changed, which the server reports after a restore; a different selected slot does
            // not flash.
            r.snapAnim("done", 1f);
        // Extraction counts changed: success flash.
        } else if (shown != null && next.tab() == 1 && shown.extract() != null && next.extract() != null
                && (shown.extract().chests() != next.extract().chests() || shown.extract().total() != next.extract().total())) {
            r.snapAnim("done", 1f);
        }
        // Set after the checks, because each comparison needs the previous model.
        shown = next;
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        // Cleared every frame; only renderRepair sets it again, so clicks and the preview cannot
        // use a stale figure area from another section.
        figureBox = null;
        r.drawCloseButton(this::onClose);

        // Read once into a local so that a setView call in mid-frame cannot mix two models in one
        // drawing.
        BlacksmithView v = view;
        if (v == null) {
            r.drawHeader(Localization.translate("USTA DEMİRCİ"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Demirci yükleniyor"), null);
            return;
        }
        // Compared by reference: the same model object redrawn frame after frame triggers no
        // animation, and a new object from setView does.
        if (v != shown) playTransitions(r, v);

        r.drawHeader(v.title(), null);
        // Cron balance beside the close button.
        int balRight = r.getWidth() - 14 - 16 - 10;
        r.drawCoinLabelRight(balRight, 11, v.balance(), -997530, false);
        // Measures the balance text plus 11 extra pixels for the coin label, so the caption and
        // tooltip to its left end 4 pixels before the amount.
        int cw = r.textWidth(v.balance(), false) + 11;
        String lbl = Localization.translate("Bakiye");
        r.drawText(balRight - cw - 4 - r.textWidth(lbl, false), 11, lbl, -5728902, false);
        // The tooltip spans both the caption and the amount: it starts where the caption starts
        // and covers cw + 4 + the caption width.
        r.addTooltip(balRight - cw - 4 - r.textWidth(lbl, false), 9, cw + 4 + r.textWidth(lbl, false), 12,
            Localization.translate("Bakiyen: {0}", v.balance()));

        int top = 36;
        int bottom = r.getHeight() - 14;
        renderSidebar(r, v, 14, top, bottom);

        int main = 158;
        int mainW = r.getWidth() - 14 - main;
        // Offsets the section content by up to 12 pixels. While slide eases from 0 to 1 after a
        // tab change, the shift drops from 12 to 0; for example, 0.5 gives round(6) = 6.
        int slide = Math.round(12 * (1f - r.animate("slide", 1f, 9f)));

        switch (v.tab()) {
            // Extraction has two layouts: a pickable item list when the server sends one, or a
            // single set-chest conversion otherwise; a null extract draws nothing.
            case 1 -> {
                if (v.extract() != null && v.extract().hasList()) {
                    renderExtract(r, v.extract(), main + slide, top, mainW, bottom);
                } else if (v.extract() != null) {
                    renderExtractChests(r, v.extract(), main + slide, top, mainW, bottom);
                }
            }
            case 2 -> {
                if (v.restore() != null) renderRestore(r, v.restore(), main + slide, top, mainW, bottom);
            }
            case 3 -> {
                if (v.repair() != null) renderRepair(r, v.repair(), main + slide, top, mainW, bottom);
            }
            // Tab 0, or any index not listed above, shows the shop.
            default -> {
                if (v.shop() != null) renderShop(r, v.shop(), main + slide, top, mainW, bottom);
            }
        }

        // Success accents fade out.
        float done = r.animate("done", 0f, 1.4f);
        if (done > 0.01f) {
            // The border alpha scales with the remaining flash: done = 0.5 gives (int)(192 * 0.5)
            // = 96, so the border is drawn at 0x60 alpha over a fixed colour.
            r.drawBorder(main - 4, top - 4, mainW + 8, bottom - top + 8, (int) (0xC0 * done) << 24 | 0x9BCB6B);
        }
    }

    // ---- Sidebar + services ----

    private void renderSidebar(HudPanelRenderer r, BlacksmithView v, int x, int top, int bottom) {
        r.drawText(x + 2, top, Localization.translate("HİZMETLER"), -9543604, false);
        // Entries start 12 pixels below the heading and each one takes ENTRY_H + ENTRY_GAP = 38
        // pixels, so four entries end 152 pixels lower.
        int y = top + 12;
        for (int i = 0; i < 4; i++) {
            boolean active = v.tab() == i;
            // The hover animation never runs on the active entry; that entry instead fills its
            // width with the tabsel animation.
            boolean hover = !active && r.isHovered(x, y, SIDE_W, ENTRY_H);
            float h = r.animate("tab:" + i, hover ? 1f : 0f, 14f);
            float st = r.animate("tabsel:" + i, active ? 1f : 0f, 10f);
            r.drawAccentPanel(x, y, SIDE_W, ENTRY_H, active ? 0xF0C766 : 0x6E5A40, h, active);
            if (st > 0.01f) {
                // The highlight grows from the left in proportion to st, and its alpha also scales
                // with st; at st = 1 it spans SIDE_W - 2 pixels at alpha 0x18.
                r.fillRect(x + 1, y + 1, Math.round((SIDE_W - 2) * st), ENTRY_H - 2, (int) (0x18 * st) << 24 | 0xF0C766);
            }
            // Icon in progress-ring medallion, so active sections read at a glance.
            r.drawSquareFrame(x + 7, y + 7, CELL - 14, active ? 1f : h);
            r.drawItemSimple(x + 7 + 2, y + 7 + 2, TAB_ICONS[i]);
            List<String> lines = r.wrapText(Localization.translate(TAB_LABELS[i]), SIDE_W - 40, active);
            // Centres the wrapped label in the 34-pixel entry: one line starts at y + 13 and two
            // lines at y + 8.
            int ty = y + (ENTRY_H - lines.size() * 10) / 2 + 1;
            for (String line : lines) {
                r.drawText(x + 33, ty, line, active ? -994157 : HudPanelRenderer.blendColor(-1385536, -994157, h), active);
                ty += 10;
            }
            // Copied into an effectively final local because the lambda cannot capture the loop
            // variable i.
            int idx = i;
            // Only inactive entries get a hit zone, so clicking the current section sends nothing;
            // the tooltip shows shortcut i + 1 to match the 1 to 4 keys.
            if (!active) r.addHitZone(x, y, SIDE_W, ENTRY_H, () -> sendAction("tab", String.valueOf(idx)));
            r.addTooltip(x, y, SIDE_W, ENTRY_H,
                Localization.translate(BlacksmithView.TABS[i]) + "\n" + Localization.translate(TAB_TIPS[i]) + "\n"
                    + Localization.translate("Kısayol: {0}", i + 1));
            y += ENTRY_H + ENTRY_GAP;
        }

        // Context note at the bottom of the sidebar.
        int noteY = bottom - 40;
        // The note box is drawn only when it clears the last entry by more than 4 pixels; on a
        // short panel it is left out instead of overlapping.
        if (noteY > y + 4) {
            r.drawPanel(x, noteY, SIDE_W, 40, true);
            List<String> note = r.wrapText(Localization.translate("Demirci işleri için Usta Demirci'nin yanında ol."), SIDE_W - 12, false);
            int ny = noteY + (40 - note.size() * 10) / 2 + 1;
            for (String line : note) {
                r.drawText(x + 6, ny, line, -9543604, false);
                ny += 10;
            }
        }
    }

    private void renderShop(HudPanelRenderer r, BlacksmithShop s, int lx, int top, int paneW, int bottom) {
        int outerW = paneW - 9;
        // Description lines arrive as a list and are joined into one paragraph so they can be
        // wrapped to the card width.
        String cleanDesc = String.join(" ", s.description());
        int icon = 48;
        int textX = lx + icon + 10;
        int textW = outerW - icon - 16;
        List<String> nameLines = r.wrapText(s.name(), textW, true);
        List<String> descLines = r.wrapText(cleanDesc, textW, false);
        // The card is at least tall enough for the 48-pixel icon plus padding (60). Otherwise it
        // fits the name lines, the 12-pixel price line, the description lines and the margins.
        int cardH = Math.max(icon + 12, 8 + nameLines.size() * 10 + 12 + descLines.size() * 10 + 6);

        List<String> tipLines = r.wrapText(String.join(" ", s.tip()), outerW - 20, false);

        int buyH0 = 64;
        int gap = 8;
        List<String> prods = s.products() == null ? List.of() : s.products();
        // Product picker shows only when there's a choice (>1).
        int tabsH = prods.size() > 1 ? 22 : 0;
        // Total scroll content height, which must match the y steps taken below: picker, card plus
        // 8, section label 12, buy row 64 plus gap, label 12, and the hint card.
        int extraH = tabsH + cardH + gap + 12 + buyH0 + gap + 12 + (18 + tipLines.size() * 10);
        // beginPane's return value is subtracted as a scroll offset, so all later y values move
        // with the pane.
        int y = top - r.beginPane(MAIN, lx, top, outerW, bottom - top, extraH);

        // Product picker (only with multiple products).
        if (tabsH > 0) {
            int tg = 6;
            // Splits the width evenly after the 6-pixel gaps; for example, a width of 399 with 3
            // products gives (399 - 12) / 3 = 129 pixels per button.
            int tw = (outerW - tg * (prods.size() - 1)) / prods.size();
            for (int ti = 0; ti < prods.size(); ti++) {
                boolean tact = ti == s.product();
                final int tidx = ti;
                // The selected product's button has no callback; the others send its index as the
                // "product" op.
                r.drawButton("prod" + ti, lx + ti * (tw + tg), y, tw, 16, prods.get(ti), tact ? 1 : 0, tact,
                    tact ? null : () -> sendAction("product", String.valueOf(tidx)));
            }
            y += tabsH;
        }

        // Product card.
        r.drawAccentPanel(lx, y, outerW, cardH, 0xF0C766, 0f, false);
        r.drawSquareFrame(lx + 6, y + 6, icon, 0.6f);
        // When drawItemOrIcon reports false, a plain item sprite is drawn centred in the frame
        // instead.
        if (!r.drawItemOrIcon(lx + 14, y + 14, s.icon(), true, 0xFFFFFFFF)) {
            r.drawItemSimple(lx + 6 + icon / 2 - 8, y + 6 + icon / 2 - 8, s.icon());
        }
        int ty = y + 8;
        for (String line : nameLines) {
            r.drawText(textX, ty, line, -994157, true);
            ty += 10;
        }
        r.drawCoinLabel(textX, ty + 1, s.price(), -997530, false);
        ty += 12;
        for (String line : descLines) {
            r.drawText(textX, ty, line, -5728902, false);
            ty += 10;
        }
        r.addTooltip(lx, y, outerW, cardH, s.name() + "\n" + s.price() + "\n" + cleanDesc);
        y += cardH + 8;

        // "Miktar Seç".
        r.drawLabelWithRule(lx, y, outerW, Localization.translate("MİKTAR SEÇ"));
        r.drawTextRight(lx + outerW, y, s.owned(), -1385536, false);
        y += 12;

        int opts = s.buys().size();
        int BG = 8;
        // The opts == 0 guard avoids dividing by zero when the server sends no buy options.
        int optW = opts == 0 ? 0 : (outerW - BG * (opts - 1)) / opts;
        int optH = 64;
        for (int i = 0; i < opts; i++) {
            BlacksmithBuyOption o = s.buys().get(i);
            int ox = lx + i * (optW + BG);
            boolean hover = r.isHovered(ox, y, optW, optH);
            float h = r.animate("buy:" + i, hover ? 1f : 0f, 12f);
            r.drawAccentPanel(ox, y, optW, optH, o.canAfford() ? 0xF0C766 : 0x6E5A40, h, false);
            r.drawItemSimple(ox + 8, y + 6, s.icon());
            r.drawText(ox + 28, y + 10, "×" + o.amount(), -994157, true);
            r.drawCoinLabel(ox + (optW - (r.textWidth(o.cost(), false) + 11)) / 2, y + 28, o.cost(),
                o.canAfford() ? -997530 : -2068134, false);
            // The option's own label is used when it fits in the button with 16 pixels of padding.
            // Otherwise the button shows the shorter buy label, sized at its width plus 24. Both
            // widths are capped at optW - 10.
            int bw = Math.min(optW - 10, Math.max(r.textWidth(o.label(), false) + 16, 40));
            String buyLabel = Localization.translate("AL");
            String lblTxt = r.textWidth(o.label(), false) + 16 <= optW - 10 ? o.label() : buyLabel;
            if (lblTxt.equals(buyLabel)) bw = Math.min(optW - 10, r.textWidth(lblTxt, false) + 24);
            r.drawButton("b" + i, ox + (optW - bw) / 2, y + optH - 22, bw, 16, lblTxt,
                o.canAfford() ? 0 : 3, false, o.canAfford() ? actionCallback("BUY", String.valueOf(o.amount())) : null);
            r.addTooltip(ox, y, optW, optH, o.amount() + " " + s.name() + ": " + o.cost() + (o.canAfford() ? "" : "\n" + Localization.translate("Bakiye yetersiz")));
        }
        y += optH + gap;

        r.drawLabelWithRule(lx, y, outerW, Localization.translate("İPUCU"));
        y += 12;
        int hintH = 18 + tipLines.size() * 10;
        // The hint card's hover amount also blends the text colour of the tip lines and of the
        // shortcut link.
        float hh = r.animate("tipcard", r.isHovered(lx, y, outerW, hintH) ? 1f : 0f, 12f);
        r.drawAccentPanel(lx, y, outerW, hintH, 0x9BCB6B, hh, false);
        int iy = y + 6;
        for (String line : tipLines) {
            r.drawText(lx + 10, iy, line, HudPanelRenderer.blendColor(-5728902, -1385536, hh), false);
            iy += 10;
        }
        // Shortcut link to the extraction tab.
        if (s.product() == 0) {
            r.drawText(lx + 10, iy + 1, Localization.translate("KOSTÜM PARÇALA ›"),
                HudPanelRenderer.blendColor(-997530, -994157, hh), false);
            r.addHitZone(lx, y, outerW, hintH, actionCallback("tab", "1"));
            r.addTooltip(lx, y, outerW, hintH, Localization.translate("KOSTÜM PARÇALA sekmesine geç (2)"));
        }
        // Closes the MAIN pane opened above; the draw calls in between are the ones that scroll.
        r.endPane();
    }

    // ---- Extraction ----

    private void renderExtract(HudPanelRenderer r, BlacksmithExtract x, int mx, int top, int mainW, int bottom) {
        // The list takes 54 percent of the width after a 14-pixel gutter, with at least 150
        // pixels; for example, mainW 408 gives 394 * 54 / 100 = 212.
        int listW = Math.max(150, (mainW - 14) * 54 / 100);
        int actionX = mx + listW + 14;
        int actionW = mx + mainW - actionX;
        List<BlacksmithEntry> entries = x.entries();

        r.drawText(mx, top, Localization.translate("PARÇALANABİLİR EŞYALAR"), -9543604, false);
        r.drawTextRight(mx + listW, top, String.valueOf(entries.size()), -5728902, false);
        int listY = top + 13;
        int listH = bottom - listY;

        // Height-aware scrollable rows: pick buttons + tooltips follow the scroll,
        // and ↑/↓ keyboard nav auto-scrolls to the picked row.
        spans.clear();
        List<Integer> hs = new ArrayList<>();
        int acc = 0;
        for (BlacksmithEntry e : entries) {
            // A row is at least 30 pixels tall and grows by 10 for each wrapped name line; 20
            // pixels are reserved for padding and the count line.
            int h = Math.max(30, r.wrapText(e.name(), listW - 30, false).size() * 10 + 20);
            hs.add(h);
            spans.add(new int[] {acc, h});
            acc += h + 3;
        }
        r.drawPanel(mx - 3, listY - 3, listW + 6, listH + 6, false);
        // Content height leaves off the 3-pixel gap after the last row, and an empty list gives 0.
        // scrolled starts at the first row's on-screen y.
        int scrolled = listY - r.beginPane(XROWS, mx, listY, listW, listH, Math.max(0, acc - 3));
        for (int i = 0; i < entries.size(); i++) {
            BlacksmithEntry e = entries.get(i);
            int h = hs.get(i);
            boolean active = e.key().equals(x.pick());
            // Rows fully outside the viewport are not drawn, but scrolled still advances below, so
            // the rows after them keep the right positions.
            if (scrolled + h >= listY && scrolled <= listY + listH) {
                // The picked row has no callback; other rows send xpick with their key.
                r.drawRow("xr:" + e.key(), mx, scrolled, listW, h, active, active ? null : actionCallback("xpick", e.key()));
                r.drawItemSimple(mx + 5, scrolled + (h - 16) / 2, e.icon());
                int y = scrolled + 4;
                for (String line : r.wrapText(e.name(), listW - 30, false)) {
                    r.drawText(mx + 25, y, line, active ? -994157 : -1385536, active);
                    y += 10;
                }
                r.drawText(mx + 25, scrolled + h - 13, Localization.translate("Çantanda: {0}", e.count()), -5728902, false);
                r.drawTextRight(mx + listW - 6, scrolled + h - 13, Localization.translate("{0} Cron", e.cronText()), -6567061, false);
                r.addTooltip(mx, scrolled, listW, h, e.tooltip() + (active ? "" : "\n" + Localization.translate("Tıkla: seç (↑ / ↓)")));
            }
            scrolled += h + 3;
        }
        r.endPane();
        if (entries.isEmpty()) r.drawTitledLine(mx + listW / 2, listY + listH / 2, Localization.translate("Parçalanacak eşya yok"), null);

        // ---- Action side: big slot fed by an active flow, then the CTA ----
        BlacksmithEntry p = x.pickedEntry();
        int slot = 44;
        // The gap between the two slots is whatever space remains, clamped to 24 to 46 pixels; the
        // pair is then centred, or left-aligned if it does not fit.
        int connW = Math.max(24, Math.min(46, actionW - slot * 2 - 8));
        int totalW = slot * 2 + connW;
        int slotX = actionX + Math.max(0, (actionW - totalW) / 2);
        int slotY = top + 4;
        // The input frame pulses only when an item is picked.
        r.drawSquareFrame(slotX, slotY, slot, p != null ? 0.6f + 0.4f * r.pulse(1.8f) : 0.2f);
        if (p != null) {
            if (!r.drawItemOrIcon(slotX + 6, slotY + 6, p.icon(), true, 0xFFFFFFFF)) {
                r.drawItemSimple(slotX + slot / 2 - 8, slotY + slot / 2 - 8, p.icon());
            }
        } else {
            r.drawTextCenter(slotX + slot / 2, slotY + slot / 2 - 4, "?", -9543604, true);
        }
        // Output slot — meaningful even pre-select: armed (bright) once an item is up.
        int outX = slotX + slot + connW;
        r.drawSquareFrame(outX, slotY, slot, p != null ? 0.8f : 0.2f);
        if (!r.drawItemOrIcon(outX + 6, slotY + 6, x.stoneIcon(), true, p != null ? 0xFFFFFFFF : 0xFF555555)) {
            r.drawItemSimple(outX + slot / 2 - 8, slotY + slot / 2 - 8, x.stoneIcon());
        }
        // Phase from 0 to 1 that repeats every 1 / 1.2 seconds when armed and every 2.5 seconds
        // when idle.
        float flow = r.nowSeconds() * (p != null ? 1.2f : 0.4f) % 1f;
        for (int i = 0; i < 3; i++) {
            // Each chevron lags by a third of a cycle. The sine is cut off below zero, so alpha
            // ranges from 0.3 to 1.0; for example, flow 0.25 gives chevron 0 sin(π/2) = 1, which
            // is alpha 255.
            float fa = (float) (0.3 + 0.7 * Math.max(0, Math.sin((flow - i / 3f) * Math.PI * 2)));
            r.drawText(slotX + slot + (connW - 24) / 2 + 3 + i * 8, slotY + slot / 2 - 4, "›",
                (int) (255 * fa) << 24 | 0xF0C766, true);
        }
        r.drawTextCenter(slotX + slot / 2, slotY + slot + 5, "1 ×", -1385536, true);
        r.drawTextCenter(outX + slot / 2, slotY + slot + 5, p != null ? x.pickCron() + " ×" : "—", p != null ? -6567061 : -9543604, true);
        r.drawTextCenter(outX + slot / 2, slotY + slot + 15, Localization.translate("Cron Taşı"), -5728902, false);

        int ay = slotY + slot + 28;
        if (p != null) {
            for (String line : r.wrapText(x.pickName(), actionW, true)) {
                r.drawText(actionX, ay, line, -994157, true);
                ay += 10;
            }
            r.drawText(actionX, ay + 1, Localization.translate("Çantanda: {0}", p.count()), -5728902, false);
            ay += 14;
            r.addTooltip(slotX, slotY, totalW, slot + 26, p.tooltip());
        } else {
            for (String line : r.wrapText(x.listCount(), actionW, false)) {
                r.drawText(actionX, ay, line, entries.isEmpty() ? -5728902 : -1385536, false);
                ay += 10;
            }
            ay += 4;
        }
        // Note pinned above the CTA — scrolls only if a long one outgrows its gap.
        int btnY = bottom - 22;
        List<String> noteLines = r.wrapText(x.listNote(), actionW, false);
        int noteH = noteLines.size() * 10;
        // The gap is at least 10 pixels. A note taller than the gap scrolls inside its own pane
        // instead of overlapping the button.
        int noteGap = Math.max(10, btnY - 6 - ay);
        int nScrolled = r.beginPane("xnote", actionX, ay, actionW, noteGap, noteH);
        int ny = ay - nScrolled;
        for (String line : noteLines) {
            r.drawText(actionX, ny, line, p != null ? -9543604 : entries.isEmpty() ? -2068134 : -5728902, false);
            ny += 10;
        }
        r.endPane();
        boolean ok = p != null;
        r.drawButton("dismantle", actionX, btnY, actionW, 22,
            ok ? Localization.translate("1 ADET PARÇALA") : entries.isEmpty() ? Localization.translate("PARÇALANACAK EŞYA YOK") : Localization.translate("ÖNCE BİR EŞYA SEÇ"),
            ok ? 1 : 3, ok, ok ? actionCallback("EXTRACT", x.pick()) : null);
        r.addTooltip(actionX, btnY, actionW, 22, ok ? Localization.translate("1 adet {0} → {1} Cron Taşı", x.pickName(), x.pickCron()) + "\n" + Localization.translate("Kısayol: Enter") : x.listNote());
    }

    private void renderExtractChests(HudPanelRenderer r, BlacksmithExtract x, int lx, int top, int paneW, int bottom) {
        r.drawText(lx, top, Localization.translate("Kostüm Parçalama"), -994157, true);
        int y = top + 12;
        for (String line : r.wrapText(Localization.translate("Kostüm set sandıklarını saf koruma gücüne dönüştür. Mor, Yeşil ya da Kırmızı Ruh Biçici set sandığı bir seferde {0} Cron Taşı verir; Cron hesabına eklenir.", 990), paneW, false)) {
            r.drawText(lx, y, line, -5728902, false);
            y += 10;
        }
        int btnY = bottom - 22;
        List<String> note = r.wrapText(x.note(), paneW, false);
        int ny = btnY - 6 - note.size() * 10;
        int countY = ny - 14;
        // Centered chest → Cron stone flow, vertically centered in the content.
        int slot = 56;
        int flowGap = 50;
        int flowW = slot * 2 + flowGap;
        int flowX = lx + (paneW - flowW) / 2;
        // Centres the slot pair between the description and the count line, allowing 26 pixels for
        // the captions under the slots, and keeps at least 6 pixels below the text.
        int slotY = y + Math.max(6, (countY - 26 - y - slot) / 2);
        r.drawSquareFrame(flowX, slotY, slot, x.canExtract() ? 0.6f + 0.4f * r.pulse(1.8f) : 0.2f);
        // The chest icon is dimmed when the player has no chests; the stone icon on the output
        // side is always drawn at full colour.
        if (!r.drawItemOrIcon(flowX + 12, slotY + 12, x.chestIcon(), true, x.chests() > 0 ? 0xFFFFFFFF : 0xFF555555)) {
            r.drawItemSimple(flowX + slot / 2 - 8, slotY + slot / 2 - 8, x.chestIcon());
        }
        int outX = flowX + slot + flowGap;
        r.drawSquareFrame(outX, slotY, slot, x.canExtract() ? 0.8f : 0.2f);
        if (!r.drawItemOrIcon(outX + 12, slotY + 12, x.stoneIcon(), true, 0xFFFFFFFF)) {
            r.drawItemSimple(outX + slot / 2 - 8, slotY + slot / 2 - 8, x.stoneIcon());
        }
        float flow = r.nowSeconds() * (x.canExtract() ? 1.2f : 0.4f) % 1f;
        for (int i = 0; i < 3; i++) {
            float fa = (float) (0.3 + 0.7 * Math.max(0, Math.sin((flow - i / 3f) * Math.PI * 2)));
            r.drawText(flowX + slot + 12 + i * 9, slotY + slot / 2 - 4, "›",
                (int) (255 * fa) << 24 | 0xF0C766, true);
        }
        r.drawTextCenter(flowX + slot / 2, slotY + slot + 5, "1 ×", -1385536, true);
        r.drawTextCenter(flowX + slot / 2, slotY + slot + 15, Localization.translate("Set Sandığı"), -5728902, false);
        // The reward amount is written into this caption and into the texts above, not taken from
        // the model.
        r.drawTextCenter(outX + slot / 2, slotY + slot + 5, "990 ×", -6567061, true);
        r.drawTextCenter(outX + slot / 2, slotY + slot + 15, Localization.translate("Cron Taşı"), -5728902, false);
        r.addTooltip(flowX, slotY, flowW, slot + 26, Localization.translate("Mor, Yeşil ya da Kırmızı Ruh Biçici set sandığı → {0} Cron Taşı", 990));

        r.drawText(lx, countY, x.count(), x.chests() > 0 ? -1385536 : -5728902, false);
        for (String line : note) {
            r.drawText(lx, ny, line, x.canExtract() ? -9543604 : -2068134, false);
            ny += 10;
        }
        r.drawButton("extract", lx, btnY, paneW, 22,
            x.canExtract() ? Localization.translate("1 KOSTÜM SANDIĞINI PARÇALA") : Localization.translate("PARÇALANACAK SANDIK YOK"), x.canExtract() ? 1 : 3, x.canExtract(), x.canExtract() ? actionCallback("EXTRACT", "") : null);
        r.addTooltip(lx, btnY, paneW, 22, x.canExtract() ? Localization.translate("1 sandık → {0} Cron Taşı\nKısayol: Enter", 990) : x.note());
    }

    // ---- Max durability ----

    private void renderRestore(HudPanelRenderer r, BlacksmithRestore rs, int mx, int top, int mainW, int bottom) {
        // Same split as the extraction list but at 48 percent of the width and at least 136
        // pixels, which leaves the detail column more room.
        int listW = Math.max(136, (mainW - 14) * 48 / 100);
        int preX = mx + listW + 14;
        int preW = mx + mainW - preX;
        int detY = top;

        r.drawText(mx, top, Localization.translate("HASARLI EŞYALAR"), -9543604, false);
        r.drawTextRight(mx + listW, top, String.valueOf(rs.rows().size()), -5728902, false);
        int listY = top + 13;
        int listH = bottom - listY;

        // Height-aware scrollable rows: picks + tooltips follow the pane scroll,
        // and ↑/↓ keyboard nav auto-scrolls to the selected row.
        spans.clear();
        List<Integer> hs = new ArrayList<>();
        int acc = 0;
        for (BlacksmithRestoreRow row : rs.rows()) {
            // Rows are at least 26 pixels tall; 12 pixels cover the padding and the thin wear bar
            // under the name.
            int h = Math.max(26, r.wrapText(row.name(), listW - 30, false).size() * 10 + 12);
            hs.add(h);
            spans.add(new int[] {acc, h});
            acc += h + 3;
        }
        r.drawPanel(mx - 3, listY - 3, listW + 6, listH + 6, false);
        int scrolled = listY - r.beginPane(ROWS, mx, listY, listW, listH, Math.max(0, acc - 3));
        for (int i = 0; i < rs.rows().size(); i++) {
            BlacksmithRestoreRow row = rs.rows().get(i);
            int h = hs.get(i);
            // Off-screen rows still advance scrolled before continue; without that, every later
            // row would be drawn too high.
            if (scrolled + h < listY || scrolled > listY + listH) {
                scrolled += h + 3;
                continue;
            }
            // Selection comes from the row's own selected flag, and picking a row sends its
            // inventory slot number, not its list index.
            r.drawRow("rr:" + row.slot(), mx, scrolled, listW, h, row.selected(), row.selected() ? null : actionCallback("pick", String.valueOf(row.slot())));
            r.drawItemSimple(mx + 5, scrolled + (h - 16) / 2, row.icon());
            int y = scrolled + 4;
            for (String line : r.wrapText(row.name(), listW - 30, false)) {
                r.drawText(mx + 25, y, line, row.selected() ? -994157 : -1385536, row.selected());
                y += 10;
            }
            // Inline wear bar.
            r.drawProgressBar("rb:" + row.slot(), mx + 25, scrolled + h - 6, listW - 31, 2,
                (double) row.cur() / Math.max(1, row.cap()), BAR_FILL);
            r.addTooltip(mx, scrolled, listW, h, row.tooltip() + (row.selected() ? "" : "\n" + Localization.translate("Tıkla: seç (↑ / ↓)")));
            scrolled += h + 3;
        }
        r.endPane();
        if (rs.rows().isEmpty()) r.drawTitledLine(mx + listW / 2, listY + listH / 2, Localization.translate("Maks dayanıklılığı düşmüş eşya yok."), null);

        // ---- Detail / action side ----
        BlacksmithRestoreDetail d = rs.detail();
        // A null detail is treated as "nothing selected", and the rest of the column is skipped.
        if (d == null) {
            r.drawTitledLine(preX + preW / 2, (top + bottom) / 2, Localization.translate("Onarılacak eşya yok"), Localization.translate("Soldan bir eşya seç"));
            return;
        }
        int icon = 40;
        r.drawSquareFrame(preX, detY, icon, 0.6f);
        if (!r.drawItemOrIcon(preX + 4, detY + 4, d.icon(), true, 0xFFFFFFFF)) {
            r.drawItemSimple(preX + icon / 2 - 8, detY + icon / 2 - 8, d.icon());
        }
        int ty = detY + 2;
        for (String line : r.wrapText(d.name(), preW - icon - 8, true)) {
            r.drawText(preX + icon + 8, ty, line, -994157, true);
            ty += 10;
        }
        r.drawText(preX + icon + 8, ty + 1, d.level(), -5728902, false);

        // The bar starts below whichever ends lower, the icon frame or the level line, plus 8
        // pixels.
        int barY = Math.max(detY + icon, ty + 11) + 8;
        r.drawKeyValue(preX, barY, preW, Localization.translate("Maks dayanıklılık"), d.cur() + " / " + d.cap(), -1385536);
        barY += 12;
        int bmax = Math.max(1, d.cap());
        // Previews one restore by adding 10 (the same +10 as the tooltip) and clamping to the cap;
        // for example, cur 95 with cap 100 previews 100, not 105.
        int op = Math.min(d.cap(), d.cur() + 10);
        r.fillRect(preX, barY, preW, 8, -15988474);
        // The pulsing green preview is drawn first and the blue current bar over it, so only the
        // gain shows green. For example, cur 40, cap 100 and width 200 give green to 100 pixels
        // and blue to 80.
        r.fillRect(preX, barY, Math.round((float) (preW * op) / bmax), 8, (int) (0x50 + 0x50 * r.pulse(1.4f)) << 24 | 0x9BCB6B);
        float rto = (float) d.cur() / bmax;
        // The blue bar's width is animated per slot, so after a restore it grows to the new ratio.
        r.fillGradientRect(preX, barY, Math.round(preW * r.animate("restore:" + d.slot(), rto, 6f)), 8,
            HudPanelRenderer.blendColor(HudPanelRenderer.opaque(BAR_FILL), -1, 0.18),
            HudPanelRenderer.blendColor(HudPanelRenderer.opaque(BAR_FILL), -16777216, 0.2));
        r.addTooltip(preX, barY, preW, 8, Localization.translate("Mavi: şimdiki · Yeşil: onarımdan sonra") + "\n" + d.after());
        barY += 12;
        r.drawText(preX, barY, d.after(), -6567061, false);
        barY += 14;

        r.drawItemSimple(preX, barY - 4, d.fragIcon());
        r.drawText(preX + 20, barY, d.fragments(), d.canRestore() ? -1385536 : -2068134, false);
        barY += 14;
        // Note + button anchored near the pane bottom — scroll only if it overflows.
        int btnY = bottom - 20;
        List<String> noteLines = r.wrapText(d.note(), preW, false);
        int noteHeight = noteLines.size() * 10;
        // As in extraction, the note gets the space down to 6 pixels above the button, at least 10
        // pixels, and scrolls if it is longer.
        int noteGap = Math.max(10, btnY - 6 - barY);
        int noteScrolled = r.beginPane("rnote", preX, barY, preW, noteGap, noteHeight);
        int noteYPos = barY - noteScrolled;
        for (String line : noteLines) {
            r.drawText(preX, noteYPos, line, -9543604, false);
            noteYPos += 10;
        }
        r.endPane();
        r.drawButton("restore", preX, btnY, preW, 20, Localization.translate("TAMİR TAŞIYLA ONAR"), d.canRestore() ? 1 : 3, d.canRestore(),
            d.canRestore() ? actionCallback("RESTORE", "") : null);
        r.addTooltip(preX, btnY, preW, 20, Localization.translate("1 Tamir Taşı: +{0} maks dayanıklılık", 10) + "\n" + d.after() + (d.canRestore() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    // ---- Repair ----

    private void renderRepair(HudPanelRenderer r, BlacksmithRepair rp, int mx, int top, int mainW, int bottom) {
        // Compact aligned figure between the two slot columns; cost cards get room.
        int figW = Math.max(60, Math.min(110, mainW - CELL * 2 - 8 - 150 - 12));
        int right = CELL * 2 + figW + 8;
        // 118 is the height of three 34-pixel cells with two 8-pixel gaps; the slot block is
        // centred vertically above the 14-pixel hint line.
        int slotY = top + Math.max(0, (bottom - 14 - top - 118) / 2);
        int figX = mx + CELL + 4;
        r.drawPanel(figX, top, figW, bottom - 14 - top, true);
        // Stored so extractExtraContent can draw the player preview and mouseClicked can test
        // where a drag starts.
        figureBox = new int[] {figX, top, figW, bottom - 14 - top};
        r.addTooltip(figX, top, figW, bottom - 14 - top, Localization.translate("Sürükle: döndür"));
        for (int i = 0; i < rp.slots().size() && i < 6; i++) {
            // Slots 0 to 2 go in the left column and 3 to 5 right of the figure; i % 3 picks the
            // row, and any slots beyond six are ignored.
            renderRepairSlot(r, rp.slots().get(i), i, i < 3 ? mx : figX + figW + 4, slotY + (i % 3) * (CELL + 8));
        }
        // Direct-access hint under the figure.
        r.drawTextCenter(mx + right / 2, bottom - 9, Localization.translate("Hasarlı parçaya tıkla: onar"), -9543604, false);

        int rightX = mx + right + 12;
        int rightW = mx + mainW - rightX;
        r.drawLabelWithRule(rightX, top, rightW, Localization.translate("TAMİR MERKEZİ"));
        int y = top + 14;
        String disc = rp.discountLine();
        // A non-empty discount line is appended to both card tooltips and also shown below them.
        String discNote = disc.isEmpty() ? "" : "\n" + disc;
        y = renderRepairCard(r, "worn", rightX, y, rightW, rp.worn(), rp.wornCost(), rp.wornDamaged(),
            Localization.translate("GİYİLİLERİ ONAR"), rp.canWorn(), "REPAIR_WORN",
            Localization.translate("Zırh, ana el ve yan el") + (rp.wornCost().isEmpty() ? "" : "\n" + rp.wornCost()) + discNote + (rp.canWorn() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
        y += 6;
        y = renderRepairCard(r, "all", rightX, y, rightW, rp.all(), rp.allCost(), rp.allDamaged(),
            Localization.translate("ENVANTERİ ONAR"), rp.canAll(), "REPAIR_ALL",
            Localization.translate("Çanta, kısayol çubuğu ve giyili her şey") + (rp.allCost().isEmpty() ? "" : "\n" + rp.allCost()) + discNote);
        y += 8;
        if (!disc.isEmpty()) {
            for (String line : r.wrapText(disc, rightW, false)) {
                r.drawText(rightX, y, line, -6567061, false);
                y += 10;
            }
            y += 2;
        }
        // Explanatory note owns the rest of the column (scrolls if it must).
        List<String> note = r.wrapText(Localization.translate("Envanter tamiri giyili eşyaları da kapsar; her şey bir kez ücretlendirilir."), rightW, false);
        int noteH = note.size() * 10;
        // The note uses the rest of the column down to bottom, at least 10 pixels, and scrolls if
        // it is longer.
        int noteGap = Math.max(10, bottom - y);
        int nScrolled = r.beginPane("repnote", rightX, y, rightW, noteGap, noteH);
        int noteYPos = y - nScrolled;
        for (String line : note) {
            r.drawText(rightX, noteYPos, line, -9543604, false);
            noteYPos += 10;
        }
        r.endPane();
    }

    /** @return the y just after the card */
    private int renderRepairCard(HudPanelRenderer r, String key, int lx, int y, int width, String payload, String cost, boolean ready, String label, boolean enabled, String actionKey, String tip) {
        int bodyW = width - 12;
        List<String> costLines = r.wrapText(payload, bodyW, false);
        // Card height is 8 pixels of top padding, 10 per payload line, 12 for the cost line only
        // when there is one, and then 4 + 18 + 6 for the button and bottom margin.
        int cardH = 8 + costLines.size() * 10 + (cost.isEmpty() ? 0 : 12) + 4 + 18 + 6;
        // ready carries the damaged flag from the caller; it changes the accent and text colours,
        // and enabled separately decides whether the button works.
        r.drawAccentPanel(lx, y, width, cardH, ready ? 0xE0715A : 0x9BCB6B, 0f, false);
        int yy = y + 6;
        for (String line : costLines) {
            r.drawText(lx + 8, yy, line, ready ? -2068134 : -6567061, false);
            yy += 10;
        }
        if (!cost.isEmpty()) {
            r.drawCoinLabel(lx + 8, yy + 1, cost, -997530, false);
            yy += 12;
        }
        r.drawButton(key, lx + 6, yy + 4, width - 12, 18, label, enabled ? 0 : 3, false, enabled ? actionCallback(actionKey, "") : null);
        r.addTooltip(lx, y, width, cardH, tip);
        // Callers chain cards by feeding this y back in after adding their own spacing.
        return y + cardH;
    }

    /** One direct-access slot cell, hit-zoned so repair goes straight to that slot. */
    private void renderRepairSlot(HudPanelRenderer r, BlacksmithRepairSlot s, int idx, int sx, int sy) {
        // A slot is clickable only if it is damaged and the player can afford the repair; a
        // damaged slot the player cannot afford still pulses but takes no click.
        boolean fix = s.damaged() && s.canAfford();
        boolean hover = r.isHovered(sx, sy, CELL, CELL);
        float h = r.animate("ws:" + idx, hover && fix ? 1f : 0f, 14f);
        if (s.damaged()) r.drawBorder(sx - 1, sy - 1, CELL + 2, CELL + 2, (int) (0x80 + 0x7F * r.pulse(1.4f)) << 24 | 0xE0715A);
        r.drawSquareFrame(sx, sy, CELL, h);
        if (!s.hasItem()) {
            // Empty slots show their slot label in place of an icon.
            r.drawTextCenter(sx + CELL / 2, sy + CELL / 2 - 4, s.label(), -9543604, false);
        } else {
            if (!r.drawItemOrIcon(sx + 1, sy + 1, s.icon(), true, 0xFFFFFFFF)) r.drawItemSimple(sx + CELL / 2 - 8, sy + CELL / 2 - 9, s.icon());
            if (s.max() > 0) {
                int bw = CELL - 8;
                r.fillRect(sx + 4, sy + CELL - 5, bw, 2, -15988474);
                // Remaining durability as a share of bw; for example, bw 26, max 100 and damage 25
                // give Math.round(19.5f) = 20 pixels. The max > 0 check keeps items without
                // durability from dividing by zero.
                r.fillRect(sx + 4, sy + CELL - 5, Math.round((float) bw * (s.max() - s.damage()) / s.max()), 2,
                    s.damaged() ? -2068134 : 0xFF9BCB6B);
            }
        }
        // The server receives the slot key, which repairs that slot alone instead of a whole
        // group.
        if (fix) r.addHitZone(sx, sy, CELL, CELL, actionCallback("REPAIR_SLOT", s.key()));
        r.addTooltip(sx, sy, CELL, CELL, s.tooltip());
    }

    // ---- Input ----

    @Override
    protected void extractExtraContent(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        // Does nothing outside the repair section, because figureBox is null there, and does
        // nothing before the client, player or kit exist.
        if (figureBox == null || minecraft == null || minecraft.player == null || kit == null) return;
        // Player preview inside the figure box, rotated by dragging.
        PreviewRenderer.drawPreview(gg,
            kit.toScreenX(figureBox[0] + 2), kit.toScreenY(figureBox[1] + 2),
            kit.toScreenX(figureBox[0] + figureBox[2] - 2), kit.toScreenY(figureBox[1] + figureBox[3] - 2),
            Math.max(8, Math.round(Math.min(figureBox[2] * 0.6f, figureBox[3] * 0.28f) * kit.getScale())),
            yaw, pitch, minecraft.player);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The parent gets the click first, so buttons and hit zones take priority; a drag starts
        // only if nothing else handled the click.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() == 0 && figureBox != null && kit != null) {
            int x0 = kit.toScreenX(figureBox[0]);
            int y0 = kit.toScreenY(figureBox[1]);
            int x1 = kit.toScreenX(figureBox[0] + figureBox[2]);
            int y1 = kit.toScreenY(figureBox[1] + figureBox[3]);
            // The box is converted to screen coordinates because event positions are in screen
            // space, not panel space; the right and bottom edges are excluded.
            if (event.x() >= x0 && event.x() < x1 && event.y() >= y0 && event.y() < y1) {
                dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only the left button ends a drag, matching the button that starts one; the release still
        // reaches the parent.
        if (event.button() == 0) dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dX, double dY) {
        if (dragging) {
            // Horizontal movement turns the model, and vertical movement tilts it within ±25
            // degrees so it cannot flip over.
            yaw -= (float) dX * 1.5f;
            pitch = Math.max(-25f, Math.min(25f, pitch + (float) dY * 0.8f));
            return true;
        }
        return super.mouseDragged(event, dX, dY);
    }

    /**
     * Keyboard shortcuts: 1-4 jump to a section, Tab / Shift+Tab cycle sections,
     * Enter runs the section's primary action, ↑/↓ move the list selection.
     */
    @Override
    protected boolean handleKeyShortcut(int key, int scanCode) {
        BlacksmithView v = view;
        if (v == null) {
            return false;
        }
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
            // Keys 1 to 4 map to tabs 0 to 3. Pressing the current tab's key is consumed without
            // sending anything.
            int tab = key - GLFW.GLFW_KEY_1;
            if (tab != v.tab()) {
                playClickSound();
                sendAction("tab", String.valueOf(tab));
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) {
            // The SHIFT bit of scanCode steps backwards. floorMod wraps in both directions, so tab
            // 0 with the bit set gives -1 mod 4 = 3.
            int next = Math.floorMod(v.tab() + ((scanCode & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1), 4);
            playClickSound();
            sendAction("tab", String.valueOf(next));
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // tryAction always returns true, so did is true exactly when the section's own
            // preconditions hold and a request was sent.
            boolean did = switch (v.tab()) {
                case 1 -> v.extract() != null
                    && (v.extract().hasList()
                        ? v.extract().pickedEntry() != null && tryActionWith("EXTRACT", v.extract().pick())
                        : v.extract().canExtract() && tryAction("EXTRACT"));
                case 2 -> v.restore() != null && v.restore().detail() != null && v.restore().detail().canRestore() && tryAction("RESTORE");
                // In the repair section, Enter repairs worn items only, never the whole inventory.
                case 3 -> v.repair() != null && v.repair().canWorn() && tryAction("REPAIR_WORN");
                default -> false; // Dükkan has no Enter action
            };
            if (did) {
                playClickSound();
            }
            return true; // Enter is always consumed
        }
        if (v.tab() == 1 && v.extract() != null && v.extract().hasList()
            && (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
            List<BlacksmithEntry> es = v.extract().entries();
            if (es.isEmpty()) {
                return true;
            }
            // Finds the index whose key matches the server's pick; if keys repeat, the last match
            // wins. -1 means nothing is picked.
            int cur = -1;
            for (int i = 0; i < es.size(); i++) {
                if (es.get(i).key().equals(v.extract().pick())) {
                    cur = i;
                }
            }
            // With nothing picked, either arrow picks the first row. Otherwise the index moves by
            // one and is clamped to the list, so at either end next equals cur and nothing is
            // sent.
            int next = cur < 0 ? 0 : Math.max(0, Math.min(es.size() - 1, cur + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            if (next != cur) {
                playClickSound();
                sendAction("xpick", es.get(next).key());
                // spans holds the rows from the last drawn list, shared between the two list
                // sections, so the index is bounds-checked before scrolling the pane to that row's
                // offset.
                if (next < spans.size()) {
                    kit.ensureVisible(XROWS, spans.get(next)[0], spans.get(next)[0] + spans.get(next)[1]);
                }
            }
            return true;
        }
        if (v.tab() == 2 && v.restore() != null && (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
            List<BlacksmithRestoreRow> rows = v.restore().rows();
            if (rows.isEmpty()) {
                return true; // swallow, but nothing to move
            }
            // Uses the server's selected flag instead of a key, with the same last-match rule and
            // -1 when nothing is selected.
            int sel = -1;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).selected()) {
                    sel = i;
                }
            }
            int next = sel < 0 ? 0 : Math.max(0, Math.min(rows.size() - 1, sel + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            if (next != sel) {
                playClickSound();
                // Sends the row's inventory slot number, the same argument a click on that row
                // sends.
                sendAction("pick", String.valueOf(rows.get(next).slot()));
                if (next < spans.size()) {
                    kit.ensureVisible(ROWS, spans.get(next)[0], spans.get(next)[0] + spans.get(next)[1]);
                }
            }
            return true;
        }
        return false;
    }

    private boolean tryAction(String op) {
        // Shorthand for actions that send no argument.
        return tryActionWith(op, "");
    }

    /** Sends the action; always reports success. */
    private boolean tryActionWith(String op, String arg) {
        // Success here only means the request was sent; the result shows up later as a new model
        // from the server.
        sendAction(op, arg);
        return true;
    }
}
