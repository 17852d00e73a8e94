/*
 * Draws a client-side fairy panel from the last view object set on the class, and turns clicks and
 * keys into small op/arg JSON messages sent over the network. renderContent reads the static view
 * once per frame and draws the left column (active fairy card and section tabs) through
 * renderActive. It then draws exactly one section renderer in the right-hand scrollable pane,
 * chosen by which section field of the view is non-null. Each section renderer takes a top y and
 * returns the y below what it drew, and renderContent stores that as the pane's content height for
 * the next frame. The static view and hud fields are shared by all instances and change only
 * through setView, setHud and clearAll; this code never edits the view it draws.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

/**
 * Peri paneli. Sol liste aktif periyi ve bölümleri, sağ içerik seçili bölümü gösterir.
 * Gösterilen veri sunucudan gelen görünümdür; eylemler sunucuya gönderilir.
 */
@Environment(EnvType.CLIENT)
public class FairyScreen extends PanelScreen {
    /**
     * Width in px of the left column. renderActive sizes the fairy card and tab rows with it, and
     * renderContent starts the right-hand content 12 px after it (14 + 140 + 12 = 166).
     */
    static final int SIDE_W = 140;
    /** Sol listedeki bölüm satırlarının yüksekliği ve aralığı (px). */
    static final int NAV_H = 18;
    /**
     * Each tab row advances the left-column cursor by NAV_H + NAV_GAP = 20 px.
     */
    static final int NAV_GAP = 2;
    /** Slot ızgarasının adımı ve slot boyutu (px). */
    static final int CELL = 20, SLOT = 18;
    /** Slot sayısının gölge rengi. */
    static final int INK = 0xFF2A1A08;
    /**
     * Single key naming the scrollable pane: getMainPane returns it, and renderContent passes it
     * to scrollPane and beginPane, so all three must use the same string.
     */
    static final String MAIN = "fairy_main";
    /** Sunucudan gelen son görünüm. */
    private static volatile FairyView view;
    /** Son bilinen HUD durumu. */
    private static FairyState hud;
    /** Kaydırılabilir içeriğin son ölçülen yüksekliği. */
    private int contentH;
    /** Sekme ya da NPC modu değişince içerik kaydırması sıfırlanır. */
    private int lastTab = -1;
    /**
     * Paired with lastTab, so a change in NPC mode also resets the scroll position even when the
     * tab index stays the same.
     */
    private boolean lastNpc;
    /**
     * Last banner text seen; comparing against it lets renderContent restart the highlight only
     * when the text changes, not on every frame.
     */
    private String lastMsg;

    public FairyScreen() {
        super(Localization.translate("Peri"));
    }

    /**
     * Replaces the shared snapshot. The next renderContent or key press reads the new object, and
     * null puts the screen back into its loading state.
     */
    public static void setView(FairyView v) { view = v; }

    /** Null değerler yok sayılır. */
    public static void setHud(FairyState s) { if (s != null) hud = s; }

    /**
     * Returns the last non-null state given to setHud, or null before any set and after clearAll.
     */
    public static FairyState getHud() { return hud; }

    /** Saklanan görünümü ve HUD durumunu temizler. */
    public static void clearAll() { view = null; hud = null; }

    /**
     * Panel and inner sizes are fixed pixel values reported to the base screen and do not depend
     * on the view contents.
     */
    @Override
    protected int getPanelWidth() { return 580; }
    @Override
    protected int getPanelHeight() { return 330; }
    @Override
    protected int getInnerWidth() { return 464; }
    @Override
    protected int getInnerHeight() { return 254; }
    @Override
    protected String getMainPane() { return MAIN; }

    // ─── Eylemler ───

    /** Sunucuya bir panel eylemi (op + arg) gönderir. */
    static void sendAction(String op, String arg) {
        // Builds {"op": op, "arg": arg}, with a null arg sent as an empty string so both
        // properties are always present; the JSON text travels as one string inside the payload.
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new FairyViewActionPayload(o.toString()));
    }

    /** Eylemi gönderen bir Runnable; uyandırmadan sonra ekran kapanır. */
    private Runnable actionRunnable(String op, String arg) {
        // The lambda defers the send until it runs, so render methods can hand it to buttons and
        // hit zones every frame without sending anything. Only the "hatch" op also closes the
        // screen after sending; every other op leaves it open to receive the next view.
        return () -> {
            sendAction(op, arg);
            if (op.equals("hatch")) onClose();
        };
    }

    /** Seçili sekmenin dizini; seçili sekme yoksa 0. */
    static int activeTabIndex(FairyView v) {
        // Linear scan returning the first selected tab. With no selected tab, or an empty list,
        // the result is 0. Example: tabs [A, B(selected), C] give 1.
        for (int i = 0; i < v.tabs().size(); i++) {
            if (v.tabs().get(i).selected()) return i;
        }
        return 0;
    }

    /** Düğme genişliği: metin genişliği + 20 px pay. */
    static int buttonWidth(HudPanelRenderer panel, String label, boolean bold) {
        // The 20 px is padding around the label; a label 40 px wide gives a 60 px button. Callers
        // that switch a label between two texts take the max of both widths so the button keeps
        // one size.
        return panel.textWidth(label, bold) + 20;
    }

    // ─── Ana içerik ───

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        // Reads the volatile field once so the whole frame works on a single object even if
        // setView replaces it while drawing.
        FairyView v = view;
        // The close button is drawn before the null check, so it is also there in the loading
        // state.
        panel.drawCloseButton(this::onClose);
        // No view yet: only the header and a centered loading line are drawn, and no pane is
        // opened.
        if (v == null) {
            panel.drawHeader(Localization.translate("PERİ"), null);
            panel.drawTitledLine(panel.getWidth() / 2, panel.getHeight() / 2,
                    Localization.translate("Peri yükleniyor"), null);
            return;
        }
        int activeTab = activeTabIndex(v);
        // Scroll is forced to 0 when the selected tab or NPC mode differs from the last frame.
        // lastTab starts at -1 and activeTabIndex never returns a negative value, so the first
        // frame always resets the scroll.
        if (activeTab != lastTab || v.npc() != lastNpc) {
            panel.scrollPane(MAIN, 0, true);
            lastTab = activeTab;
            lastNpc = v.npc();
        }

        // The title comes from the view; the subtitle depends only on NPC mode.
        panel.drawHeader(v.title(), v.npc()
                ? Localization.translate("Peri uyandır ve geliştir")
                : Localization.translate("Perin ve ayarların"));

        // Content runs from y 36 down to 14 px above the panel bottom; the left column uses the
        // same range.
        int top = 36, bottom = panel.getHeight() - 14;
        renderActive(panel, v, 14, top, bottom);
        // The right column starts at 166 and ends 8 px inside the right margin: rw = width - 14 -
        // 8 - 166. For a 464 px wide panel, rw = 276.
        int rx = 14 + SIDE_W + 12, rw = panel.getWidth() - 14 - 8 - rx;
        int cy = top;
        // Sunucu mesajı; metin değişince vurgu animasyonu yeniden başlar.
        if (v.message() != null && !v.message().isEmpty()) {
            // Banner height is 10 px per wrapped line plus 8 px padding; two lines give 28 px, and
            // the content below starts another 6 px lower.
            List<String> banner = panel.wrapText(v.message(), rw - 16, false);
            int bh = banner.size() * 10 + 8;
            // The animation value is snapped to 1 only when the text differs from lastMsg, then
            // animated toward 0 every frame. That value drives the blend of the banner border
            // color.
            if (!v.message().equals(lastMsg)) panel.snapAnim("msg", 1.0F);
            lastMsg = v.message();
            float anim = panel.animate("msg", 0, 1.5F);
            panel.fillRect(rx, cy, rw, bh, HudPanelRenderer.blendColor(0xFF6E5A40, 0xFFF0D493, anim));
            panel.fillGradientRect(rx + 1, cy + 1, rw - 2, bh - 2, 0xFF2E2416, 0xFF211A12);
            // A 2 px strip on the left edge; the text starts at rx + 9 to clear it.
            panel.fillRect(rx + 1, cy + 1, 2, bh - 2, 0xFFF0C766);
            int ty = cy + 5;
            for (String line : banner) { panel.drawText(rx + 9, ty, line, 0xFFF0C766, false); ty += 10; }
            cy += bh + 6;
        }
        // A non-null empty list replaces all section content. Its parts are joined with spaces,
        // wrapped and centered, and the method returns before opening the pane, so contentH keeps
        // its previous value.
        if (v.empty() != null) {
            List<String> lines = panel.wrapText(String.join(" ", v.empty()), rw - 20, false);
            // The text block is lines * 10 px tall, so it starts lines * 5 above the middle of the
            // free area. Example: cy 36, bottom 300 and 3 lines give sy = 168 - 15 = 153.
            int sy = (cy + bottom) / 2 - lines.size() * 5;
            for (String line : lines) {
                panel.drawTextCenter(rx + rw / 2, sy, line, 0xFFA8957A, false);
                sy += 10;
            }
            return;
        }
        // Seçili bölümün içeriği kaydırılabilir alanda çizilir.
        int usedY = cy - panel.beginPane(MAIN, rx, cy, rw, bottom - cy, contentH);
        // beginPane receives the previous frame's contentH, so a height change takes effect one
        // frame later. Only the first non-null section in the order info, skills, feed, settings,
        // nest, hatch, growth is drawn; if none is set, afterY stays at usedY and the height
        // becomes 0.
        int afterY = usedY;
        if (v.info() != null) afterY = renderInfo(panel, v, rx, usedY, rw);
        else if (v.skills() != null) afterY = renderSkills(panel, v, rx, usedY, rw);
        else if (v.feed() != null) afterY = renderInventory(panel, v.feed(), rx, usedY, rw);
        else if (v.settings() != null) afterY = renderSettings(panel, v.settings(), rx, usedY, rw);
        else if (v.nest() != null) afterY = renderNest(panel, v.nest(), rx, usedY, rw);
        else if (v.hatch() != null) afterY = renderHatch(panel, v, rx, usedY, rw);
        else if (v.growth() != null) afterY = renderGrowth(panel, v, rx, usedY, rw);
        // Every beginPane is paired with this endPane. The empty-state return above happens before
        // the pane is opened, so no path leaves it open.
        panel.endPane();
        // Height is measured from where the content started, clamped at 0, and kept for the next
        // frame's beginPane.
        contentH = Math.max(0, afterY - usedY);
    }

    /** Sol liste: aktif peri kartı ya da boş durum, ardından bölüm sekmeleri. */
    private void renderActive(HudPanelRenderer panel, FairyView v, int x, int y, int bottom) {
        // Builds the left column top-down with a local y cursor. It draws a fixed 40 px
        // placeholder when there is no active fairy, or a card whose height follows its wrapped
        // text, then the tab list down to the bottom limit.
        FairyView.ActiveFairy a = v.active();
        int cy = y;
        if (a == null) {
            panel.drawPanel(x, cy, SIDE_W, 40, true);
            panel.drawTextCenter(x + SIDE_W / 2, cy + 10, Localization.translate("Aktif perin yok"), 0xFFA8957A, false);
            panel.drawTextCenter(x + SIDE_W / 2, cy + 22,
                    v.npc()
                            ? Localization.translate("Uyandır ile bir peri al")
                            : Localization.translate("Yuva'dan bir peri seç"),
                    0xFF6E604C, false);
            // The placeholder advances 46 px: its 40 px height plus a 6 px gap.
            cy += 46;
        } else {
            // Kart yüksekliği sarılan kademe adı ve deneyim satırlarına göre değişir.
            List<String> exp = panel.wrapText(a.exp(), SIDE_W - 14, false);
            List<String> tier = panel.wrapText(a.tier(), SIDE_W - 56, true);
            // The top block is at least 46 px tall for the icon frame, or grows with the tier
            // lines. Below it come 10 px for the bar area, 10 px per exp line and 4 px. Example: 1
            // tier line and 2 exp lines give max(46, 31) + 10 + 20 + 4 = 80; 3 tier lines give 53
            // + 34 = 87.
            int ah = Math.max(46, 8 + tier.size() * 11 + 12) + 10 + exp.size() * 10 + 4;
            // The opaque form of the fairy color is used for the tier text, while the accent panel
            // gets the raw color.
            int accent = HudPanelRenderer.opaque(a.color());
            panel.drawAccentPanel(x, cy, SIDE_W, ah, a.color(),
                    panel.animate("fcard", panel.isHovered(x, cy, SIDE_W, ah) ? 1.0F : 0.0F, 12.0F), false);
            panel.drawSquareFrame(x + 8, cy + 6, 36, 0.0F);
            // Border alpha is 48 + 64 * pulse, shifted into the top byte and combined with the low
            // 24 bits of the fairy color. The frame's transparency pulses while its color stays
            // the fairy's.
            int pulse = (int) (48 + 64 * panel.pulse(2.4F));
            panel.drawBorder(x + 7, cy + 5, 38, 38, pulse << 24 | (a.color() & 0xFFFFFF));
            // If drawItemOrIcon reports that nothing was drawn, the icon is tried again with
            // drawItemSimple at an offset position.
            if (!panel.drawItemOrIcon(x + 10, cy + 8, a.icon(), true, -1)) {
                panel.drawItemSimple(x + 18, cy + 16, a.icon());
            }
            int ty = cy + 8;
            for (String line : tier) {
                panel.drawText(x + 50, ty, line, accent, true);
                ty += 11;
            }
            panel.drawText(x + 50, ty + 1, Localization.translate("Sv. {0} / {1}", a.level(), a.maxLevel()), 0xFFEADBC0, false);
            // exY repeats the top-block height used for ah, so the progress bar sits just below
            // the icon or the tier text, whichever is taller.
            int exY = cy + Math.max(46, 8 + tier.size() * 11 + 12);
            panel.drawProgressBar("fexp", x + 7, exY, SIDE_W - 14, 4, a.fraction(), 0x9BCB6B);
            int ey = exY + 8;
            for (String line : exp) { panel.drawText(x + 7, ey, line, 0xFFA8957A, false); ey += 10; }
            // The tooltip covers the whole card, bar and exp lines included.
            panel.addTooltip(x, cy, SIDE_W, ah, a.tooltip());
            cy += ah + 6;
        }
        panel.drawText(x + 2, cy, Localization.translate("BÖLÜMLER"), 0xFF6E604C, false);
        cy += 11;
        // One row per tab. The loop stops at the first row whose bottom would pass the limit, so
        // any further tabs are not drawn, though Tab and the digit keys can still select them.
        for (int i = 0; i < v.tabs().size(); i++) {
            FairyView.Tab t = v.tabs().get(i);
            if (cy + NAV_H > bottom) break;
            // idx is a final copy for the lambda. The selected row gets a null handler, so
            // clicking it sends nothing.
            final int idx = i;
            panel.drawRow("tab" + i, x, cy, SIDE_W, NAV_H, t.selected(),
                    t.selected() ? null : () -> sendAction("tab", String.valueOf(idx)));
            // Sağdaki numara sekmenin klavye kısayoludur.
            panel.drawText(x + 9, cy + 5, t.label(), t.selected() ? 0xFFF0D493 : 0xFFEADBC0, t.selected());
            // The number i + 1 matches the digit key mapping in handleKeyShortcut, where key 1
            // selects tab 0.
            panel.drawTextRight(x + SIDE_W - 7, cy + 5, String.valueOf(i + 1), 0xFF6E604C, false);
            panel.addTooltip(x, cy, SIDE_W, NAV_H, t.label() + "\n" + Localization.translate("Kısayol: {0}", i + 1));
            cy += NAV_H + NAV_GAP;
        }
    }

    /** Envanter ve liste ızgaralarında ortak slot çizimi. */
    private void renderSlot(HudPanelRenderer panel, int x, int y, FairyView.InventoryItem s, Runnable onClick) {
        // A slot counts as empty only when kind is 0 and it has no abbreviation. Empty slots draw
        // only the frame, with no icon, text or amount. Only a non-null onClick makes the slot
        // respond to hover and adds a hit zone.
        boolean empty = s.kind() == 0 && s.abbr().isEmpty();
        boolean interactive = onClick != null;
        boolean hot = interactive && panel.isHovered(x - 1, y - 1, CELL, CELL);
        // The animation key includes the slot position, so each grid cell keeps its own hover
        // state.
        float hover = panel.animate("slot:" + x + ":" + y, hot ? 1.0F : 0.0F, 16.0F);
        // Selected slots use fixed colors. Otherwise the border blends from a base color, which
        // differs for empty or kind 2 slots, toward a highlight by the hover amount.
        int ring = s.selected() ? 0xFFF0C766
                : HudPanelRenderer.blendColor(empty || s.kind() == 2 ? 0xFF2A211A : 0xFF6A563F, 0xFFC9A04A, hover);
        int bg = s.selected() ? 0xFF3A2D16 : 0xFF0C0906;
        panel.fillRect(x, y, SLOT, SLOT, ring);
        panel.fillRect(x + 1, y + 1, SLOT - 2, SLOT - 2, bg);
        if (!empty) {
            // Kind 2 items get a tint and dimmed text colors; all other kinds pass -1.
            int tint = s.kind() == 2 ? 0xFF6E604C : -1;
            // Fallback chain: first drawItemOrIcon, then drawItemSimple when the icon is non-empty
            // and kind isn't 2, then the abbreviation centered in the slot.
            boolean drawn = panel.drawItemOrIcon(x + 1, y + 1, s.icon(), false, tint);
            if (!drawn && s.icon() != null && !s.icon().isEmpty() && s.kind() != 2) {
                panel.drawItemSimple(x + 1, y + 1, s.icon());
                drawn = true;
            }
            if (!drawn) {
                panel.drawTextCenter(x + SLOT / 2, y + 5, s.abbr(), s.kind() == 2 ? 0xFF6E604C : 0xFFA8957A, false);
            }
            // Sayı sağ altta, gölgeli çizilir.
            if (!s.amount().isEmpty()) {
                // The amount is drawn twice, first at +1,+1 in INK and then on top, which gives a
                // 1 px drop shadow.
                panel.drawTextRight(x + SLOT + 1, y + 11, s.amount(), INK, false);
                panel.drawTextRight(x + SLOT, y + 10, s.amount(), s.kind() == 2 ? 0xFF6E604C : -1, false);
            }
        }
        // Hit zone and tooltip cover the full 20 px cell starting 1 px above and left of the 18 px
        // slot, so the gap between slots also responds.
        if (interactive) panel.addHitZone(x - 1, y - 1, CELL, CELL, onClick);
        if (s.tooltip() != null) panel.addTooltip(x - 1, y - 1, CELL, CELL, s.tooltip());
    }

    /** − değer + üçlüsü; sağ kenarı x'e dayalıdır. Sol kenarın x'ini döndürür. */
    private int renderStepper(HudPanelRenderer panel, String key, int x, int y, String value,
                              boolean canDec, Runnable dec, boolean canInc, Runnable inc,
                              String tooltip) {
        // The middle field is the value's text width plus 14, never under 46 px. The row is laid
        // out right to left: 18 px button, 2 px gap, field, 2 px gap, 18 px button, ending exactly
        // at x. Example: a value 20 px wide gives center 46 and ox = x - 86, and the plus button
        // spans x - 18 to x.
        int center = Math.max(46, panel.textWidth(value, false) + 14);
        int ox = x - 18 - 2 - center - 2 - 18;
        // A direction that isn't allowed gets a null handler, so its button is drawn but sends
        // nothing.
        panel.drawButton(key + "-", ox, y, 18, 16, "−", canDec ? 0 : 3, false, canDec ? dec : null);
        panel.drawSlot(ox + 20, y, center, 16, false);
        panel.drawTextCenter(ox + 20 + center / 2, y + 4, value, 0xFFF0D493, false);
        panel.drawButton(key + "+", ox + 22 + center, y, 18, 16, "+", canInc ? 0 : 3, false, canInc ? inc : null);
        // The tooltip spans the whole stepper from ox to x. The returned ox lets callers fit other
        // elements to its left.
        panel.addTooltip(ox, y, x - ox, 16, tooltip);
        return ox;
    }

    /** Kaydırmalı aç/kapa anahtarı; sağ kenarı right'a dayalıdır. */
    private void renderToggle(HudPanelRenderer panel, String key, int right, int y, boolean on,
                              Runnable onClick, String tooltip) {
        // A fixed 26x14 switch ending at right. The knob moves (26 - 14) * anim, from 0 to 12 px,
        // so it stays inside the plate: x + 2 when off, x + 14 when fully on.
        int w = 26, x = right - w;
        float anim = panel.animate("sw:" + key, on ? 1.0F : 0.0F, 12.0F);
        int plate = HudPanelRenderer.blendColor(0xFF4A3F33, 0xFF5E8A3A, anim);
        boolean hot = panel.isHovered(x, y, w, 14);
        panel.fillRect(x, y, w, 14,
                HudPanelRenderer.blendColor(plate, 0xFFF0D493, hot ? 0.30000001192092896 : 0.0));
        panel.fillRect(x + 1, y + 1, w - 2, 12,
                HudPanelRenderer.blendColor(0xFF2A231C, 0xFF3E5E25, anim));
        panel.fillRect(x + 2 + Math.round((w - 14) * anim), y + 2, 10, 10,
                HudPanelRenderer.blendColor(0xFFA8957A, 0xFFEADBC0, anim));
        // The whole switch is one hit zone. The on value only sets the animation target, so the
        // switch flips once a new view with the changed setting is set.
        panel.addHitZone(x, y, w, 14, onClick);
        panel.addTooltip(x, y, w, 14, tooltip);
    }

    /**
     * Draws text wrapped to width at 10 px per line and returns the y below the last line; section
     * renderers chain their vertical cursor through this return value.
     */
    private int drawWrapped(HudPanelRenderer panel, int x, int y, String text, int width, int color) {
        for (String line : panel.wrapText(text, width, false)) {
            panel.drawText(x, y, line, color, false);
            y += 10;
        }
        return y;
    }

    // ─── Genel bilgi ───

    private int renderInfo(HudPanelRenderer panel, FairyView v, int x, int y, int width) {
        panel.drawLabelWithRule(x + 2, y + 2, width - 4, Localization.translate("GENEL"));
        y += 16;
        // Değer kolonu en uzun etiketin yanında başlar, en fazla genişliğin yarısında.
        int labelW = 0;
        for (FairyView.InfoLine line : v.info().lines()) labelW = Math.max(labelW, panel.textWidth(line.label(), false));
        // The label widths are measured in the loop above so every value starts at the same x.
        // Example: a longest label of 70 px in a 400 px area gives col = min(82, 200) = 82, and
        // values wrap at 400 - 82 - 12 = 306 px.
        int col = Math.min(labelW + 12, width / 2);
        for (FairyView.InfoLine line : v.info().lines()) {
            List<String> values = panel.wrapText(line.value(), width - col - 12, false);
            // Each row is 10 px per value line plus 8, and counts at least one line even if the
            // value wraps to nothing; two value lines give 28 px. The 1 px rule sits on the row's
            // last pixel.
            int rowH = Math.max(1, values.size()) * 10 + 8;
            panel.fillRect(x, y + rowH - 1, width, 1, 0x403A2E24);
            panel.drawText(x + 6, y + 4, line.label(), 0xFFA8957A, false);
            int vy = y + 4;
            for (String vl : values) {
                panel.drawText(x + col + 6, vy, vl,
                        line.color() == 0 ? 0xFFEADBC0 : HudPanelRenderer.opaque(line.color()), false);
                vy += 10;
            }
            y += rowH;
        }
        FairyView.ActiveFairy a = v.active();
        if (a != null) {
            y += 10;
            panel.drawLabelWithRule(x + 2, y, width - 4, Localization.translate("BECERİ YUVALARI"));
            y += 14;
            // total is only the displayed denominator and is at least 1.
            int total = Math.max(a.skillSlots(), 1);
            // Five boxes are always drawn: filled below skillCount, unlocked below skillSlots,
            // locked otherwise. Example: skillSlots 3 and skillCount 1 give one filled, two
            // unlocked and two locked boxes.
            for (int i = 0; i < 5; i++) {
                int sx = x + 6 + i * 24;
                boolean filled = i < a.skillCount();
                boolean unlocked = i < a.skillSlots();
                panel.fillRect(sx, y, 20, 10,
                        filled ? 0xFFC9A04A : unlocked ? 0xFF6E5A40 : 0xFF2A211A);
                panel.fillRect(sx + 1, y + 1, 18, 8, filled ? 0xFF6A4E22 : 0xFF0E0B08);
            }
            // The counter starts just past the five 24 px steps (x + 6 + 120 + 4).
            panel.drawText(x + 6 + 120 + 4, y + 1,
                    Localization.translate("{0} / {1} dolu", a.skillCount(), total), 0xFFA8957A, false);
            panel.addTooltip(x, y, width, 10,
                    Localization.translate("Dolu, boş ve kilitli beceri yuvaları\nAyrıntılar: BECERİLER (2)"));
            y += 16;
            y = drawWrapped(panel, x + 6, y,
                    Localization.translate("Kişilik: {0} · görünüm {1} / 5", a.persona(), a.appearance()),
                    width - 12, 0xFF6E604C);
        }
        // The 6 px bottom padding becomes part of the measured content height.
        return y + 6;
    }

    // ─── Beceriler ───

    private int renderSkills(HudPanelRenderer panel, FairyView v, int x, int y, int width) {
        // One accent card per skill, stacked with 4 px gaps. State 0, state 1 and any other value
        // pick three color variants. Only state 0 draws the name bold, and the width test below
        // measures it with the same weight.
        for (int i = 0; i < v.skills().size(); i++) {
            FairyView.SkillView s = v.skills().get(i);
            // Ad ile değer aynı satıra sığmazsa değer adın altına iner.
            boolean wrapValue = !s.value().isEmpty() && panel.textWidth(s.name(), s.state() == 0)
                    + panel.textWidth(s.value(), false) + 30 > width;
            List<String> desc = panel.wrapText(s.desc(), width - 20, false);
            // Card height: a 19 px header, plus 10 if the value moved down, plus 10 per
            // description line and 4 px padding. Example: a value that fits inline and 2
            // description lines give 43 px.
            int ch = 19 + (wrapValue ? 10 : 0) + desc.size() * 10 + 4;
            // The accent mark follows the state; the hover animation key is the skill's list
            // index.
            int mark = s.state() == 0 ? 0xF0C766 : s.state() == 1 ? 0x6E5A40 : 0x3A2E24;
            panel.drawAccentPanel(x, y, width, ch, mark,
                    panel.animate("sk" + i, panel.isHovered(x, y, width, ch) ? 1.0F : 0.0F, 12.0F), false);
            int nameColor = s.state() == 0 ? 0xFFF0D493 : s.state() == 1 ? 0xFFA8957A : 0xFF6E604C;
            panel.drawText(x + 10, y + 6, s.name(), nameColor, s.state() == 0);
            int dy = y + 18;
            // An empty value is not drawn and never forces the wrap, because wrapValue requires a
            // non-empty value.
            if (!s.value().isEmpty()) {
                if (!wrapValue) {
                    panel.drawTextRight(x + width - 8, y + 6, s.value(), 0xFFF0C766, false);
                } else {
                    panel.drawText(x + 10, dy, s.value(), 0xFFF0C766, false);
                    dy += 10;
                }
            }
            for (String line : desc) {
                panel.drawText(x + 10, dy, line, s.state() == 2 ? 0xFF6E604C : 0xFFA8957A, false);
                dy += 10;
            }
            y += ch + 4;
        }
        return y;
    }

    // ─── Besleme: envanter ve seçim ───

    private int renderInventory(HudPanelRenderer panel, FairyView.FeedView feed, int x, int y, int width) {
        // Geniş alanda önizleme envanterin sağında, dar alanda altında durur.
        boolean split = width >= 342;
        // Nine 20 px columns make a 180 px grid. In split mode the preview panel gets the
        // remaining width minus a 12 px gap, so width 400 gives pw = 208.
        int cols = 9;
        int invW = split ? cols * CELL : width - 4;
        panel.drawLabelWithRule(x + 2, y + 2, invW, Localization.translate("ENVANTER"));
        int gy = y + 16, gx = x + 1;
        for (int i = 0; i < feed.inventory().size(); i++) {
            FairyView.InventoryItem s = feed.inventory().get(i);
            int sx = gx + (i % cols) * CELL, sy = gy + (i / cols) * CELL;
            // Only kind 1 items are clickable; a click sends "pick" with the item's slot number.
            // Other kinds are shown without a handler.
            renderSlot(panel, sx, sy, s, s.kind() == 1 ? actionRunnable("pick", String.valueOf(s.slot())) : null);
        }
        // The row count rounds up: 36 items give 4 rows (80 px), 37 give 5 (100 px).
        int gridH = ((feed.inventory().size() + cols - 1) / cols) * CELL;
        // Toplu seç/temizle düğmeleri yalnız işe yarayacakları zaman gösterilir.
        boolean none = true;
        boolean all = true;
        // Only kind 1 items are checked. none stays true if none of them is selected, and all
        // stays true if every one is. With no kind 1 items both stay true and neither bulk button
        // is drawn.
        for (FairyView.InventoryItem s : feed.inventory()) {
            if (s.kind() != 1) continue;
            if (s.selected()) none = false; else all = false;
        }
        int bulkY = gy + gridH + 4, bx = x;
        if (!all) {
            String label = Localization.translate("Hepsini seç");
            int w = buttonWidth(panel, label, false);
            // Sends one "pick" per unselected kind 1 slot in the list captured when the button was
            // drawn. The clear button below sends the same op for the selected slots instead.
            panel.drawButton("pickall", bx, bulkY, w, 15, label, 4, false, () -> {
                for (FairyView.InventoryItem s : feed.inventory()) {
                    if (s.kind() == 1 && !s.selected()) sendAction("pick", String.valueOf(s.slot()));
                }
            });
            panel.addTooltip(bx, bulkY, w, 15, Localization.translate("Yedirilebilen bütün item'ları seç (değerliler onay ister)"));
            // bx moves right so that, when both buttons show, the clear button sits after the
            // select button.
            bx += w + 4;
        }
        if (!none) {
            String label = Localization.translate("Seçimi temizle");
            int w = buttonWidth(panel, label, false);
            panel.drawButton("pickclear", bx, bulkY, w, 15, label, 4, false, () -> {
                for (FairyView.InventoryItem s : feed.inventory()) {
                    if (s.kind() == 1 && s.selected()) sendAction("pick", String.valueOf(s.slot()));
                }
            });
        }
        // The bulk row takes 19 px only when at least one of its buttons was drawn.
        int bulkH = all && none ? 0 : 19;
        int bottomY = bulkY + bulkH;
        int px, py, pw;
        // In split mode the preview panel starts at the section top to the right of the grid;
        // otherwise it goes 4 px below the bulk row at full width.
        if (split) { px = x + CELL * cols + 12; py = y; pw = width - CELL * cols - 12; }
        else { px = x; py = bottomY + 4; pw = width; }
        List<String> previewLines = panel.wrapText(feed.preview(), pw - 16, false);
        List<String> reasonLines = panel.wrapText(String.join(" ", feed.reason()), pw - 16, false);
        String feedLabel = feed.armed()
                ? Localization.translate("ONAYLA: BESLE") : Localization.translate("BESLE");
        // Panel height adds a 34 px header, the preview lines, 4 px, the reason lines, 6 px, a 20
        // px button row and 6 px padding. Example: 2 preview lines and 1 reason line give 100 px,
        // with the feed button placed 26 px above the panel bottom.
        int ph = 34 + previewLines.size() * 10 + 4 + reasonLines.size() * 10 + 6 + 20 + 6;
        panel.drawPanel(px, py, pw, ph, true);
        panel.drawText(px + 8, py + 8, Localization.translate("Seçili"), 0xFFA8957A, false);
        panel.drawTextRight(px + pw - 8, py + 8, feed.total(), 0xFFF0C766, true);
        panel.fillRect(px + 8, py + 21, pw - 16, 1, 0xFF3A2E24);
        int sy = py + 26;
        for (String line : previewLines) { panel.drawText(px + 8, sy, line, 0xFFEADBC0, false); sy += 10; }
        sy += 4;
        for (String line : reasonLines) {
            panel.drawText(px + 8, sy, line, feed.valuable() ? 0xFFF0C766 : 0xFF6E604C, false);
            sy += 10;
        }
        // The button width is capped at the panel's inner width, so a long label cannot overflow
        // it.
        int eatW = Math.min(pw - 16, buttonWidth(panel, feedLabel, true));
        int eatY = py + ph - 26;
        // When canFeed is false the button gets a null handler. The confirm step comes from the
        // view's armed flag, which sets the label and tone; the screen keeps no state of its own
        // for it.
        panel.drawButton("feed", px + pw - 8 - eatW, eatY, eatW, 18, feedLabel,
                !feed.canFeed() ? 3 : feed.armed() ? 2 : 1, feed.canFeed() && !feed.armed(),
                feed.canFeed() ? actionRunnable("feed", "") : null);
        panel.addTooltip(px + pw - 8 - eatW, eatY, eatW, 18,
                (feed.armed() ? Localization.translate("Tekrar tıkla: değerli item'larla birlikte besle")
                        : Localization.translate("Seçili item'ları perine yedir")) + "\n"
                        + Localization.translate("Enter: besle"));
        // Returns whichever ends further down, the preview panel or the bulk row; in split mode
        // they can differ either way.
        return Math.max(py + ph, bottomY) + 6;
    }

    // ─── Ayarlar ───

    private int renderSettings(HudPanelRenderer panel, FairyView.SettingsView s, int x, int y, int width) {
        // Kontroller sağ kenara dayalıdır.
        int right = x + width - 4;
        panel.drawLabelWithRule(x + 2, y + 2, width - 4, Localization.translate("ŞİFA DOKUNUŞU"));
        y += 16;
        // Two threshold rows built from parallel arrays. keys[i] is also the action op, sent with
        // "-1" or "1" as the step.
        String[] labels = { Localization.translate("Can eşiği"), Localization.translate("Mana eşiği") };
        int[] values = { s.hp(), s.mp() };
        String[] keys = { "hp", "mp" };
        for (int i = 0; i < 2; i++) {
            String note = i == 0
                    ? Localization.translate("Can eşiği: değer bunun altına inince perin can iksiri içirir (Şifa Dokunuşu). 0 = kapalı.")
                    : Localization.translate("Mana eşiği: değer bunun altına inince perin mana iksiri içirir (Şifa Dokunuşu). 0 = kapalı.");
            panel.drawText(x + 6, y + 4, labels[i], 0xFFEADBC0, false);
            // A value of 0 reads as off. The minus button is live only above 0 and the plus button
            // only below 95.
            int ox = renderStepper(panel, keys[i], right, y,
                    values[i] == 0 ? Localization.translate("kapalı") : Localization.translate("%{0}", values[i]),
                    values[i] > 0, actionRunnable(keys[i], "-1"),
                    values[i] < 95, actionRunnable(keys[i], "1"), note);
            // The bar fills the gap between the label and the stepper's left edge returned by
            // renderStepper, and is skipped when that gap is 20 px or less. Its fraction is value
            // / 100, so 40 fills 0.4 of it.
            int barX = x + 8 + panel.textWidth(labels[i], false) + 8;
            int barW = ox - 8 - barX;
            if (barW > 20)
                panel.drawProgressBar("thr" + i, barX, y + 6, barW, 3, values[i] / 100.0,
                        i == 0 ? 0xD9534F : 0x5B8DEF);
            y += 21;
        }
        String[] iks = { Localization.translate("Can iksiri"), Localization.translate("Mana iksiri") };
        boolean[] big = { s.hpBig(), s.mpBig() };
        String[] iksKeys = { "hpBig", "mpBig" };
        for (int i = 0; i < 2; i++) {
            panel.drawText(x + 6, y + 4, iks[i], 0xFFEADBC0, false);
            String only = big[i] ? Localization.translate("Büyük iksir") : Localization.translate("Normal iksir");
            // Düğme iki seçenekten uzun olana göre boyutlanır; tıklayınca genişliği değişmez.
            int bw = Math.max(buttonWidth(panel, Localization.translate("Normal iksir"), false), buttonWidth(panel, Localization.translate("Büyük iksir"), false));
            // The label shows the current choice from the view; clicking sends the key with an
            // empty arg.
            panel.drawButton(iksKeys[i], right - bw, y, bw, 16, only, 0, false,
                    actionRunnable(iksKeys[i], ""));
            panel.addTooltip(right - bw, y, bw, 16, Localization.translate("Perin bu türü kullanır. Tıkla: normal / büyük"));
            y += 21;
        }
        y += 6;
        panel.drawLabelWithRule(x + 2, y, width - 4, Localization.translate("GENEL"));
        y += 14;
        String[] toggles = { Localization.translate("Diğer perileri gizle"), Localization.translate("Perinin sesi"), Localization.translate("Fener") };
        boolean[] on = { s.hide(), s.voice(), s.light() };
        String[] keys2 = { "hideOthers", "voice", "light" };
        String[] tips = {
                Localization.translate("Başkalarının perilerini gizler; kendi perin her zaman görünür."),
                Localization.translate("Perinin konuşmaları ve sesleri."),
                Localization.translate("Fener becerisi etrafı aydınlatır.")
        };
        // Three toggles built from parallel arrays; each key is both the animation id and the
        // action op.
        for (int i = 0; i < 3; i++) {
            panel.drawText(x + 6, y + 3, toggles[i], 0xFFEADBC0, false);
            // Durum metni anahtarın hemen solunda yazılır.
            panel.drawText(right - 30 - panel.textWidth(on[i] ? Localization.translate("AÇIK") : Localization.translate("KAPALI"), false), y + 3,
                    on[i] ? Localization.translate("AÇIK") : Localization.translate("KAPALI"),
                    on[i] ? 0xFF9BCB6B : 0xFF6E604C, false);
            renderToggle(panel, keys2[i], right, y, on[i], actionRunnable(keys2[i], ""),
                    tips[i] + "\n" + Localization.translate("Tıkla: değiştir"));
            y += 19;
        }
        y += 6;
        panel.drawLabelWithRule(x + 2, y, width - 4, Localization.translate("BİTMEYEN ÖZEN"));
        // The heading's tooltip repeats careNote, which is also drawn wrapped below; careUsable
        // only changes the note's color.
        panel.addTooltip(x + 2, y - 2, width - 4, 12, Localization.translate("Bitmeyen Özen") + "\n" + s.careNote());
        y += 14;
        y = drawWrapped(panel, x + 6, y, s.careNote(), width - 12, s.careUsable() ? 0xFFA8957A : 0xFF6E604C) + 4;
        panel.drawText(x + 6, y + 4, Localization.translate("Hazır ayar"), 0xFFEADBC0, false);
        // Üç hazır ayar düğmesi; seçili olan tıklanamaz.
        int presetX = right - 66 + 2;
        for (int i = 0; i < 3; i++) {
            boolean active = s.preset() == i;
            // Preset values 0 to 2 are shown as 1 to 3. The active preset gets no handler.
            panel.drawButton("preset" + i, presetX + i * 22, y, 20, 16, String.valueOf(i + 1),
                    active ? 1 : 0, false, active ? null : actionRunnable("preset", String.valueOf(i)));
            panel.addTooltip(presetX + i * 22, y, 20, 16,
                    active ? Localization.translate("Hazır ayar {0} (seçili)", i + 1)
                            : Localization.translate("Hazır ayar {0}", i + 1));
        }
        y += 22;
        // Liste her zaman 10 slot gösterir; dolu slota tıklamak öğeyi listeden çıkarır.
        panel.drawText(x + 6, y, Localization.translate("Liste (tıkla: çıkar)"), 0xFFA8957A, false);
        y += 12;
        // Columns fit the width, with at least 1. Example: width 300 gives 14 columns, so the 10
        // list slots fit one row; width 100 gives 4 columns and (10 + 3) / 4 = 3 rows.
        int cols = Math.max(1, (width - 8) / CELL);
        for (int i = 0; i < 10; i++) {
            // Indices past the care list get a blank item of kind 0 with an empty abbreviation,
            // which renderSlot draws as an empty frame, with no click handler. Clicking a real
            // entry sends careRemove with its list index, not an inventory slot.
            FairyView.InventoryItem c = i < s.care().size() ? s.care().get(i)
                    : new FairyView.InventoryItem(i, "", "", "", 0, false, null);
            renderSlot(panel, x + 5 + (i % cols) * CELL, y + (i / cols) * CELL, c,
                    i < s.care().size() ? actionRunnable("careRemove", String.valueOf(i)) : null);
        }
        // The advance always covers the fixed 10-slot grid, however many entries exist.
        y += ((10 + cols - 1) / cols) * CELL + 6;
        panel.drawText(x + 6, y, Localization.translate("Envanterden ekle"), 0xFFA8957A, false);
        y += 12;
        if (s.buffs().isEmpty()) {
            panel.drawText(x + 6, y + 2, Localization.translate("Envanterinde buff item'ı yok"), 0xFF6E604C, false);
            y += 14;
        } else {
            // Buff items use the same column count. Only kind 1 entries are clickable, and they
            // send careAdd with their inventory slot.
            for (int i = 0; i < s.buffs().size(); i++) {
                FairyView.InventoryItem c = s.buffs().get(i);
                renderSlot(panel, x + 5 + (i % cols) * CELL, y + (i / cols) * CELL, c,
                        c.kind() == 1 ? actionRunnable("careAdd", String.valueOf(c.slot())) : null);
            }
            y += ((s.buffs().size() + cols - 1) / cols) * CELL;
        }
        return y + 6;
    }

    // ─── Yuva: peri seçimi ve kanada çevirme ───

    private int renderNest(HudPanelRenderer panel, FairyView.NestView nest, int x, int y, int width) {
        // Layout: the hint text, then one card per nest entry, then paging if needed. Buttons are
        // right-aligned, with convert at the edge and select to its left.
        int cy = drawWrapped(panel, x + 2, y + 2, nest.hint(), width - 4, 0xFFA8957A) + 6;
        // Düğme genişlikleri etiketlerden ölçülür; ad sütunu kalan alanı alır.
        String labelSel = Localization.translate("SEÇ");
        String labelConv = Localization.translate("KANAT");
        String labelArm = Localization.translate("ONAYLA");
        int wSel = buttonWidth(panel, labelSel, true);
        int wConv = Math.max(buttonWidth(panel, labelConv, false), buttonWidth(panel, labelArm, false));
        // The name column gets what remains after the 36 px icon margin, both buttons and 16 px of
        // gaps.
        int textW = width - 36 - wSel - wConv - 16;
        for (FairyView.NestCard c : nest.cards()) {
            List<String> nameLines = panel.wrapText(c.name(), textW, false);
            int ch = Math.max(28, 8 + nameLines.size() * 10 + 6);
            boolean hot = panel.isHovered(x, cy, width, ch);
            // The hover animation is keyed by the card id rather than by position.
            panel.drawAccentPanel(x, cy, width, ch, c.color(), panel.animate("nest:" + c.id(), hot ? 1.0F : 0.0F, 12.0F), false);
            int iy = cy + (ch - 20) / 2;
            panel.drawSquareFrame(x + 8, iy, 20, 0.0F);
            if (!panel.drawItemOrIcon(x + 10, cy + (ch - 16) / 2, c.icon(), false, -1))
                panel.drawItemSimple(x + 10, cy + (ch - 16) / 2, c.icon());
            // Ad satırları kartta dikey olarak ortalanır.
            int ty = cy + (ch - nameLines.size() * 10) / 2 + 1;
            for (String line : nameLines) {
                panel.drawText(x + 34, ty, line, HudPanelRenderer.opaque(c.color()), false);
                ty += 10;
            }
            // The card tooltip ends before the button area, so it doesn't overlap the buttons' own
            // tooltips.
            panel.addTooltip(x, cy, width - wSel - wConv - 16, ch, c.tooltip());
            int by = cy + (ch - 16) / 2;
            int bx = x + width - 6 - wConv;
            // Convert is always clickable. The view's armed flag switches its label and tone to
            // the confirm form, and both clicks send the same "convert" op with the card id.
            panel.drawButton("conv:" + c.id(), bx, by, wConv, 16, c.armed() ? labelArm : labelConv,
                    c.armed() ? 2 : 0, false, actionRunnable("convert", c.id()));
            panel.addTooltip(bx, by, wConv, 16, c.armed()
                    ? Localization.translate("Tekrar tıkla: periyi Peri Kanadı'na çevir")
                    : Localization.translate("1 Peri Kanadı'na çevir (ikinci tıkla onay)"));
            int sx = bx - 4 - wSel;
            // canSelect applies to the whole nest, not per card. When it is false, every select
            // button has a null handler.
            panel.drawButton("sel:" + c.id(), sx, by, wSel, 16, labelSel, nest.canSelect() ? 1 : 3, false,
                    nest.canSelect() ? actionRunnable("activate", c.id()) : null);
            panel.addTooltip(sx, by, wSel, 16, nest.canSelect()
                    ? Localization.translate("Bu periyi aktif et")
                    : Localization.translate("Önce aktif perini Peri NPC'sinde serbest bırak"));
            cy += ch + 4;
        }
        // Paging is shown only with more than one page. page is 0-based and displayed 1-based: on
        // page 0 of 3 the label reads "1 / 3", prev has no handler, and next sends page 1.
        if (nest.pages() > 1) {
            String label = (nest.page() + 1) + " / " + nest.pages();
            panel.drawButton("prev", x, cy + 2, 20, 16, "◀", nest.page() > 0 ? 0 : 3, false,
                    nest.page() > 0 ? actionRunnable("page", String.valueOf(nest.page() - 1)) : null);
            panel.drawText(x + 26, cy + 6, label, 0xFFA8957A, false);
            // The next button starts 6 px after the label, which itself starts at x + 26.
            panel.drawButton("next", x + 32 + panel.textWidth(label, false), cy + 2, 20, 16, "▶",
                    nest.page() < nest.pages() - 1 ? 0 : 3, false,
                    nest.page() < nest.pages() - 1 ? actionRunnable("page", String.valueOf(nest.page() + 1)) : null);
            cy += 22;
        }
        return cy;
    }

    // ─── Uyandırma: kanatlar, şanslar ve serbest bırakma ───

    private int renderHatch(HudPanelRenderer panel, FairyView v, int x, int y, int width) {
        FairyView.HatchView h = v.hatch();
        // ready gates the wake button here, and the Enter shortcut uses the same
        // wings-against-cost comparison.
        boolean ready = h.wings() >= h.cost();
        int cy = drawWrapped(panel, x + 2, y + 2, String.join(" ", h.intro()), width - 4, 0xFFEADBC0) + 6;
        panel.drawPanel(x, cy, width, 46, true);
        panel.drawSquareFrame(x + 7, cy + 7, 20, 0.0F);
        panel.drawItemOrIcon(x + 9, cy + 9, "knglcraft:fairy/wing_item", false, -1);
        panel.drawText(x + 34, cy + 8, Localization.translate("Peri Kanadın"), 0xFFA8957A, false);
        panel.drawTextRight(x + width - 8, cy + 8, h.wings() + " / " + h.cost(), ready ? 0xFF9BCB6B : 0xFFE0715A, true);
        // The fill is wings / cost capped at 1, with cost clamped to at least 1 so a zero cost
        // doesn't divide by zero. Example: 3 wings at cost 5 give 0.6; 7 wings give 1.0.
        panel.drawProgressBar("wings", x + 34, cy + 21, width - 42, 4,
                Math.min(1.0, (double) h.wings() / Math.max(1, h.cost())), ready ? 0x9BCB6B : 0xD9534F);
        panel.drawText(x + 34, cy + 31, h.note(), 0xFF6E604C, false);
        cy += 52;
        String wakeLabel = Localization.translate("PERİ UYANDIR");
        int wakeW = buttonWidth(panel, wakeLabel, true);
        // Clicking sends "hatch", and through actionRunnable this also closes the screen.
        panel.drawButton("hatch", x + (width - wakeW) / 2, cy, wakeW, 20, wakeLabel, ready ? 1 : 3, ready,
                ready ? actionRunnable("hatch", "") : null);
        panel.addTooltip(x + (width - wakeW) / 2, cy, wakeW, 20,
                Localization.translate("{0} Peri Kanadı ile rastgele bir peri uyandır\nEnter: uyandır",
                        h.cost()));
        cy += 28;
        panel.drawLabelWithRule(x + 2, cy, width - 4, Localization.translate("ŞANSLAR"));
        cy += 14;
        // Satır düzeni: ad | çubuk | yüzde; çubuk aradaki alanı alır.
        int nameW = 0, pctW = 0;
        // The first pass measures the widest name and percent text so that every bar starts and
        // ends at the same x.
        for (FairyView.OddsView o : h.odds()) {
            nameW = Math.max(nameW, panel.textWidth(o.name(), false));
            pctW = Math.max(pctW, panel.textWidth(o.percent(), false));
        }
        for (FairyView.OddsView o : h.odds()) {
            panel.drawText(x + 6, cy, o.name(), HudPanelRenderer.opaque(o.color()), false);
            panel.drawTextRight(x + width - 6, cy, o.percent(), 0xFFA8957A, false);
            int barX = x + 12 + nameW;
            // Each bar runs from 6 px after the widest name to 8 px before the widest percent.
            int barW = (x + width - 6 - pctW - 8) - barX;
            double fraction;
            // The percent text is parsed after removing "%" and turning a comma into a dot.
            // Example: "12,5%" becomes 12.5, a fraction of 0.125. Unparseable text gives an empty
            // bar, while the text itself is still shown as given.
            try { fraction = Double.parseDouble(o.percent().replace("%", "").replace(",", ".")) / 100.0; }
            catch (NumberFormatException ignored) { fraction = 0.0; }
            // The bar is skipped when the available width is 16 px or less.
            if (barW > 16)
                panel.drawProgressBar("odds:" + o.name(), barX, cy + 3, barW, 3, fraction, o.color());
            cy += 12;
        }
        // The release row appears only when there is an active fairy. Its button is always
        // clickable, and the view's armedRelease flag provides the confirm step.
        if (v.active() != null) {
            cy += 8;
            panel.drawLabelWithRule(x + 2, cy, width - 4, Localization.translate("AKTİF PERİN"));
            cy += 14;
            String relLabel = h.armedRelease() ? Localization.translate("ONAYLA") : Localization.translate("SERBEST BIRAK");
            int wRelease = Math.max(buttonWidth(panel, Localization.translate("SERBEST BIRAK"), false), buttonWidth(panel, Localization.translate("ONAYLA"), false));
            List<String> relMsg = panel.wrapText(
                    Localization.translate("Perin silinir, 1 Peri Kanadı alırsın."), width - wRelease - 16, false);
            // Centers the message within the 18 px button height. One line starts 4 + 1 px down.
            // With two or more lines the offset is negative and clamped to 0, e.g. (18 - 20) / 2 =
            // -1, so they start 1 px down.
            int mty = cy + Math.max(0, (18 - (relMsg.size() * 10)) / 2) + 1;
            for (String line : relMsg) {
                panel.drawText(x + 6, mty, line, 0xFFA8957A, false);
                mty += 10;
            }
            panel.drawButton("release", x + width - wRelease, cy, wRelease, 18, relLabel,
                    h.armedRelease() ? 2 : 0, false, actionRunnable("release", ""));
            panel.addTooltip(x + width - wRelease, cy, wRelease, 18, h.armedRelease()
                    ? Localization.translate("Tekrar tıkla: perini serbest bırak")
                    : Localization.translate("Perini serbest bırak (ikinci tıkla onay)"));
            // The row advances by the taller of the button and the message.
            cy += Math.max(18, relMsg.size() * 10) + 4;
        }
        return Math.max(cy, y) + 4;
    }

    // ─── Gelişim: kademe yükseltme, yeniden doğuş, beceri değiştirme ───

    private int renderGrowth(HudPanelRenderer panel, FairyView v, int x, int y, int width) {
        FairyView.GrowthView g = v.growth();
        int right = x + width - 4;
        panel.drawLabelWithRule(x + 2, y + 2, width - 4, Localization.translate("KADEME YÜKSELT"));
        y += 16;
        // A null next tier skips the upgrade block; only the notice is drawn, and the rebirth and
        // reroll cards still follow.
        if (g.next() == null) {
            panel.drawText(x + 6, y, Localization.translate("Perin en yüksek kademede."), 0xFFA8957A, false);
            y += 16;
        } else {
            panel.drawText(x + 6, y + 1, Localization.translate("Sonraki kademe"), 0xFFA8957A, false);
            panel.drawTextRight(right, y + 1, g.next(), HudPanelRenderer.opaque(g.nextColor()), true);
            y += 13;
            panel.drawText(x + 6, y + 1, Localization.translate("Şart"), 0xFFA8957A, false);
            // maxLevel only selects the color of the requirement text.
            panel.drawTextRight(right, y + 1, g.requirement(), g.maxLevel() ? 0xFF9BCB6B : 0xFFE0715A, false);
            y += 16;
            String pollenNote = Localization.translate("Kullanılacak Kadim Polen; her biri şansı artırır.\nSende: {0}", g.pollenHave());
            panel.drawText(x + 6, y + 4, Localization.translate("Kadim Polen"), 0xFFEADBC0, false);
            // atFloor is true once the chosen pollen reaches the amount for a certain result. It
            // changes only the tone of the %100 button, which stays clickable.
            boolean atFloor = g.pollen() >= g.pollenCertain();
            int wFloor = buttonWidth(panel, "%100", false);
            panel.drawButton("certain", right - wFloor, y, wFloor, 16, "%100",
                    atFloor ? 1 : 0, false, actionRunnable("certain", ""));
            panel.addTooltip(right - wFloor, y, wFloor, 16,
                    Localization.translate("%100 şans için gereken polen: {0}", g.pollenCertain()));
            // The stepper sits 4 px left of the %100 button. Minus is live above 1 and plus below
            // pollenCertain, so the buttons stay within 1 to pollenCertain.
            renderStepper(panel, "pollen", right - wFloor - 4, y, String.valueOf(g.pollen()),
                    g.pollen() > 1, actionRunnable("pollen", "-1"),
                    g.pollen() < g.pollenCertain(), actionRunnable("pollen", "1"), pollenNote);
            y += 19;
            // Eldeki polen seçilenden azsa uyarı renginde yazılır.
            panel.drawText(x + 6, y + 1, Localization.translate("Sende"), 0xFFA8957A, false);
            // The amount on hand is shown in a warning color when it is below the chosen pollen.
            panel.drawTextRight(right, y + 1, String.valueOf(g.pollenHave()),
                    g.pollenHave() >= g.pollen() ? 0xFFEADBC0 : 0xFFE0715A, false);
            y += 14;
            panel.drawPanel(x, y, width, 26, true);
            panel.drawText(x + 8, y + 9, Localization.translate("Başarı şansı"), 0xFFA8957A, false);
            panel.drawText(x + 12 + panel.textWidth(Localization.translate("Başarı şansı"), false), y + 9, g.chance(), 0xFFF0C766, true);
            String tryLabel = g.armedUpgrade() ? Localization.translate("ONAYLA") : Localization.translate("DENE");
            int wTry = Math.max(buttonWidth(panel, Localization.translate("ONAYLA"), false), buttonWidth(panel, Localization.translate("DENE"), true));
            // Tone and handler follow canUpgrade and armedUpgrade; both clicks of the confirm step
            // send the same "upgrade" op.
            panel.drawButton("upgrade", x + width - 5 - wTry, y + 4, wTry, 18, tryLabel,
                    !g.canUpgrade() ? 3 : g.armedUpgrade() ? 2 : 1,
                    g.canUpgrade() && !g.armedUpgrade(), g.canUpgrade() ? actionRunnable("upgrade", "") : null);
            panel.addTooltip(x + width - 5 - wTry, y + 4, wTry, 18, (g.armedUpgrade()
                    ? Localization.translate("Tekrar tıkla: yükseltmeyi dene")
                    : Localization.translate("Kademe yükseltmeyi dene (ikinci tıkla onay)"))
                    + "\n" + Localization.translate("Enter: dene"));
            y += 32;
            y = drawWrapped(panel, x + 6, y,
                    Localization.translate("Başarısız olursa polenler gider, peri Sv. 1'e düşer; becerileri kalır."),
                    width - 12, 0xFF6E604C) + 6;
        }
        y += 4;
        // Two columns from 360 px up: colW = (width - 8) / 2, so width 400 gives two 196 px
        // columns with an 8 px gap.
        boolean twoCol = width >= 360;
        int colW = twoCol ? (width - 8) / 2 : width;
        // Reroll is offered only when the fairy has skills and its seeds cover rerollCost.
        boolean reroll = g.hasSkills() && g.seeds() >= g.rerollCost();
        // Geniş alanda iki kart yan yana, dar alanda alt alta; ikinci kart ilkinin ölçülen yüksekliğine göre konur.
        int h1 = renderCard(panel, x, y, colW, Localization.translate("YENİDEN DOĞUŞ"),
                Localization.translate("Çiçek: {0}", g.flowers()), g.flowers() > 0,
                Localization.translate("Kademe, görünüm ve kişilik yeniden belirlenir; Sv. 1'den başlar."),
                g.armedRebirth() ? Localization.translate("ONAYLA") : Localization.translate("YENİDEN DOĞ"), Localization.translate("YENİDEN DOĞ"),
                g.flowers() <= 0 ? 3 : g.armedRebirth() ? 2 : 0,
                g.flowers() > 0 ? actionRunnable("rebirth", "") : null,
                Localization.translate("Yeniden Doğuş (1 Yeniden Doğuş Çiçeği): kademe, görünüm ve kişilik yeniden belirlenir; Sv. 1'den başlar, beceriler silinir."),
                "rebirth");
        // In two-column mode the second card sits beside the first; otherwise it goes below, using
        // the height returned for the first card.
        int cx = twoCol ? x + colW + 8 : x;
        int cy = twoCol ? y : y + h1 + 6;
        int h2 = renderCard(panel, cx, cy, colW, Localization.translate("BECERİ DEĞİŞTİR"),
                Localization.translate("Tohum: {0}", g.seeds()), reroll,
                g.hasSkills() ? Localization.translate("Maliyet: {0} Kader Tohumu", g.rerollCost()) : Localization.translate("Perinin becerisi yok"),
                g.armedReroll() ? Localization.translate("ONAYLA") : Localization.translate("YENİLE"), Localization.translate("YENİLE"), !reroll ? 3 : g.armedReroll() ? 2 : 0,
                reroll ? actionRunnable("reroll", "") : null,
                Localization.translate("Becerileri yeniden belirler (sayısı aynı kalır); beceri başına 1 Kader Tohumu."),
                "reroll");
        // In two columns the taller card sets the returned y; when stacked, the second card's
        // bottom does.
        return (twoCol ? y + Math.max(h1, h2) : cy + h2) + 6;
    }

    /** Başlık, durum, açıklama ve eylem düğmesi olan kart; kartın yüksekliğini döndürür. */
    private int renderCard(HudPanelRenderer panel, int x, int y, int width, String title, String sub, boolean on,
            String note, String button, String widest, int tone, Runnable onClick, String tip, String key) {
        // Başlık ile durum aynı satıra sığmazsa durum başlığın altına iner.
        List<String> noteLines = panel.wrapText(note, width - 16, false);
        // inline when the title, the status text and 24 px fit in the width. Otherwise the status
        // goes on its own line and the card grows by 10 px.
        boolean inline = panel.textWidth(title, false) + panel.textWidth(sub, false) + 24 <= width;
        // Height: 18 px title, an optional 10 px, 4 px, 10 per note line, 6 px, an 18 px button
        // and 7 px at the bottom. Example: inline with 2 note lines gives 73 px, and the button at
        // y + bh - 25 ends 7 px above the card bottom.
        int bh = 18 + (inline ? 0 : 10) + 4 + noteLines.size() * 10 + 6 + 18 + 7;
        panel.drawAccentPanel(x, y, width, bh, 0x8C6A2E,
                panel.animate("box:" + key, panel.isHovered(x, y, width, bh) ? 1.0F : 0.0F, 12.0F), false);
        panel.drawText(x + 9, y + 7, title, 0xFFF0C766, false);
        int ny = y + 19;
        if (inline) panel.drawTextRight(x + width - 8, y + 7, sub, on ? 0xFFA8957A : 0xFFE0715A, false);
        else { panel.drawText(x + 9, ny, sub, on ? 0xFFA8957A : 0xFFE0715A, false); ny += 10; }
        ny += 3;
        for (String line : noteLines) { panel.drawText(x + 9, ny, line, 0xFFA8957A, false); ny += 10; }
        // The button is sized for the widest label and for the confirm label, so switching between
        // them keeps its size; it is capped at width - 16.
        int bw = Math.min(width - 16, Math.max(buttonWidth(panel, widest, false),
                buttonWidth(panel, Localization.translate("ONAYLA"), false)));
        panel.drawButton(key, x + width - 8 - bw, y + bh - 25, bw, 18, button, tone, false, onClick);
        panel.addTooltip(x + width - 8 - bw, y + bh - 25, bw, 18, tip);
        return bh;
    }

    // ─── Klavye: 1–9 sekme seçer, Tab / Shift+Tab sekme değiştirir, Enter bölümün ana eylemini yapar ───

    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        // Uses the same one-read snapshot as rendering; with no view, no key is handled.
        FairyView v = view;
        if (v == null) return false;
        int count = v.tabs().size();
        // Digit keys map key 1 to tab 0 up to key 9 to tab 8. A key is handled only if its tab
        // exists, and the selected tab's key is consumed without sound or message. Example: with 3
        // tabs, key 4 gives tab 3, which is not handled.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            int tab = keyCode - GLFW.GLFW_KEY_1;
            if (tab < count && !v.tabs().get(tab).selected()) {
                playClickSound();
                sendAction("tab", String.valueOf(tab));
            }
            return tab < count;
        }
        // Tab moves forward and Shift+Tab backward, wrapping with floorMod. Example: 3 tabs,
        // active 0, with Shift gives floorMod(-1, 3) = 2.
        if (keyCode == GLFW.GLFW_KEY_TAB && count > 0) {
            int step = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            playClickSound();
            sendAction("tab", String.valueOf(Math.floorMod(activeTabIndex(v) + step, count)));
            return true;
        }
        // Enter acts on the first match in the order feed, hatch, growth, using the same
        // conditions as those buttons, and is reported as handled even when nothing fires. The
        // hatch path closes the screen through actionRunnable.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (v.feed() != null && v.feed().canFeed()) {
                playClickSound();
                actionRunnable("feed", "").run();
            } else if (v.hatch() != null && v.hatch().wings() >= v.hatch().cost()) {
                playClickSound();
                actionRunnable("hatch", "").run();
            } else if (v.growth() != null && v.growth().canUpgrade()) {
                playClickSound();
                actionRunnable("upgrade", "").run();
            }
            return true;
        }
        return false;
    }
}
