/*
 * Draws the lair view received through setView and turns clicks and key presses into op/arg JSON
 * actions sent to the server. renderContent reads the shared view once per frame and draws the
 * header, slot tag and bottom note. It then splits the rest into a scrolling card column
 * (renderCards → renderCard → renderStatBar) and a right column with the food and hatch panels.
 * Until a view arrives, only a loading message is drawn and shortcuts are not handled. Every
 * button goes through actionRunnable, and only summon and home also close the screen.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lwjgl.glfw.GLFW;

/**
 * Ejderha Yuvası ekranı — {@code HudPanelRenderer} üzerinde panel tasarımıyla.
 * Üstte başlık + üst-sağda yuva yeri etiketi, altta ipucu satırları.
 * <p>
 * Gövde: sol tarafta sahip olunan her ejderha için tam-genişlik bir
 * <em>kart</em> (ad + seviye + can/açlık/EXP çubukları + YUVADA/DIŞARIDA/ÖLÜ
 * durumu + eylemler), sağda sabit iki panel: Ejderha Yemi (1 Al / 8 Al) ve
 * Yumurta Çatlat. Yalnızca sunucunun gönderdiği bir {@link LairView}'ı çizer;
 * burada hiçbir envanter mantığı yoktur. Her eylem {@code {op, arg}} JSON'u
 * olarak {@link DragonLairActionPayload} ile sunucuya gider:
 * <ul>
 *   <li>{@code home} / {@code summon} + ejderha kimliği → yuvaya gönder / çağır</li>
 *   <li>{@code revive} + ejderha kimliği → 1 Rüzgarın Gözyaşı ile canlandır</li>
 *   <li>{@code food} + {@code 1} / {@code 8} → 1x/8x Ejderha Yemi</li>
 *   <li>{@code hatch} → çantadaki yumurtayı çatlat</li>
 * </ul>
 * Kısayollar: 1-9 sıradaki ejderhayı çağır/canlandır, Y 1 yem al,
 * Shift + Y 8 yem al, H çatlat.
 */
@Environment(EnvType.CLIENT)
public class DragonLairScreen extends PanelScreen {

    /**
     * Pane key passed to beginPane in renderCards; getMainPane returns the same key.
     */
    static final String CARDS = "lair_cards";

    /** Durum renkleri. */
    static final int LIVE = 0x9BCB6B;
    static final int HOME = 0x6EC6E0;
    /**
     * Cards repeat every CARD_H + 5 = 67 pixels, which is also the per-card factor in the scroll
     * content height.
     */
    static final int CARD_H = 62;
    /**
     * Width of the action column at each card's right edge, which starts at x + w − 8 − BTN_W.
     */
    static final int BTN_W = 72;
    /**
     * Written by setView and copied into a local once per frame or key press, so one call never
     * mixes two views; null until the first view arrives.
     */
    private static volatile LairView view;

    public DragonLairScreen() {
        super(Localization.translate("Ejderha Yuvası"));
    }

    public static void setView(LairView v) { view = v; }

    @Override protected int getPanelWidth() { return 580; }

    @Override protected int getPanelHeight() { return 320; }

    /** İç alanı: kartlar + yem/çatlat paneli. */
    @Override protected int getInnerWidth() { return 464; }

    @Override protected int getInnerHeight() { return 254; }

    @Override protected String getMainPane() { return CARDS; }

    // ══════════════════════════════════════════════════════════════
    //  Eylemler
    // ══════════════════════════════════════════════════════════════

    static void sendAction(String op, String arg) {
        JsonObject json = new JsonObject();
        json.addProperty("op", op);
        // A null argument is sent as an empty string, so the server always receives both keys.
        json.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new DragonLairActionPayload(json.toString()));
    }

    /** Tıklama eylemi: gönder + (istenirse) ekranı kapat. */
    private Runnable actionRunnable(String op, String arg, boolean close) {
        return () -> {
            sendAction(op, arg);
            // Only summon and home pass close=true; revive, food and hatch leave the screen open.
            if (close) onClose();
        };
    }

    /** Duruma göre renk. */
    static int stateColor(int state) {
        // States 1 and 2 come from the RGB constants through opaque; callers that mask with
        // 0xFFFFFF get plain RGB back for panels and tags. State 0 and unknown values share the
        // muted default.
        return switch (state) {
            case 1 -> HudPanelRenderer.opaque(HOME);
            case 2 -> HudPanelRenderer.opaque(LIVE);
            case 3 -> 0xFFE0715A;
            default -> 0xFF6E604C;
        };
    }

    static String stateLabel(int state) {
        return switch (state) {
            case 1 -> Localization.translate("YUVADA");
            case 2 -> Localization.translate("DIŞARIDA");
            case 3 -> Localization.translate("ÖLÜ");
            default -> Localization.translate("BOŞ");
        };
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        LairView v = view;
        r.drawCloseButton(this::onClose);

        // Without a view, only the header and a centred waiting message are drawn; the close
        // button drawn above still works.
        if (v == null) {
            r.drawHeader(Localization.translate("EJDERHA YUVASI"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2,
                Localization.translate("Ejderha yuvası yükleniyor"),
                Localization.translate("Sunucudan bilgiler bekleniyor"));
            return;
        }

        // ── Başlık + üst sağda yuva yeri etiketi ──
        r.drawHeader(v.title(), null);
        // The tag is the label width plus 10 pixels of padding. For example, a 464-wide area and a
        // 30-pixel label give slotsW 40 and slotsX 464 − 38 − 40 = 386.
        int slotsW = r.textWidth(v.slots(), false) + 10;
        int slotsX = r.getWidth() - 14 - 16 - 8 - slotsW; // kapat düğmesinin solunda
        r.drawTag(slotsX, 8, v.slots(), 0xF0C766, false);
        r.addTooltip(slotsX, 8, slotsW, 13,
            Localization.translate("Yuvadaki ejderhalar / yuva yeri"));

        // ── Alt ipucu şeridi ──
        int top = 36;
        int bottom = r.getHeight() - 14;
        List<String> noteLines = r.wrapText(v.note(), r.getWidth() - 28, false);
        // Note lines stack upward from bottom at 10 pixels each. For example, height 254 gives
        // bottom 240, so two lines start at 222.
        int noteY = bottom - noteLines.size() * 10 + 2;
        for (int i = 0; i < noteLines.size(); i++) {
            r.drawTextCenter(
                r.getWidth() / 2, noteY + i * 10, noteLines.get(i), 0xFF6E604C, false);
        }
        // The body then ends 6 pixels above the note (216 in that example), so cards and panels
        // stay clear of it.
        bottom = noteY - 6;

        // ── İç alan: sol kart sütunu + sağ sütun paneli ──
        int rightW = Math.max(160, Math.min(210, (r.getWidth() - 28) * 3 / 8));
        // rightW is three eighths of the width minus margins, clamped to 160–210. A width of 464
        // gives 436 × 3 / 8 = 163, so rx = 287 and the cards span 14 to 273.
        int rx = r.getWidth() - 14 - rightW;
        renderCards(r, v, 14, top, rx - 14, bottom);
        renderSidePanels(r, v, rx, top, rightW, bottom);
    }

    // ══════════════════════════════════════════════════════════════
    //  Sol — ejderha kartları (tam genişlikte, tek kolon)
    // ══════════════════════════════════════════════════════════════

    private void renderCards(HudPanelRenderer r, LairView v,
            int x, int top, int right, int bottom) {
        r.drawLabelWithRule(
            x, top, right - x, Localization.translate("EJDERHALAR"));
        int bodyTop = top + 12;
        int bodyH = bottom - bodyTop;
        int cardW = right - x - 8; // kaydırma çubuğu için pay
        // Content height is 67 per card minus the trailing 5-pixel gap, never below 0, so 3 cards
        // need 196. The value beginPane returns is subtracted from bodyTop, which moves every card
        // up by that amount.
        int cy = bodyTop - r.beginPane(
            CARDS, x, bodyTop, cardW, bodyH, Math.max(0, v.cards().size() * 67 - 5));
        for (int i = 0; i < v.cards().size(); i++) {
            // Only cards overlapping the visible body range are drawn, but cy advances for every
            // card, so positions never depend on what is visible.
            if (cy + CARD_H >= bodyTop && cy <= bodyTop + bodyH) {
                renderCard(r, v, v.cards().get(i), i, x, cy, cardW);
            }
            cy += CARD_H + 5;
        }
        r.endPane();
        // The empty-lair message is drawn after endPane, centred in the card column.
        if (v.cards().isEmpty()) {
            r.drawTitledLine(x + cardW / 2, bodyTop + bodyH / 2,
                Localization.translate( "Yuvan boş"),
                Localization.translate( "Bir Ejderha Yumurtası çatlat"));
        }
    }

    private void renderCard(HudPanelRenderer r,
            LairView v, LairView.LairCard c, int i, int x, int y, int w) {
        boolean hover = r.isHovered(x, y, w, CARD_H);
        // Hover fades toward 1 or 0 under a per-index key, and the value drives both the accent
        // panel and the portrait frame.
        float hp = r.animate("card:" + i, hover ? 1f : 0f, 14f);
        r.drawAccentPanel(x, y, w, CARD_H,
            c.state() == 0 ? 0x3A2E24 : stateColor(c.state()) & 0xFFFFFF, hp, false);

        int ax = x + w - 8 - BTN_W; // eylem sütunu
        if (c.state() == 0) {
            // Boş yuva yeri — kesikli çerçeve + soru işareti + sade etiket.
            for (int sx = 0; sx < 40; sx += 4) {
                // Ten 2-pixel dashes every 4 pixels on each side trace a 40-pixel square from x+10
                // to x+50.
                r.fillRect(x + 10 + sx, y + 11, 2, 1, 0xFF3A2E24);
                r.fillRect(x + 10 + sx, y + 50, 2, 1, 0xFF3A2E24);
                r.fillRect(x + 10, y + 11 + sx, 1, 2, 0xFF3A2E24);
                r.fillRect(x + 49, y + 11 + sx, 1, 2, 0xFF3A2E24);
            }
            r.drawTextCenter(x + 30, y + 27, "?", 0xFF6E604C, true);
            int tx = x + 60;
            int tw = ax - 8 - tx;
            r.drawText(tx, y + 8, c.name(), 0xFFA8957A, true);
            int ty = y + 20;
            for (String line : r.wrapText(c.status(), tw, false)) {
                r.drawText(tx, ty, line, 0xFF6E604C, false);
                ty += 10;
            }
            // Çatlatma elde mi? Yumurta varsa kendi küçük düğmesi.
            LairView.LairHatch h = v.hatch();
            // The slot's own hatch button appears only with an egg and a lair that is not full,
            // the same test as the side panel and the H key. It leaves the screen open.
            if (h.hasEgg() && !h.full()) {
                r.drawButton("hatchslot:" + i, ax, y + 22, BTN_W, 18,
                    Localization.translate("ÇATLAT"), 1, true, actionRunnable("hatch", "", false));
                r.addTooltip(ax, y + 22, BTN_W, 18,
                    Localization.translate("Çantandaki yumurtayı çatlat (H)"));
            }
            return;
        }

        // Portre yuvası — dışarıdayken parıltılı.
        float glow = c.state() == 2 ? 0.25f + 0.2f * r.pulse(1.6f) : 0f;
        // Only dragons that are out (state 2) glow. The alpha byte is 0x60 scaled by glow, over
        // the same green as LIVE.
        if (glow > 0) {
            r.fillRect(x + 8, y + 9, 44, 44, ((int) (0x60 * glow) << 24) | 0x9BCB6B);
        }
        r.drawSquareFrame(
            x + 9, y + 10, 42, hp);
        // Dead dragons get a grey-tinted icon; every other state is drawn untinted.
        r.drawIcon(
            "dragon_head", x + 14, y + 15, 32, 32, c.state() == 3 ? 0xFF6E604C : 0xFFFFFFFF);

        int tx = x + 60;
        int tw = ax - 8 - tx;
        // Ad + durum etiketi + seviye (yer daraldıkça önce seviye, sonra etiket düşer).
        String lvl = Localization.translate( "Sv. {0}", c.level());
        // The name is bold only if it fits the text width in bold, and the badge starts 6 pixels
        // after the name in whichever weight was used.
        boolean boldName = r.textWidth(c.name(), true) <= tw;
        r.drawText(tx, y + 6, c.name(), 0xFFF0D493, boldName);
        int badgeX = tx + r.textWidth(c.name(), boldName) + 6;
        String sLabel = stateLabel(c.state());
        int badgeW = r.textWidth(sLabel, false) + 10;
        // Showing both needs the badge width, a 6-pixel gap and the level width. If only the badge
        // fits, the level is dropped; if neither fits, both are.
        if (badgeX + badgeW + 6 + r.textWidth(lvl, false) <= tx + tw) {
            r.drawTag(badgeX, y + 4, sLabel, stateColor(c.state()) & 0xFFFFFF, false);
            r.drawTextRight(tx + tw, y + 6, lvl, 0xFFF0C766, false);
        } else if (badgeX + badgeW <= tx + tw) {
            r.drawTag(badgeX, y + 4, sLabel, stateColor(c.state()) & 0xFFFFFF, false);
        }

        // Durum çubukları — hizalı etiketler + dolgu + yüzde.
        int labelW = Math.max(r.textWidth(Localization.translate("Can"), false),
            Math.max(r.textWidth(Localization.translate("Açlık"), false), r.textWidth("EXP", false))) + 6;
        // Labels take the widest label plus 6, so all bars start at the same x. The percent column
        // is sized for its widest text, "%100", and bars never shrink below 20 pixels.
        int pctW = r.textWidth("%100", false) + 4;
        int barX = tx + labelW;
        int barViewW = Math.max(20, tw - labelW - pctW);
        renderStatBar(r, "hp" + i, tx, y + 20, labelW,
            barX, barViewW, Localization.translate("Can"), c.hp(), 0xE0715A);
        // Hunger below 25% switches to a warning colour.
        renderStatBar(r, "hu" + i, tx, y + 32, labelW,
            barX, barViewW, Localization.translate("Açlık"), c.hunger(),
            c.hunger() < 0.25 ? 0xE0A85A : 0xC9A04A);
        renderStatBar(r, "xp" + i, tx, y + 44, labelW,
            barX, barViewW, "EXP", c.exp(), 0x9BCB6B);

        // Kart ipucu: ayrıntılar + durum metni.
        r.addTooltip(x, y, ax - 6 - x, CARD_H,
            c.tooltip() + "\n" + c.status());

        // Eylemler — duruma göre.
        String hint = i < 9 ? " (" + (i + 1) + ")" : "";
        // The key hint is added only for the first nine cards, matching the 1–9 shortcuts. Dead
        // dragons get revive, dragons that are out get summon and home, and any other state gets a
        // single summon button.
        switch (c.state()) {
            case 2 -> {
                r.drawButton("sum:" + i, ax, y + 10, BTN_W, 18,
                    Localization.translate("ÇAĞIR"), 1, false, actionRunnable("summon", c.id(), true));
                r.addTooltip(ax, y + 10, BTN_W, 18,
                    Localization.translate("Yanına çağır") + hint);
                r.drawButton("home:" + i, ax, y + 34, BTN_W, 18,
                    Localization.translate("YUVAYA"), 0, false, actionRunnable("home", c.id(), true));
                r.addTooltip(ax, y + 34, BTN_W, 18,
                    Localization.translate("Yuvaya geri gönder"));
            }
            case 3 -> {
                r.drawButton("rev:" + i, ax, y + 22, BTN_W, 18,
                    Localization.translate( "CANLANDIR"), 0, false, actionRunnable("revive", c.id(), false));
                r.addTooltip(ax, y + 22, BTN_W, 18,
                    Localization.translate( "1 Rüzgarın Gözyaşı ile canlandır") + hint);
            }
            default -> { // YUVADA
                r.drawButton("sum:" + i, ax, y + 22, BTN_W, 18,
                    Localization.translate("ÇAĞIR"), 1, false, actionRunnable("summon", c.id(), true));
                r.addTooltip(ax, y + 22, BTN_W, 18,
                    Localization.translate("Yuvadan çağır") + hint);
            }
        }
    }

    private void renderStatBar(HudPanelRenderer r,
            String key, int x, int y, int labelW, int barX, int barW,
            String label, double v, int color) {
        r.drawText(x, y, label, 0xFFA8957A, false);
        r.drawProgressBar(key, barX, y + 3, barW, 3, v, color);
        // The value is clamped to 0–1 before rounding, so 0.456 shows %46 and 1.3 shows %100. The
        // text is right-aligned at barX + barW + the same pctW width used in renderCard.
        r.drawTextRight(barX + barW + r.textWidth("%100", false) + 4, y,
            "%" + (int) Math.round(Math.max(0, Math.min(1, v)) * 100), 0xFFEADBC0, false);
    }

    // ══════════════════════════════════════════════════════════════
    //  Sağ — yem + yumurta çatlatma paneli (sabit, tek kolon)
    // ══════════════════════════════════════════════════════════════

    private void renderSidePanels(HudPanelRenderer r, LairView v,
            int x, int top, int w, int bottom) {
        // İki panel: üstte ejderha yemi, altta yumurta çatlatma; yükseklik
        // aralarında paylaşılır.
        int gap = 8;
        // Each panel gets half of the height left after the 8-pixel gap, and the hatch panel takes
        // the remainder, including any odd pixel. For example, top 36 and bottom 217 give heights
        // 86 and 87.
        int h = (bottom - top - gap) / 2;
        renderFood(r, v.food(), x, top, w, h);
        renderHatch(r, v.hatch(), x, top + h + gap, w,
            bottom - (top + h + gap));
    }

    private void renderFood(HudPanelRenderer r,
            LairView.LairFood f, int x, int y, int w, int h) {
        r.drawAccentPanel(x, y, w, h, 0xC9A04A, 0f, false);
        r.drawSquareFrame(
            x + 8, y + 7, 20, 0f);
        r.drawItemSimple(x + 10, y + 9, f.icon());
        r.drawText(x + 34, y + 9, Localization.translate("EJDERHA YEMİ"), 0xFFF0C766, true);

        // Etki satırları (sarılı) + fiyatlar altta.
        int ty = y + 32;
        for (String line : r.wrapText(f.effect(), w - 16, false)) {
            r.drawText(x + 8, ty, line, 0xFFEADBC0, false);
            ty += 10;
        }
        // The tooltip covers the header and the wrapped effect lines down to ty, not the price and
        // button area.
        r.addTooltip(x, y, w, ty - y, f.tooltip());
        // Düğmeler sabit tabanda; fiyatlar düğmelerin hemen üzerinde,
        // her biri kendi düğmesinin genişliğinde ortalı.
        int btnH = 18;
        int btnY = y + h - 8 - btnH;
        // Two buttons share the width minus the 16-pixel margin and a 6-pixel gap; w 163 gives bw
        // 70.
        int bw = (w - 16 - 6) / 2;
        int priceY = btnY - 12;
        // Prices go 12 pixels above the buttons only if that spot lies below the effect text; the
        // buttons are drawn either way.
        if (priceY >= ty) {
            drawCenteredText(r, x + 8, priceY, bw, f.price1());
            drawCenteredText(r, x + 8 + bw + 6, priceY, bw, f.price8());
        }
        r.drawButton("food1", x + 8, btnY, bw, btnH,
            Localization.translate( "1 AL"), 0, false, actionRunnable("food", "1", false));
        r.addTooltip(x + 8, btnY, bw, btnH,
            Localization.translate( "1 Ejderha Yemi: {0} altın (Y)", f.price1()));
        r.drawButton("food8", x + 8 + bw + 6, btnY, bw, btnH,
            Localization.translate( "8 AL"), 0, false, actionRunnable("food", "8", false));
        r.addTooltip(x + 8 + bw + 6, btnY, bw, btnH,
            Localization.translate( "8 Ejderha Yemi: {0} altın (Shift+Y)", f.price8()));
    }

    private void drawCenteredText(
            HudPanelRenderer r, int x, int y, int w, String text) {
        int tw = r.textWidth(text, false) + 11; // coin glyph
        // The label plus its 11-pixel coin allowance is centred in w; a label wider than w starts
        // left of x.
        r.drawCoinLabel(x + (w - tw) / 2, y, text, 0xFFF0C766, false);
    }

    private void renderHatch(HudPanelRenderer r,
            LairView.LairHatch h, int x, int y, int w, int pnlH) {
        // ready is the same egg-and-not-full test used by the card button and the H key. It also
        // turns on the panel highlight and the pulsing frame.
        boolean ready = h.hasEgg() && !h.full();
        r.drawAccentPanel(
            x, y, w, pnlH, ready ? 0x9BCB6B : 0x6E5A40, 0f, ready);
        r.drawSquareFrame(
            x + 8, y + 7, 20, ready ? r.pulse(1.4f) : 0f);
        r.drawItemSimple(x + 10, y + 9, h.icon());
        r.drawText(x + 34, y + 9, Localization.translate("YUMURTA ÇATLAT"), 0xFFF0C766, true);

        // Düğme taban hattında sabit; durum + açıklama üstte başlar.
        int btnH = 18;
        int btnY = y + pnlH - 8 - btnH;
        int ty = y + 31;
        for (String line : r.wrapText(h.status(), w - 16, false)) {
            // The status is red when full, green when an egg is held, and grey otherwise; full
            // wins even with an egg.
            r.drawText(x + 8, ty, line,
                h.full() ? 0xFFE0715A : h.hasEgg() ? 0xFF9BCB6B : 0xFF6E604C, false);
            ty += 10;
        }
        String desc = Localization.translate("Çantandaki Ejderha Yumurtasından bir ejderha çıkar.");
        List<String> dlines = r.wrapText(desc, w - 16, false);
        // The description is drawn only if all its lines fit above the button with 2 pixels of
        // spacing; otherwise it appears only in the tooltip.
        if (ty + 2 + dlines.size() * 10 <= btnY - 2) {
            ty += 2;
            for (String line : dlines) {
                r.drawText(x + 8, ty, line, 0xFFA8957A, false);
                ty += 10;
            }
        }
        r.addTooltip(x, y, w, btnY - 2 - y,
            desc + "\n" + h.status());
        // When not ready, the button uses style 3, is disabled and has no action, and its tooltip
        // shows the status instead of the key hint.
        r.drawButton("hatch", x + 8, btnY, w - 16, btnH,
            Localization.translate("ÇATLAT"), ready ? 1 : 3, ready,
            ready ? actionRunnable("hatch", "", false) : null);
        r.addTooltip(x + 8, btnY, w - 16, btnH,
            ready ? Localization.translate("Yumurtayı çatlat, sonra ad ver (H)") : h.status());
    }

    // ══════════════════════════════════════════════════════════════
    //  Klavye kısayolları
    // ══════════════════════════════════════════════════════════════

    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        LairView v = view;
        // Without a view no key is handled, so input falls through.
        if (v == null) return false;
        // 1-9: sıradaki ejderhayı çağır / canlandır.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            // Digit keys map to card indices 0–8. The key is consumed even when no card exists at
            // that index or the slot is empty.
            int idx = keyCode - GLFW.GLFW_KEY_1;
            if (idx < v.cards().size()) {
                LairView.LairCard c = v.cards().get(idx);
                if (c.state() == 3) {
                    playClickSound(); actionRunnable("revive", c.id(), false).run();
                } else if (c.state() == 1 || c.state() == 2) {
                    playClickSound(); actionRunnable("summon", c.id(), true).run();
                }
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_Y) {
            playClickSound();
            // Y is always consumed and requests 8 food with Shift held, otherwise 1, with no
            // client-side check.
            sendAction("food", (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? "8" : "1");
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_H) {
            // H is always consumed, but it sends only when hatching is ready.
            if (v.hatch().hasEgg() && !v.hatch().full()) {
                playClickSound(); sendAction("hatch", "");
            }
            return true;
        }
        return false;
    }
}
