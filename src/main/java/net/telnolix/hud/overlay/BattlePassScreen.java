/*
 * Draws a battle pass panel from the client's cached sheet and lets the player scroll through
 * tiers and claim rewards. Each frame, renderContent fetches the sheet and re-syncs per-card
 * states whenever a new sheet object appears, so that a card changing from claimable to claimed
 * briefly flashes. It then lays out the header, a horizontally scrolling tier track and a season
 * strip. Scrolling state lives in target, which scrollTo clamps using trackW and contentW;
 * renderContent recomputes both every frame, so they are zero until the first render. The track
 * and strip share the eased offset "bp:x". Mouse, wheel and key handlers only move target. Claims
 * go to the server as JSON payloads, and the screen changes only when a new sheet arrives.
 */
package net.telnolix.hud.overlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Savaş Bileti ekranı. Her aşama için {@code [aşama numarası] [ÜCRETSİZ kartı] [PREMIUM kartı]}
 * sütunları yatay kaydırılan bir izde gösterilir; üstte sezon bilgisi, XP çubuğu ve toplama
 * düğmesi, altta ise tüm sezonu gösteren şerit bulunur.
 */
@Environment(EnvType.CLIENT)
public class BattlePassScreen extends PanelScreen {

    // --- Yerleşim ---
    static final int TEXT_W = 83;      // Kart içindeki metin genişliği
    /**
     * 95 = TEXT_W (83) plus 6 px of padding on each side.
     */
    static final int COL_W = 95;       // Aşama sütun genişliği (metin + her iki kenardan boşluk)
    static final int COL_GAP = 6;      // Sütunlar arasındaki boşluk
    /**
     * 101 px from the start of one column to the next; tier index i starts at content x = i *
     * PITCH.
     */
    static final int PITCH = COL_W + COL_GAP;
    static final int GUTTER = 86;      // Kulvar kartları için sol kulvar
    static final int BADGE_H = 16;     // Aşama rozeti yüksekliği
    static final int ROW_GAP = 4;      // Satırlar arasındaki boşluk
    static final int STRIP_H = 8;      // Sezon şeridinin yüksekliği
    static final int LINE_H = 9;       // Metin satır yüksekliği
    static final int MAX_ROW_H = 92;   // Kart satırının en büyük yüksekliği

    // --- Durum ---
    private BattlePassSheet shown;                  // kart durumlarının en son eşitlendiği görünüm
    /**
     * Keys are the tier number plus "f" or "p" (for example "5p"); values are the last state seen,
     * so a 1→2 change can be detected.
     */
    private final Map<String, Integer> states = new HashMap<>(); // kart→son durum (geçişleri vurgulamak için)
    /**
     * Scroll position in content pixels, clamped to [0, maxScrollOffset()]; the drawn offset eases
     * toward it under the "bp:x" animation.
     */
    private float target;                  // izin hedef kaydırma konumu
    /**
     * Set once the first sheet has been shown and never cleared here, so the initial auto-scroll
     * happens only once per screen instance.
     */
    private boolean placed;                // ilk hedef yerleştirildi mi

    /**
     * Set by the strip's hit zone and cleared on any mouse release; while it is true, drags move
     * the track.
     */
    private boolean dragStrip;
    private int trackX, trackW, contentW;  // kaydırılan izin konumu, genişliği ve içerik genişliği
    private int stripX, stripW;            // sezon şeridinin ölçüleri
    /**
     * The strip's hit-zone callback takes no coordinates, so it reads this value, stored by
     * mouseClicked.
     */
    private double clickX;                 // son tıklamanın x'i (şerit sürüklemesi için)

    public BattlePassScreen() {
        super(Localization.translate("Savaş Bileti"));
    }

    @Override
    protected int getPanelWidth() { return 640; }

    @Override
    protected int getPanelHeight() { return 340; }

    @Override
    protected int getInnerWidth() { return 464; }

    /**
     * 340 − 86 = 254.
     */
    @Override
    protected int getInnerHeight() { return getPanelHeight() - 86; }

    private static BattlePassData data() {
        return KnglCraftHudMod.getClientBattlePassData();
    }

    /**
     * Returns null both when there is no data and when the data holds no sheet; renderContent
     * treats null as still loading.
     */
    private static BattlePassSheet current() {
        BattlePassData d = data();
        return d == null ? null : d.getSheet();
    }

    // --- Düzen ---

    /** İz yalnızca SIĞMAYAN kadar kaydırılabilir. */
    private int maxScrollOffset() { return Math.max(0, contentW - trackW); }

    /**
     * Example: contentW 3024 and trackW 500 give a legal range of 0..2524; anything outside is
     * pinned to the nearest end.
     */
    private void scrollTo(float value) { target = Math.max(0, Math.min(maxScrollOffset(), value)); }

    /**
     * Places the tier about one third of the way into the view. With trackW 512: 512/3/101 = 1.69,
     * so 1 column lies before it, and tier index 10 scrolls to (10−1)*101 = 909. Negative results
     * clamp to 0.
     */
    private void scrollToTier(int tier) { scrollTo((tier - (int) (trackW / 3f / PITCH)) * PITCH); }

    /** Verilen aşamadan başlayıp sona gelince başa dönerek toplanabilir ödülü olan ilk aşamayı bulur; yoksa -1. */
    private int findClaimableTierFrom(BattlePassSheet sheet, int startTier) {
        for (int i = 0; i < sheet.tiers().size(); i++) {
            // The modulo wraps the search. With 10 tiers and start 7 it visits 7, 8, 9, 0, … 6; an
            // empty list skips the loop and returns -1.
            int idx = (startTier + i) % sheet.tiers().size();
            BattlePassSheet.BattlePassTier tier = sheet.tiers().get(idx);
            // State 1 means claimable, following the state table on renderRewardCell.
            if (tier.free().state() == 1
                    || tier.premium().state() == 1) return idx;
        }
        return -1;
    }

    /** Aşama başına KART durumunu içeri alır; toplanabilir bir kart alındıya geçerse geçişi vurgular. */
    private void syncStates(HudPanelRenderer r, BattlePassSheet sheet) {
        for (BattlePassSheet.BattlePassTier t : sheet.tiers()) {
            for (int p = 0; p < 2; p++) {
                String key = t.number() + (p == 0 ? "f" : "p");
                int state = (p == 0 ? t.free() : t.premium()).state();
                // put returns the previous value. On the first sync every key returns null, so
                // opening the screen never flashes anything.
                Integer prev = states.put(key, state);
                if (prev != null && prev == 1 && state == 2) {
                    // Snapping the flash to 1 makes renderRewardCell's animation of "flash:<id>"
                    // toward 0 show a fading highlight.
                    r.snapAnim("flash:" + key, 1f); // geçişi vurgular
                }
            }
        }
        // Stored by reference; renderContent compares with != so that syncing runs only when a
        // different sheet object arrives.
        shown = sheet;
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        BattlePassSheet sheet = current();
        r.drawCloseButton(this::onClose);
        if (sheet == null) {
            r.drawHeader(Localization.translate("SAVAŞ BİLETİ"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2,
                    Localization.translate("Savaş bileti yükleniyor"),
                    Localization.translate("Sunucudan bilgiler bekleniyor"));
            return;
        }
        // The comparison is by identity: a new sheet object triggers a sync even if its contents
        // are equal.
        if (sheet != shown) syncStates(r, sheet);

        r.drawHeader(sheet.title(), null);
        renderPremiumBadge(r, sheet);

        int barY = 36;
        int barH = 30;
        renderSeasonHeader(r, sheet, barY);

        trackX = 100;
        // Track width runs from x = 100 to 14 px short of the right edge.
        trackW = r.getWidth() - 14 - trackX;
        // No trailing gap after the last column. For example, 30 tiers give 30*101 − 6 = 3024.
        contentW = sheet.tiers().size() * PITCH - COL_GAP;

        // İlk açılışta sıradaki toplanabilir ödüle, yoksa mevcut aşamaya kaydırılır.
        if (!placed) {
            // sheet.tier() is 1-based, so tier − 1 is its list index; this index is used when no
            // claimable tier exists.
            int focus = findClaimableTierFrom(sheet, 0);
            scrollToTier(focus >= 0 ? focus : Math.max(0, sheet.tier() - 1));
            // Snapping the animation puts the first frame at the target instead of easing in from
            // 0.
            r.snapAnim("bp:x", target);
            placed = true;
        }
        // Re-clamps every frame, because trackW and contentW can change when the panel is resized
        // or the tier count changes.
        scrollTo(target);

        int stripY = r.getHeight() - 14 - STRIP_H;
        // 36 + 30 + 6 = 72: the track starts 6 px below the season header bar.
        int trackY = barY + barH + 6;
        int avail = stripY - 6 - trackY;
        // Each card row gets half of what is left after the 16 px badge row, a 3 px gap and
        // ROW_GAP.
        int zone = (avail - BADGE_H - 3 - ROW_GAP) / 2;
        int cardH = Math.min(MAX_ROW_H, zone);
        // Example: avail 230 gives zone (230−23)/2 = 103, capped to 92, so legendH = 16 + 3 + 184
        // + 4 = 207 and slack = 23.
        int legendH = BADGE_H + 3 + 2 * cardH + ROW_GAP;

        int slack = avail - legendH;
        if (slack >= 18) // açıklama yalnızca kartların altında yer kalırsa çizilir
            renderRewardLegend(r, trackY + legendH + (slack - 13) / 2 + 1);
        renderTrack(r, sheet, trackY, cardH);

        renderSeasonStrip(r, sheet, stripY);
    }

    /** Üst çubuktaki premium rozeti. */
    private void renderPremiumBadge(HudPanelRenderer r, BattlePassSheet sheet) {
        String text = sheet.premium() ? Localization.translate("PREMIUM AKTİF") : Localization.translate("PREMIUM YOK");
        // 10 px padding, plus 13 px for the lock icon drawn only in the no-premium variant.
        int w = r.textWidth(text, true) + 10 + (sheet.premium() ? 0 : 13);
        int h = 13;
        // Right-aligned, leaving 14 + BADGE_H + 8 px between the badge and the right edge.
        int bx = r.getWidth() - 14 - BADGE_H - 8 - w;
        int by = 8;

        if (sheet.premium()) {
            r.drawBorder(bx - 1, by - 1, w + 2, h + 2,
                    (int) (32 + 64 * r.pulse(1.8f)) << 24 | 0xF0C766); // nabız gibi parlayan çerçeve
            r.drawTag(bx, by, text, 0xF0C766, true);
        } else {
            int lock = 0xFFE0715A;
            r.fillRect(bx, by, w, h, HudPanelRenderer.blendColor(0xFF3A2E24, 0xFF6E604C, 0.5));
            r.fillRect(bx + 1, by + 1, w - 2, h - 2, 0xFF120E0B);
            r.drawIcon("lock", bx + 4, by + 1, 9, 11, lock);
            r.drawText(bx + 17, by + 3, text, 0xFFA8957A, true);
        }
        r.addTooltip(bx, by, w, h, sheet.premiumTooltip());
    }

    /** Sezon bilgisi, sonraki aşamaya kadar XP çubuğu ve sağdaki toplama düğmesi. */
    private void renderSeasonHeader(HudPanelRenderer r, BattlePassSheet sheet, int y) {
        int h = 30;
        int x = 14;
        int w = r.getWidth() - 28;
        r.drawPanel(x, y, w, h, true);

        BattlePassData d = data();
        // Missing data or negative XP both count as 0.
        int xp = d == null ? 0 : Math.max(0, d.getXp());
        int per = sheet.xpPer();
        int n = sheet.tiers().size();
        String stage = Localization.translate("AŞAMA {0} / {1}", sheet.tier(), n);
        r.drawShadowedText(x + 8, y + 6, stage, 0xFFF0D493, true);
        double prog = Math.max(0, Math.min(1, sheet.fraction()));
        // Floored, so 0.999 shows 99% and 100% appears only when the fraction reaches 1.
        int percent = (int) Math.floor(prog * 100);
        String season = Localization.translate("Sezon %{0}", percent);
        r.drawText(x + 8, y + 18, season, 0xFFA8957A, false);
        // Measured against the "100" text so the info block's width, and the XP bar's start, stay
        // fixed as the percentage grows.
        int infoW = Math.max(r.textWidth(stage, true),
                r.textWidth(Localization.translate("Sezon %{0}", 100), false)) + 20;
        // Empty when there is no end text, so the tooltips gain no trailing blank line.
        String ends = sheet.seasonEnds() != null && !sheet.seasonEnds().isEmpty() ? "\n" + sheet.seasonEnds() : "";
        r.addTooltip(x, y, infoW, h, sheet.progress() + "\n"
                + Localization.translate("Sezonun %{0} tamamlandı", percent) + ends);

        // Sağda toplama düğmesi.
        String lblAll = sheet.claimable() > 0
                ? Localization.translate("TÜMÜNÜ TOPLA ({0})", sheet.claimable())
                : Localization.translate("TÜMÜNÜ TOPLA");
        int aw = r.textWidth(lblAll, true) + 20;
        int bx = x + w - 6 - aw;
        int by = y + 7;
        boolean hasClaims = sheet.claimable() > 0;
        r.drawButton("all", bx, by, aw, 16, lblAll,
                hasClaims ? 1 : 3,
                hasClaims, hasClaims ? this::sendClaimAll : null);
        r.addTooltip(bx, by, aw, 16, hasClaims
                ? Localization.translate("{0} ödül hazır: hepsini topla (Enter)", sheet.claimable())
                : Localization.translate("Toplanacak ödül yok"));

        // Sezon bilgisi ile düğme arasındaki XP çubuğu.
        int barX = x + 8 + infoW;
        int barX2 = bx - 14;
        // Below 60 px the bar and its labels are skipped.
        if (barX2 - barX < 60) return; // dar panelde XP çubuğu çizilmez
        // Reaching the last tier switches the bar to a full, finished state.
        boolean finishLine = sheet.tier() >= n;
        String xpText = finishLine ? Localization.translate("Son aşama") : xp + " / " + per + " XP";
        String left = finishLine ? Localization.translate("Sezon tamamlandı") : Localization.translate("Sonraki aşamaya");
        r.drawText(barX, y + 6, left, 0xFFA8957A, false);
        // The right-hand XP text is drawn only when it fits after the left label with an 8 px gap.
        if (barX + r.textWidth(left, false) + 8 + r.textWidth(xpText, false) <= barX2)
            r.drawTextRight(barX2, y + 6, xpText, 0xFFF0C766, false);
        r.drawProgressBar("xp", barX, y + 18, barX2 - barX, 5, finishLine ? 1 : (double) xp / per, 0x9BCB6B);
        r.addTooltip(barX, y, barX2 - barX, h, (finishLine
                ? Localization.translate("Bütün aşamalara ulaştın")
                : Localization.translate("{0}. aşamaya {1} XP kaldı", sheet.tier() + 1, Math.max(0, per - xp)))
                + ends);
    }

    /** Kart renklerinin açıklaması. */
    private void renderRewardLegend(HudPanelRenderer r, int y) {
        int x = trackX;
        // drawTag returns the width it used, so each tag advances x by that width plus 4.
        x += r.drawTag(x, y, Localization.translate("Toplanabilir"), 0xF0C766, false) + 4;
        x += r.drawTag(x, y, Localization.translate("Alındı"), 0x9BCB6B, false) + 4;
        x += r.drawTag(x, y, Localization.translate("Kilitli"), 0x6E604C, false) + 4;
        r.drawTag(x, y, Localization.translate("Premium gerekli"), 0xE0715A, false);
    }

    /**
     * Tek satır: her aşama için {@code [numara] [ÜCRETSİZ] [PREMIUM]} — yatay akar.
     */
    private void renderTrack(HudPanelRenderer r, BattlePassSheet sheet, int trackY, int zoneH) {
        // Columns are positioned from this eased offset, not from target, so the track glides
        // toward its destination.
        float ox = r.animate("bp:x", target, 12);
        int headerH = BADGE_H;
        int cardY0 = trackY + headerH + 3;
        int cardY1 = cardY0 + zoneH + ROW_GAP;
        r.drawText(16, trackY + 4, Localization.translate("AŞAMA"), 0xFF6E604C, false);
        // Lane cards are drawn before the pane opens, so they stay fixed while the columns scroll.
        renderLaneCard(r, cardY0, zoneH, Localization.translate("ÜCRETSİZ"), Localization.translate("herkese açık"), 0xFFEADBC0, false, sheet);
        renderLaneCard(r, cardY1, zoneH, "PREMIUM", sheet.premium() ? Localization.translate("bilet aktif") : Localization.translate("bilet yok"), 0xFFF0C766, true, sheet);

        int areaH = cardY1 + zoneH - trackY;
        // The pane clips drawing to the track area; it must be closed by endPane below.
        r.beginPane("bp_track", trackX, trackY, trackW, areaH, areaH);
        // Yalnızca görünen aralık (bir sütun payla) çizilir.
        int first = Math.max(0, (int) (ox / PITCH) - 1);
        // Example: ox 909 and trackW 512 give first = 9 − 1 = 8 and last = 1421/101 + 1 = 15,
        // capped at the last index.
        int last = Math.min(sheet.tiers().size() - 1, (int) ((ox + trackW) / PITCH) + 1);
        int goldY = trackY + headerH / 2;

        // Aşama rozetlerini bağlayan ilerleme çizgisi; mevcut aşamaya ve XP'ye kadar dolar.
        int lineX0 = Math.round(trackX - ox + COL_W / 2f);
        int lineX1 = Math.round(trackX - ox + contentW - COL_W / 2f);
        r.fillRect(lineX0, goldY - 1, lineX1 - lineX0, 3, 0xFF15100C);
        BattlePassData d2 = data();
        // XP progress toward the next tier, clamped to 0..1; at the final tier it is 0, so the
        // fill stops at the last badge.
        double frac = sheet.tier() >= sheet.tiers().size() ? 0 : Math.max(0, Math.min(1, (double) (d2 == null ? 0 : d2.getXp()) / sheet.xpPer()));
        // Example: tier 4 with frac 0.5 ends at content x 3.5*101 + 47.5 = 401, never past lineX1.
        int fillX1 = Math.min(lineX1, Math.round(trackX - ox + (sheet.tier() - 1 + (float) frac) * PITCH + COL_W / 2f));
        r.fillGradientRect(lineX0, goldY - 1, Math.max(0, fillX1 - lineX0), 3, 0xFFF0D493, 0xFFC9A04A);

        for (int i = first; i <= last; i++) {
            BattlePassSheet.BattlePassTier tier = sheet.tiers().get(i);
            int cx = Math.round(trackX - ox + i * PITCH);
            renderTierBadge(r, tier, cx, trackY);
            renderRewardCell(r, tier, tier.free(), false, cx, cardY0, zoneH);
            renderRewardCell(r, tier, tier.premium(), true, cx, cardY1, zoneH);
        }
        r.endPane();

        // Kaydırılabilen kenarlarda ayırıcı çizgi.
        if (ox > 0.5f) r.fillGradientRect(trackX, trackY, 1, areaH, 0xFF8C6A2E, 0xFF3A2E24);
        if (ox < maxScrollOffset() - 0.5f) r.fillGradientRect(trackX + trackW - 1, trackY, 1, areaH, 0xFF8C6A2E, 0xFF3A2E24);
    }

    /** İzin solunda sabit kalan kulvar kartı. */
    private void renderLaneCard(HudPanelRenderer r, int y, int h, String text, String badge, int accent, boolean premiumLane, BattlePassSheet sheet) {
        int w = 80, x = 14;
        r.drawAccentPanel(x, y, w, h, premiumLane ? 0xF0C766 : 0x9BCB6B, 0, false);
        r.drawText(x + 7, y + h / 2 - LINE_H, text, accent, true);
        r.drawText(x + 7, y + h / 2 - LINE_H + 11, badge, 0xFF6E604C, false);
        // 14 + 86 − 19 = 81 places the lock near the right edge of the 80-px card.
        if (premiumLane && !sheet.premium()) r.drawIcon("lock", x + GUTTER - 6 - 13, y + 4, 9, 11, 0xFFE0715A);
        r.addTooltip(x, y, w, h, premiumLane ? sheet.premiumTooltip()
                : Localization.translate("Ücretsiz ödüller: aşamaya ulaşınca herkes toplayabilir"));
    }

    private void renderTierBadge(HudPanelRenderer r, BattlePassSheet.BattlePassTier tier, int bx, int by) {
        String text = String.valueOf(tier.number());
        // Badges are at least 26 px wide and are centred within the 95-px column.
        int w = Math.max(26, r.textWidth(text, true) + 12), h = 16;
        int x = bx + (COL_W - w) / 2;
        if (tier.current()) r.drawBorder(x - 2, by - 2, w + 4, h + 4,
                (int) (64 + 96 * r.pulse(1.4f)) << 24 | 0xF0C766);
        // The current tier takes priority over reached, which takes priority over unreached, for
        // the ring, fill and text colours.
        int ring = tier.current() ? 0xFFC9A04A : tier.reached() ? 0xFF8C6A2E : 0xFF3A2E24;
        r.fillRect(x, by, w, h, ring);
        r.fillGradientRect(x + 1, by + 1, w - 2, h - 2,
                tier.current() ? 0xFF5A4320 : tier.reached() ? 0xFF33281D : 0xFF1A140F,
                tier.current() ? 0xFF3E2D14 : tier.reached() ? 0xFF1F1812 : 0xFF120E0B);
        r.drawTextCenter(x + w / 2 + 1, by + 4, text,
                tier.current() ? 0xFFFFF1C8 : tier.reached() ? 0xFFEADBC0 : 0xFFA8957A, true);
        r.addTooltip(x, by, w, h, tier.current()
                ? Localization.translate("{0}. aşama (şu an buradasın)", tier.number())
                : tier.reached() ? Localization.translate("{0}. aşama (ulaşıldı)", tier.number())
                : Localization.translate("{0}. aşama", tier.number()));
    }

    /**
     * Bir ödül kartı. Durumlar: 0 = aşamaya henüz ulaşılmadı, 1 = toplanabilir, 2 = alındı,
     * 3 = kilitli, 4 = ödül yok.
     */
    private void renderRewardCell(HudPanelRenderer r, BattlePassSheet.BattlePassTier tier,
                                  BattlePassSheet.BattlePassRewardCell cell, boolean premiumLane,
                                  int cx, int cy, int bodyH) {
        int w = COL_W, h = bodyH;
        String id = tier.number() + (premiumLane ? "p" : "f");
        int state = cell.state();
        boolean hover = r.isHovered(cx, cy, w, h);
        // Each card keeps its own hover animation, keyed by tier and lane.
        float lift = r.animate("card:" + id, hover ? 1 : 0, 14);

        int accent;
        switch (state) {
            case 1: accent = premiumLane ? 0xF0C766 : 0x9BCB6B; break;
            case 2: accent = 0x5E8A3A; break;
            case 3: accent = 0xE0715A; break;
            // The default covers state 0 and state 4.
            default: accent = premiumLane ? 0x8C6A2E : 0x6E5A40;
        }

        if (state == 1) // çerçeve hafifçe nabızlanır
            r.drawBorder(cx - 1, cy - 1, w + 2, h + 2,
                    (int) (48 + 80 * r.pulse(1.5f)) << 24 | accent);

        r.drawAccentPanel(cx, cy, w, h, accent, lift, state == 1);
        if (state == 2 || state == 4)
            r.fillRect(cx + 3, cy + 1, w - 4, h - 2, 0x50000000);
        // Eases back toward 0 after syncStates snaps it to 1 on a claim.
        float flash = r.animate("flash:" + id, 0, 2.2f); // yeni alınan kart kısa süre parlar
        if (flash > 0.01f) r.fillRect(cx + 1, cy + 1, w - 2, h - 2,
                (int) (112 * flash) << 24 | 0x9BCB6B);

        // Empty cards show only a label and tooltip: no icon, text or button.
        if (state == 4) {
            r.drawTextCenter(cx + w / 2, cy + h / 2 - 4, Localization.translate("Ödül yok"), 0xFF6E604C, false);
            r.addTooltip(cx, cy, w, h, cell.tooltip());
            return;
        }

        // The server's lines are joined and re-wrapped to the card's text width.
        List<String> lines = r.wrapText(String.join(" ", cell.lines()), TEXT_W, false);
        int ry = cy + 5;
        // İkon yalnızca metin satırlarıyla birlikte sığarsa çizilir.
        boolean room = cy + 4 + BADGE_H + 3 + lines.size() * LINE_H
                <= cy + h - BADGE_H;
        if (room) {
            renderRewardIcon(r, tier.number(), premiumLane, cx + (COL_W - 16) / 2 + 1,
                    cy + 4, state == 2 || state == 0);
            // Text starts below the 16-px icon plus a 3 px gap.
            ry = cy + 4 + 16 + 3;
        }
        int textColor = state == 0 || state == 3 ? 0xFFA8957A
                : state == 2 ? 0xFF6E604C
                : premiumLane ? 0xFFF0C766 : 0xFFEADBC0;
        for (String line : lines) {
            r.drawTextCenter(cx + COL_W / 2 + 1, ry, line, textColor, false);
            ry += LINE_H;
        }

        r.addTooltip(cx, cy, w, h, cell.tooltip());
        // The bottom 15 px hold the claim button or status label.
        int btnY = cy + h - 15;
        switch (state) {
            case 1:
                r.drawButton("claim:" + id, cx + (COL_W - TEXT_W) / 2, btnY, TEXT_W, 13,
                        Localization.translate("TOPLA"), 1, false,
                        () -> sendClaim(tier.number(), premiumLane ? "PREMIUM" : "FREE"));
                break;
            case 2:
                r.drawTextCenter(cx + COL_W / 2 + 1, btnY + 3, Localization.translate("✔ ALINDI"), 0xFF9BCB6B, false);
                break;
            case 3:
                renderLockedLabel(r, cx, btnY, Localization.translate("KİLİTLİ"), 0xFFE0715A);
                break;
            default: // aşamaya henüz ulaşılmadı
                renderLockedLabel(r, cx, btnY, Localization.translate("{0}. aşamada", tier.number()), 0xFF6E604C);
                break;
        }
    }

    private void renderLockedLabel(HudPanelRenderer r, int cx, int y, String text, int color) {
        // Centres the 9-px lock, a 4 px gap and the text as one 13 + textWidth block.
        int lx = cx + (COL_W - (13 + r.textWidth(text, false))) / 2;
        r.drawIcon("lock", lx, y + 1, 9, 11, color);
        r.drawText(lx + 13, y + 3, text, color, false);
    }

    /**
     * Ödül ikonu: MONEY için para simgesi; diğerlerinde sunucunun ikon anahtarı, yoksa ödül
     * tipine göre seçilen bir eşya. Soluk kartlarda üzerine karartma çizilir.
     */
    private void renderRewardIcon(HudPanelRenderer r, int tier, boolean premium, int x, int y,
                                   boolean dim) {
        BattlePassData d = data();
        BattlePassData.BattlePassRewardEntry entry = d == null ? null
                : (premium ? d.getPremiumReward(tier) : d.getFreeReward(tier));
        // Missing entries and null fields become empty strings, so the checks below never see
        // null.
        String type = entry == null ? "" : entry.getRewardType() != null ? entry.getRewardType() : "";
        String sym = entry == null ? "" : entry.getIconSymbol() != null ? entry.getIconSymbol() : "";

        if (type.equals("MONEY")) {
            // The coin handles dimming through its tint and returns before the dark overlay.
            r.drawIcon("coin", x - 1, y - 1, 18, 18, dim ? 0xFF8A8070 : 0xFFFFFFFF);
            return;
        }
        String key = entry == null ? null : entry.getIconKey();
        String icon;
        // A non-empty icon key from the server overrides the fallback chosen by reward type.
        if (key != null && !key.isEmpty()) {
            icon = key;
        } else {
            switch (type) {
                case "EXP": icon = "knglcraft:exp_scroll"; break;
                case "VALKS": icon = "minecraft:enchanted_book"; break;
                case "ITEM":
                case "CRATE":
                    // A key-shaped symbol selects a tripwire hook; otherwise a chest is used.
                    icon = sym.contains("🔑") || sym.contains("🔐") ? "minecraft:tripwire_hook" : "minecraft:chest";
                    break;
                default: icon = "minecraft:chest"; break;
            }
        }
        r.drawItemSimple(x, y, icon);
        if (dim) r.fillRect(x, y, 16, 16, 0x70120E0B);
    }

    // --- Sezon şeridi ---

    /**
     * Tüm sezonu gösteren şerit: toplanabilir aşamalar nabız gibi parlar, sürgü izin görünen
     * kısmını gösterir; tıklama ve sürükleme izi kaydırır.
     */
    private void renderSeasonStrip(HudPanelRenderer r, BattlePassSheet sheet, int y) {
        stripX = trackX;
        // The strip spans exactly the track's width; these fields are kept for dragStripTo.
        stripW = trackW;

        r.drawText(16, y, Localization.translate("SEZON"), 0xFF6E604C, false);

        int bx = stripX, bw = stripW;
        r.fillRect(bx, y, bw, STRIP_H, 0xFF3A2E24);
        r.fillRect(bx + 1, y + 1, bw - 2, STRIP_H - 2, 0xFF0E0B08);
        int n = sheet.tiers().size();
        float pulse = r.pulse(1.2f);
        for (int i = 0; i < n; i++) {
            BattlePassSheet.BattlePassTier t = sheet.tiers().get(i);
            // Integer division spreads the remainder. For example, an inner width of 498 and 30
            // tiers give segments of 16 or 17 px.
            int x0 = bx + 1 + (bw - 2) * i / n, x1 = bx + 1 + (bw - 2) * (i + 1) / n;
            boolean claimable = t.free().state() == 1
                    || t.premium().state() == 1;
            int c = claimable ? HudPanelRenderer.blendColor(0xFFC9A04A, 0xFFFFE9A8, pulse)
                    : t.current() ? 0xFFF0D493
                    : t.reached() ? 0xFF4E6E34
                    : 0xFF2A2018;
            // Leaves a 1 px gap after segments wider than 2 px and never draws a segment narrower
            // than 1 px.
            r.fillRect(x0, y + 2, Math.max(1, x1 - x0 - (x1 - x0 > 2 ? 1 : 0)), STRIP_H - 4, c);
        }
        // Skipped when contentW is 0, which avoids dividing by zero.
        if (contentW > 0) {
            float trackOffset = r.animate("bp:x", target, 12);
            int sx = bx + Math.round((bw - 2) * trackOffset / contentW);
            // The thumb width is the visible fraction, at least 6 px. Example: trackW 500,
            // contentW 3024 and inner width 498 give round(498*0.165) = 82.
            int sw = Math.max(6, Math.round((bw - 2) * Math.min(1f, (float) trackW / contentW)));
            r.drawBorder(sx, y - 1, sw + 2, STRIP_H + 2,
                    (r.isHovered(bx, y - 2, bw, STRIP_H + 4) || dragStrip) ? 0xFFF0D493 : 0xFFC9A04A);
        }
        // The hit zone extends 2 px above and below the strip; a click starts dragging and jumps
        // right away using clickX.
        r.addHitZoneWithSound(bx, y - 2, bw, STRIP_H + 4, () -> { dragStrip = true; dragStripTo(clickX); }, false);
        r.addTooltip(bx, y - 2, bw, STRIP_H + 4, Localization.translate("Sezon haritası: tıkla ya da sürükle\nAltın: toplanabilir · Yeşil: ulaşılan aşamalar\n← → kaydır · Home: aşaman · N: sıradaki ödül"));
    }

    /** Şeritteki fare konumunu, o noktayı ortalayan iz kaydırmasına çevirir. */
    private void dragStripTo(double mouseX) {
        // Also guards stripW − 2, which is used as a divisor below.
        if (kit == null || stripW <= 2) return;
        // Converts the raw mouse x into panel units using kit's origin and scale.
        double uiX = (mouseX - kit.toScreenX(0)) / kit.getScale();
        // Example: a point 25% along the strip maps to 0.25*3024 = 756, then 250 is subtracted to
        // centre it in a 500-px track, giving 506.
        scrollTo((float) ((uiX - stripX - 1) / (stripW - 2) * contentW - trackW / 2.0));
        // Snapping makes the track follow the drag without easing.
        kit.snapAnim("bp:x", target);
    }

    // --- Komutlar ---

    private void sendClaim(int tier, String track) {
        ClientPlayNetworking.send(
                new BattlePassClaimPayload("{\"tier\":" + tier + ",\"track\":\"" + track + "\"}"));
    }

    private void sendClaimAll() {
        // tier=0 + ALL = hepsini topla
        ClientPlayNetworking.send(
                new BattlePassClaimPayload("{\"tier\":0,\"track\":\"ALL\"}"));
    }

    // --- Girdi ---

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Recorded before delegating, so the strip's hit-zone callback can read it.
        clickX = event.x();
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (dragStrip) { dragStripTo(event.x()); return true; }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Cleared on every release, even one outside the strip.
        dragStrip = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Horizontal wheel input wins and is negated; otherwise vertical input is used. One notch
        // moves 0.75 * 101 = 75.75 px.
        double dy = horizontalAmount != 0 ? -horizontalAmount : verticalAmount;
        if (dy != 0) scrollTo(target - (float) dy * PITCH * 0.75f);
        // Always consumed, so the parent never handles the wheel as well.
        return true;
    }

    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        BattlePassSheet sheet = current();
        if (sheet == null) return false;
        switch (keyCode) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT: scrollTo(target + PITCH); return true;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT: scrollTo(target - PITCH); return true;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN:
            // A page moves by the track width minus half a column, so part of one column stays in
            // view.
            case org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN: scrollTo(target + trackW - PITCH / 2f); return true;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP:
            case org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP: scrollTo(target - trackW + PITCH / 2f); return true;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_HOME: scrollToTier(Math.max(0, sheet.tier() - 1)); return true;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_N: {
                // Sıradaki ödül: önce sağa, sonra baştan
                int from = Math.max(0, Math.round((target + trackW / 3f) / PITCH) + 1);
                int next = findClaimableTierFrom(sheet, Math.min(from, sheet.tiers().size() - 1));
                // With nothing claimable the key is still consumed, but the track does not move.
                if (next < 0) return true;
                scrollToTier(next);
                playClickSound();
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER:
            case org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER:
                // Enter is consumed even when there is nothing to claim.
                if (sheet.claimable() > 0) { playClickSound(); sendClaimAll(); }
                return true;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_END: scrollTo((float) maxScrollOffset()); return true;
            default: return false;
        }
    }
}
