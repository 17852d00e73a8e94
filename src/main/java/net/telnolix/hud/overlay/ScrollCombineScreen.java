/*
 * Draws a scroll-combining screen from the latest sheet the server stored in the static field. It
 * sends a combine request when the button is clicked or Enter is pressed. Each frame,
 * renderContent reads the shared sheet and adopts it through updateShown when it is a new object.
 * It then lays out the altar card on the left, a pulsing arrow, and the result panel on the right.
 * Named animations "fly", "made" and "made2" are snapped by updateShown and sendCombine and read
 * back through panel.animate with target 0. sentAt enforces a two-second cooldown after each send,
 * and any newly adopted sheet clears it.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * Kadim Parşömen Birleştirme Screen.
 *
 * <p>Renders 5 shard cells arranged in a plus shape with a target parşömen panel on the right.
 * Inputs: server sheet. Outputs: combine packet. Associated classes: SheetPayload, ScrollCombinePayload, Localization.</p>
 */
@Environment(EnvType.CLIENT)
public class ScrollCombineScreen extends PanelScreen {

    @Override protected int getPanelWidth() { return 520; }
    @Override protected int getPanelHeight() { return 300; }
    @Override protected int getInnerWidth() { return 464; }
    @Override protected int getInnerHeight() { return 254; }

    @Override
    protected String getMainPane() {
        // The id returned here is the same BODY id that drawResultPanel passes to beginPane for
        // its info list.
        return BODY;
    }

    static final String BODY = "card";
    /**
     * ALTAR_W is only a floor. The card takes 36% of the width inside the margins whenever that is
     * larger.
     */
    static final int ALTAR_W = 150;
    /**
     * With CELL 34 and PITCH 38, neighbouring cells leave a 4-pixel gap. Cell c is lit when c <
     * have, so OFFSETS order sets the fill order: top, left, centre, right, bottom.
     */
    static final int CELL = 34;
    /** Distance between cell centers in the altar (>CELL so cells don't overlap). */
    static final int PITCH = 38;
    /** Cell offsets as grid units: plus-shape center + cross arms. */
    static final int[][] OFFSETS = { {0, -1}, {-1, 0}, {0, 0}, {1, 0}, {0, 1} };

    /** Most recent sheet received from the server. */
    private static volatile CombineSheet sheet;

    /**
     * Either call may come from any thread. The screen picks up the change on its next frame, and
     * a null sheet shows the loading text.
     */
    public static void setSheet(CombineSheet s) { sheet = s; }
    public static void clearSheet() { sheet = null; }

    /**
     * shown is compared by reference, so every new sheet object triggers updateShown, even one
     * with identical content.
     */
    private CombineSheet shown;
    /**
     * sentAt holds the millisecond time of the last send, and 0 when no send is pending.
     */
    private long sentAt;

    public ScrollCombineScreen() {
        super(Localization.translate("Kadim Parşömen Birleştirme"));
    }

    /** Adopts a newly received sheet: snaps the fly/made animations on a fresh success and clears the send cooldown. */
    private void updateShown(HudPanelRenderer panel, CombineSheet s) {
        // The snap fires when the new sheet reports success and the previous one did not, or had a
        // different have count. Two GOOD sheets with have 5 then 5 do not replay; 5 then 3 would.
        if (s.statusKind() == CombineSheet.GOOD && (shown == null || shown.statusKind() != CombineSheet.GOOD || shown.have() != s.have())) {
            panel.snapAnim("fly", 1f);
            panel.snapAnim("made", 1f);
        }
        // Any new sheet, successful or not, counts as the server's answer and ends the cooldown.
        sentAt = 0L;
        shown = s;
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        panel.drawCloseButton(this::onClose);

        // The volatile field is read once into a local, so the whole frame draws from one sheet
        // even if it is replaced mid-frame.
        CombineSheet s = sheet;
        if (s == null) {
            panel.drawHeader(Localization.translate("PARŞÖMEN BİRLEŞTİRME"), null);
            panel.drawTitledLine(panel.getWidth() / 2, panel.getHeight() / 2, Localization.translate("Parşömen bilgisi yükleniyor"), null);
            return;
        }
        if (s != shown) updateShown(panel, s);

        panel.drawHeader(s.title(), null);

        int bodyY = 36;
        int bodyBottom = panel.getHeight() - 14;
        // Example: panel width 528 gives (528-28)*36/100 = 180, wider than 150. Width 400 gives
        // 133, so the 150 floor applies.
        int altarW = Math.max(ALTAR_W, (panel.getWidth() - 28) * 36 / 100);

        drawCardBody(panel, s, 14, bodyY, altarW, bodyBottom);

        // The result panel starts 22 pixels past the card, leaving room for the two arrow glyphs
        // drawn 4 and 11 pixels past its edge.
        int outX = 14 + altarW + 22;

        int arrowX = 14 + altarW + 4;
        // phase cycles from 0 to 1 at 1.4 cycles per second when combinable, else 0.5. The second
        // glyph lags by half a cycle. At phase 0.25 the first glyph has alpha 1.0 and the second
        // 0.3, because negative sine values are clamped to 0.
        float phase = panel.nowSeconds() * (s.canCombine() ? 1.4f : 0.5f) % 1f;
        for (int i = 0; i < 2; i++) {
            float a = (float) (0.3 + 0.7 * Math.max(0, Math.sin((phase - i / 2f) * Math.PI * 2f)));
            int c = s.canCombine() ? 0xF0C766 : 0x6E5A40;
            // Alpha goes into the top byte of the colour; for example, a = 1.0 gives 0xFF000000 |
            // c.
            panel.drawText(arrowX + i * 7, (bodyY + bodyBottom) / 2 - 4, "›", ((int) (a * 255) << 24) | c, true);
        }

        int outRight = panel.getWidth() - 14;
        drawResultPanel(panel, s, outX, bodyY, outRight - outX, bodyBottom);
    }

    private void drawCardBody(HudPanelRenderer panel, CombineSheet s, int x, int y, int w, int bottom) {
        panel.drawPanel(x, y, w, bottom - y, true);

        // Each wrapped subtitle line pushes sTop down 10 pixels. The grid is then centred between
        // 4 pixels below the subtitle and the 30-pixel footer.
        int sTop = y + 6;
        for (String line : panel.wrapText(s.subtitle(), w - 12, false)) {
            panel.drawText(x + 6, sTop, line, 0xFFA8957A, false);
            sTop += 10;
        }

        int footH = 30;
        int gridCenterY = (sTop + 4 + bottom - footH) / 2;
        int centerX = x + w / 2;

        // flyT and pulse are read once per frame and shared by every cell.
        float flyT = panel.animate("fly", 0f, 1.4f);
        float pulse = s.canCombine() ? panel.pulse(1.6f) : 0f;

        if (s.canCombine()) {
            // The cross guide's alpha goes from 0x30 at pulse 0 to 0x80 at pulse 1.
            int ga = (int) (0x30 + 0x50 * pulse);
            panel.fillRect(centerX - 1, gridCenterY - PITCH, 2, 2 * PITCH, (ga << 24) | 0xF0C766);
            panel.fillRect(centerX - PITCH, gridCenterY - 1, 2 * PITCH, 2, (ga << 24) | 0xF0C766);
        }

        String tip = s.shardName() + "\n" + s.counter();
        for (int c = 0; c < OFFSETS.length; c++) {
            int cellX = centerX + OFFSETS[c][0] * PITCH - CELL / 2;
            int cellY = gridCenterY + OFFSETS[c][1] * PITCH - CELL / 2;
            // A have count of 5 or more lights every cell, and 0 or less lights none.
            boolean have = c < s.have();
            boolean hov = panel.isHovered(cellX, cellY, CELL, CELL);
            // Each cell keeps its own hover animation keyed by its index.
            float hover = panel.animate("slot:" + c, hov ? 1f : 0f, 12f);

            panel.drawSquareFrame(cellX, cellY, CELL, have ? 0.5f + 0.5f * Math.max(hover, pulse) : hover * 0.5f);
            if (have && s.canCombine()) panel.fillRect(cellX + 1, cellY + 1, CELL - 2, CELL - 2, ((int) (0x18 + 0x20 * pulse) << 24) | 0xF0C766);

            int x0 = cellX + 1, y0 = cellY + 1;
            // While flyT is above 0.01, icons are drawn between the grid centre and their cell,
            // scaled by flyT. At flyT 1 the position equals the resting cellX + 1 and cellY + 1.
            if (flyT > 0.01f) {
                x0 = Math.round(centerX - 16 + OFFSETS[c][0] * PITCH * flyT);
                y0 = Math.round(gridCenterY - 16 + OFFSETS[c][1] * PITCH * flyT);
            }
            // Icons are tinted dark grey only for unowned cells when no fly animation is running.
            panel.drawItemOrIcon(x0, y0, s.shardIcon(), true, (have || flyT > 0.01f) ? 0xFFFFFFFF : 0xFF3A3A3A);
            panel.addTooltip(cellX, cellY, CELL, CELL, tip);
        }

        float madeT = panel.animate("made", 0f, 1.2f);
        if (madeT > 0.01f) {
            // The offsets 17 + 3 centre the 40-pixel border on the grid centre.
            panel.drawBorder(centerX - 17 - 3, gridCenterY - 17 - 3, 40, 40, ((int) (madeT * 255) << 24) | 0x9BCB6B);
        }

        int footy = bottom - footH + 4;
        panel.drawTextCenter(centerX, footy, s.counter(), s.canCombine() ? 0xFF9BCB6B : 0xFFE0715A, false);
        // need 0 gives zero progress instead of dividing by zero, and the ratio is capped at 1.
        // For example, have 7 and need 5 give 1.0; have 2 and need 5 give 0.4.
        double prog = s.need() == 0 ? 0.0 : Math.min(1.0, (double) s.have() / (double) s.need());
        panel.drawProgressBar("shards", x + 10, footy + 13, w - 20, 4, prog, s.canCombine() ? 0x9BCB6B : 0xE0715A);
        panel.addTooltip(x, footy - 2, w, footH - 4, s.counter());
    }

    private void drawResultPanel(HudPanelRenderer panel, CombineSheet s, int x, int y, int w, int bottom) {
        // "made2" is separate from the altar's "made". It is snapped to 0.6 by sendCombine, so the
        // send flash here runs independently of the success animation.
        float madeT = panel.animate("made2", 0f, 1.0f);
        panel.drawLabelWithRule(x, y, w, Localization.translate("HEDEF PARŞÖMEN"));
        int cy = y + 14;

        int box = 40;
        panel.drawSquareFrame(x, cy, box, s.canCombine() ? 0.6f + 0.4f * panel.pulse(1.6f) : 0.2f);
        // Falls back to drawItemSimple, offset further inside the box, when drawItemOrIcon returns
        // false.
        if (!panel.drawItemOrIcon(x + 4, cy + 4, s.scrollIcon(), true, 0xFFFFFFFF)) panel.drawItemSimple(x + 12, cy + 12, s.scrollIcon());
        panel.addTooltip(x, cy, box, box, s.scrollName());

        int ty = cy + 3;
        for (String line : panel.wrapText(s.scrollName(), w - box - 8, true)) {
            panel.drawText(x + box + 8, ty, line, 0xFFF0D493, true);
            ty += 10;
        }
        panel.drawText(x + box + 8, ty + 2, s.need() + " × " + s.shardName(), 0xFFA8957A, false);
        // cy moves below whichever ends lower, the icon box or the name and count lines, then adds
        // an 8-pixel gap.
        cy = Math.max(cy + box, ty + 12) + 8;

        int actionY = bottom - 22;
        // An empty status yields no lines. Otherwise the lines are stacked upward so the last one
        // ends 4 pixels above the button.
        List<String> status = s.status().isEmpty() ? List.of() : panel.wrapText(s.status(), w, false);
        int statusY = actionY - 4 - status.size() * 10;

        int sc = s.statusKind() == CombineSheet.GOOD ? 0xFF9BCB6B : 0xFFE0715A;
        for (String line : status) {
            panel.drawText(x, statusY, line, sc, false);
            statusY += 10;
        }

        // waiting holds for 2000 ms after a send, and sentAt 0 is always far in the past. While
        // waiting, or when combining is not allowed, the button gets style 3 and no action.
        boolean waiting = System.currentTimeMillis() - sentAt < 2000L;
        boolean ok = s.canCombine() && !waiting;

        int btnW = w;
        int btnH = 22;
        int btnY = actionY;
        panel.drawButton("combine", x, btnY, btnW, btnH, Localization.translate("BİRLEŞTİR"), ok ? 1 : 3, ok, ok ? () -> sendCombine(s) : null);
        panel.addTooltip(x, btnY, btnW, btnH, s.canCombine()
                ? Localization.translate("{0} parça → {1}\nKısayol: Enter", s.need(), s.scrollName())
                : Localization.translate("En az {0} parça gerekli", s.need()));

        // Info and reward lines from the server, wrapped and shown in a pane above the status lines.
        int infoBottom = btnY - 6 - status.size() * 10;
        // rew and colors are parallel lists, with info lines in cream first and reward lines in
        // gold after them. infoCount marks where the rewards heading is inserted.
        List<String> rew = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (String l : s.info()) for (String wl : panel.wrapText(l, w - 13, false)) {
            rew.add(wl);
            colors.add(0xFFEADBC0);
        }
        int infoCount = rew.size();
        for (String l : s.rewards()) for (String wl : panel.wrapText(l, w - 13, false)) {
            rew.add(wl);
            colors.add(0xFFF0C766);
        }
        // The pane is at least 10 pixels tall, and its content height is 10 per line plus 32 for
        // headings and gaps. The value returned by beginPane is subtracted from the starting y,
        // shifting every line drawn inside.
        int infoCy = cy - panel.beginPane(BODY, x, cy, w - 9, Math.max(10, infoBottom - cy), rew.size() * 10 + 32);
        panel.drawLabelWithRule(x, infoCy, w - 9, Localization.translate("ÇAĞIRMA"));
        infoCy += 12;
        for (int i = 0; i < rew.size(); i++) {
            // With no reward lines, i never reaches infoCount and the rewards heading is skipped.
            // With no info lines, the heading comes before the first reward.
            if (i == infoCount) {
                infoCy += 6;
                panel.drawLabelWithRule(x, infoCy, w - 9, Localization.translate("ÖDÜLLER (ÇAĞIRANA)"));
                infoCy += 12;
            }
            panel.drawText(x + 2, infoCy, rew.get(i), colors.get(i), false);
            infoCy += 10;
        }
        panel.endPane();

        // The tint is drawn after everything else so it covers the whole panel, reaching alpha
        // 0x40 at madeT 1.
        if (madeT > 0.01f) panel.fillRect(x, y, w, bottom - y, ((int) (madeT * 0x40) << 24) | 0x9BCB6B);
    }

    private void sendCombine(CombineSheet s) {
        // sentAt is set before sending, so the button is disabled from the next frame until a new
        // sheet arrives or 2 seconds pass.
        sentAt = System.currentTimeMillis();
        kit.snapAnim("made2", 0.6f);
        ClientPlayNetworking.send(new ScrollCombinePayload(s.scrollId()));
    }

    /** Enter / keypad Enter combines when allowed and outside the send cooldown. */
    @Override
    protected boolean handleKeyShortcut(int keyCode, int scanCode) {
        CombineSheet s = sheet;
        // Enter and keypad Enter are consumed even when combining is not allowed. Any other key
        // returns false and is left to other handling.
        if (s == null || (keyCode != 257 && keyCode != 335)) return false;
        if (s.canCombine() && System.currentTimeMillis() - sentAt >= 2000L) {
            // The click sound is only played when the client instance is set. The send itself does
            // not depend on this check.
            if (minecraft != null) {
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
            }
            sendCombine(s);
        }
        return true;
    }
}
