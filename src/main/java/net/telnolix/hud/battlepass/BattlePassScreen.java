/*
 * Draws a horizontally scrolling season-pass screen from the sheet that the client data object
 * holds, re-read on every draw call. The screen shows a header with a premium chip, a progress
 * well with a claim-all button, a badge rail with free and premium reward cards for each tier, and
 * a mini-map strip. The scroll position lives in target, which scrollTo clamps to [0, contentW -
 * trackW]. Draw recomputes trackW and contentW each frame, so keyboard, wheel and strip input
 * clamp against the last drawn layout. Claims go to the server as JSON payloads, and each newly
 * arrived sheet is compared with the stored states so that rewards that just turned claimed flash.
 */
package net.telnolix.hud.battlepass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.KnglCraftHudMod;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Savaş bileti ekranı: aşamalar yatay bir rayda kaydırılır, ödüller ücretsiz ve
 * premium satırlarında toplanır.
 */
@Environment(EnvType.CLIENT)
public class BattlePassScreen extends ParchScreen {

    /**
     * Width of wrapped reward text and of the claim button; with the button at x + 6, this leaves
     * 6 pixels on each side of a COL_W card.
     */
    static final int TEXT_W = 83;
    static final int COL_W = 95;
    static final int COL_GAP = 6;
    /**
     * Horizontal step between tier columns, equal to COL_W + COL_GAP; contentW subtracts one
     * trailing gap, so 20 tiers span 20 * 101 - 6 = 2014 pixels.
     */
    static final int PITCH = 101;
    /**
     * Width left of the track reserved for the row labels; trackX is GUTTER + 14.
     */
    static final int GUTTER = 86;
    static final int BADGE_H = 16;
    static final int ROW_GAP = 4;
    static final int STRIP_H = 8;
    /** Açıklama satırlarının yüksekliği. */
    static final int LINE_H = 9;
    /** Ödül satırının en fazla yüksekliği. */
    static final int MAX_ROW_H = 92;

    /**
     * Last sheet passed through accept; draw compares by identity, so the state comparison runs
     * only when a new sheet instance arrives.
     */
    private BattlePassSheetData shown;
    /**
     * Last seen state of each reward, keyed by tier number plus "f" or "p", the same key that
     * reward() uses for its flash animation.
     */
    private final Map<String, Integer> states = new HashMap<>();
    /**
     * Desired scroll offset in pixels; the drawn offset animates toward it under the "bp:x" key.
     */
    private float target;
    /**
     * Set after the first draw with data, so the opening jump to a claimable tier happens only
     * once.
     */
    private boolean placed;
    private boolean dragStrip;
    /**
     * This field and the four below are layout values recorded during draw and strip, and read by
     * the input handlers between frames.
     */
    private int trackX;
    private int trackW;
    private int contentW;
    private int stripX;
    private int stripW;
    /**
     * Screen x of the last mouse press, stored because the strip's click callback receives no
     * coordinates.
     */
    private double clickX;

    public BattlePassScreen() {
        super("Savaş Bileti");
    }

    @Override protected int prefW() { return 640; }
    @Override protected int prefH() { return 340; }
    @Override protected int minW() { return 464; }
    @Override protected int minH() { return 254; }

    private static ClientBattlePassData data() {
        return KnglCraftHudMod.getClientBattlePassData();
    }

    private static BattlePassSheetData sheet() {
        ClientBattlePassData data = data();
        return data == null ? null : data.getSheet();
    }

    /**
     * Zero when every tier fits; with contentW 2014 and trackW 526, the limit is 1488.
     */
    private int maxScroll() {
        return Math.max(0, contentW - trackW);
    }

    private void scrollTo(float value) {
        target = Math.max(0f, Math.min(maxScroll(), value));
    }

    /**
     * Places the given tier about one third of the way into the visible track: with trackW 526,
     * 526 / 3 / 101 truncates to 1, so tier index 5 scrolls to (5 - 1) * 101 = 404 before
     * clamping.
     */
    private void showTier(int index) {
        scrollTo((index - (int) (trackW / 3f / PITCH)) * (float) PITCH);
    }

    /**
     * Searches cyclically from index from, wrapping past the end, and returns the first tier whose
     * free or premium reward is claimable; returns -1 when none is claimable or the list is empty.
     */
    private int firstClaimable(BattlePassSheetData data, int from) {
        for (int n = 0; n < data.tiers().size(); n++) {
            int index = (from + n) % data.tiers().size();
            BattlePassSheetData.Tier tier = data.tiers().get(index);
            if (tier.free().state() == BattlePassSheetData.CLAIMABLE || tier.premium().state() == BattlePassSheetData.CLAIMABLE) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Records each reward's state. A reward that was claimable in the previous sheet and is
     * claimed in this one gets its flash value kicked to 1, which reward() animates back toward 0.
     * Rewards seen for the first time never flash.
     */
    private void accept(ParchKit kit, BattlePassSheetData fresh) {
        for (BattlePassSheetData.Tier tier : fresh.tiers()) {
            for (int i = 0; i < 2; i++) {
                String key = tier.number() + (i == 0 ? "f" : "p");
                int state = i == 0 ? tier.free().state() : tier.premium().state();
                Integer prev = states.put(key, state);
                if (prev != null && prev == BattlePassSheetData.CLAIMABLE && state == BattlePassSheetData.CLAIMED) {
                    kit.kick("flash:" + key, 1f); // az önce alınan ödül
                }
            }
        }
        shown = fresh;
    }

    @Override
    protected void draw(ParchKit kit) {
        BattlePassSheetData data = sheet();
        kit.close(this::onClose);
        if (data == null) {
            kit.header("SAVAŞ BİLETİ", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Savaş bileti yükleniyor", "Sunucudan bilgiler bekleniyor");
            return;
        }
        if (data != shown) accept(kit, data);

        kit.header(data.title(), null);
        premiumChip(kit, data);
        progress(kit, data, 36);

        // Track geometry is recomputed every frame, so resizing the window moves the scroll
        // limits.
        trackX = GUTTER + 14;
        trackW = kit.w() - 14 - trackX;
        contentW = data.tiers().size() * PITCH - COL_GAP;
        // Opening position is the first claimable tier, or else the current tier; tier is 1-based,
        // hence the minus one.
        if (!placed) {
            int first = firstClaimable(data, 0);
            showTier(first >= 0 ? first : Math.max(0, data.tier() - 1));
            kit.kick("bp:x", target); // açılışta kaydırma animasyonu olmadan yerleş
            placed = true;
        }
        // Re-clamps target against this frame's maxScroll, which may have shrunk after a resize.
        scrollTo(target);

        int stripY = kit.h() - 14 - STRIP_H;
        // The track starts below the progress well, which begins at 36 and is 30 tall, plus a
        // 6-pixel gap.
        int trackY = 36 + 30 + 6;
        int available = stripY - 6 - trackY;
        // Rozet satırı, iki ödül satırı ve aralar; kalan boşluk yeterliyse efsane çizilir.
        int rowH = Math.min(MAX_ROW_H, (available - BADGE_H - 3 - 4) / 2);
        int content = BADGE_H + 3 + rowH + ROW_GAP + rowH;
        // With kit.h() 340: stripY is 318, available is 240, rowH is min(92, 108) = 92, content is
        // 207 and slack is 33, so the legend is drawn at 72 + 207 + 10 + 1 = 290.
        int slack = available - content;
        if (slack >= 18) legend(kit, trackY + content + (slack - 13) / 2 + 1);
        track(kit, data, trackY, rowH);
        strip(kit, data, stripY);
    }

    /** Premium durumu çipi: aktifken altın parıltı, değilken kilit simgesi. */
    private void premiumChip(ParchKit kit, BattlePassSheetData data) {
        String text = data.premium() ? "PREMIUM AKTİF" : "PREMIUM YOK";
        int w = kit.width(text, true) + 10 + (data.premium() ? 0 : 13);
        // Right-aligned, leaving room for the close control at the top right; the extra 13 pixels
        // fit the lock icon when premium is off.
        int x = kit.w() - 14 - 16 - 8 - w;
        int y = 8;
        if (data.premium()) {
            // The alpha byte rises with kit.pulse over a fixed gold colour, so the outline throbs.
            int glow = (int) (0x20 + 0x40 * kit.pulse(1.8f)) << 24 | 0xF0C766;
            kit.outline(x - 1, y - 1, w + 2, 15, glow);
            kit.chip(x, y, text, 0xF0C766, true);
        } else {
            kit.rect(x, y, w, 13, ParchKit.mix(0xFF3A2E24, 0xFF6E604C, 0.5));
            kit.rect(x + 1, y + 1, w - 2, 11, 0xFF120E0B);
            kit.blit("lock", x + 4, y + 1, 9, 11, 0xFFE0715A);
            kit.text(x + 17, y + 3, text, 0xFFA8957A, true);
        }
        kit.tooltip(x, y, w, 13, data.premiumTooltip());
    }

    /** Aşama ilerlemesi, sonraki aşamaya kalan XP ve "tümünü topla" düğmesi. */
    private void progress(ParchKit kit, BattlePassSheetData data, int y) {
        int x = 14;
        int w = kit.w() - 28;
        int h = 30;
        kit.well(x, y, w, h, true);
        ClientBattlePassData net = data();
        int xp = net == null ? 0 : Math.max(0, net.getXp());
        int total = data.tiers().size();
        String line1 = "AŞAMA " + data.tier() + " / " + total;
        kit.shadowed(x + 8, y + 6, line1, 0xFFF0D493, true);
        // The fraction is clamped to [0, 1] and floored, so 0.876 shows 87 and values above 1 show
        // 100.
        int percent = (int) Math.floor(Math.max(0, Math.min(1, data.fraction())) * 100);
        kit.text(x + 8, y + 18, "Sezon %" + percent, 0xFFA8957A, false);
        // Sized for the wider of the tier line and the longest percent text, so the info strip to
        // its right does not shift as the numbers change.
        int labelW = Math.max(kit.width(line1, true), kit.width("Sezon %100", false)) + 20;
        kit.tooltip(x, y, labelW, h, data.progress() + "\nSezonun %" + percent + " tamamlandı");

        int claimable = data.claimable();
        String cta = claimable > 0 ? "TÜMÜNÜ TOPLA (" + claimable + ")" : "TÜMÜNÜ TOPLA";
        int ctaW = kit.width(cta, true) + 20;
        int ctaX = x + w - 6 - ctaW;
        int ctaY = y + 7;
        // Enabled with a callback only when something is claimable; otherwise it is drawn in style
        // 3 with no action.
        kit.button("all", ctaX, ctaY, ctaW, 16, cta, claimable > 0 ? 1 : 3, claimable > 0,
                claimable > 0 ? this::claimAll : null);
        kit.tooltip(ctaX, ctaY, ctaW, 16, claimable > 0
                ? claimable + " ödül hazır: hepsini topla (Enter)"
                : "Toplanacak ödül yok");

        // Orta bilgi şeridi: yer varsa sonraki aşamaya XP; çubuk 1000 XP'ye oranlanır.
        int infoX = x + 8 + labelW;
        int infoRight = ctaX - 14;
        // Narrow windows drop the XP strip when fewer than 60 pixels remain between the labels and
        // the button.
        if (infoRight - infoX < 60) return;
        boolean last = data.tier() >= total;
        String xpRight = last ? "Son aşama" : xp + " / 1000 XP";
        String xpLeft = last ? "Sezon tamamlandı" : "Sonraki aşamaya";
        kit.text(infoX, y + 6, xpLeft, 0xFFA8957A, false);
        // The right-hand value is drawn only if it fits after the left text with an 8-pixel gap.
        if (infoX + kit.width(xpLeft, false) + 8 + kit.width(xpRight, false) <= infoRight) {
            kit.right(infoRight, y + 6, xpRight, 0xFFF0C766, false);
        }
        // On the last tier the bar is full; otherwise 250 XP, for example, fills a quarter.
        kit.bar("xp", infoX, y + 18, infoRight - infoX, 5, last ? 1D : xp / 1000D, 0x9BCB6B);
        kit.tooltip(infoX, y, infoRight - infoX, h, last ? "Bütün aşamalara ulaştın"
                : (data.tier() + 1) + ". aşamaya " + Math.max(0, 1000 - xp) + " XP kaldı");
    }

    /** Alt efsane: kart durumlarının renk anlamları. */
    private void legend(ParchKit kit, int y) {
        int x = trackX;
        // kit.chip returns the chip width, so each chip starts 4 pixels after the previous one.
        x += kit.chip(x, y, "Toplanabilir", 0xF0C766, false) + 4;
        x += kit.chip(x, y, "Alındı", 0x9BCB6B, false) + 4;
        x += kit.chip(x, y, "Kilitli", 0x6E604C, false) + 4;
        kit.chip(x, y, "Premium gerekli", 0xE0715A, false);
    }

    private void track(ParchKit kit, BattlePassSheetData data, int top, int rowH) {
        // Animated scroll offset used for every position this frame.
        float off = kit.anim("bp:x", target, 12f);
        int freeY = top + BADGE_H + 3;
        int premY = freeY + rowH + ROW_GAP;
        int bodyBottom = premY + rowH;
        kit.text(16, top + 4, "AŞAMA", 0xFF6E604C, false);
        gutterLabel(kit, freeY, rowH, "ÜCRETSİZ", "herkese açık", 0xFFEADBC0, false, data);
        gutterLabel(kit, premY, rowH, "PREMIUM", data.premium() ? "bilet aktif" : "bilet yok", 0xFFF0C766, true, data);

        int paneH = bodyBottom - top;
        kit.pane("bp_track", trackX, top, trackW, paneH, paneH);
        // Only columns overlapping the viewport are drawn, plus one margin column on each side: at
        // offset 404 with trackW 526, that is indices 3 to 10.
        int first = Math.max(0, (int) (off / PITCH) - 1);
        int last = Math.min(data.tiers().size() - 1, (int) ((off + trackW) / PITCH) + 1);
        int railY = top + BADGE_H / 2;
        // The rail runs between the centres of the first and last columns, 48 pixels in from each
        // content edge.
        int railLeft = Math.round(trackX - off + 48 - 0.5f);
        int railRight = Math.round(trackX - off + contentW - 48 + 0.5f);
        kit.rect(railLeft, railY - 1, railRight - railLeft, 3, 0xFF15100C);
        ClientBattlePassData net = data();
        // Progress toward the next tier, taken from XP out of 1000; it is zero once the last tier
        // is reached.
        double sub = data.tier() >= data.tiers().size() ? 0D
                : Math.max(0D, Math.min(1D, (net == null ? 0 : net.getXp()) / 1000D));
        // The fill ends at the current tier's column centre plus that fraction of a pitch: tier 3
        // with 500 XP ends at (2 + 0.5) * 101 + 47.5 = 300 pixels into the content, then it is
        // clamped to the rail.
        int fillEnd = Math.round(trackX - off + ((data.tier() - 1) + (float) sub) * PITCH + 47.5f);
        fillEnd = Math.max(railLeft, Math.min(railRight, fillEnd));
        kit.gradient(railLeft, railY - 1, fillEnd - railLeft, 3, 0xFFF0D493, 0xFFC9A04A);
        for (int i = first; i <= last; i++) {
            BattlePassSheetData.Tier tier = data.tiers().get(i);
            int cx = Math.round(trackX - off + i * PITCH);
            badge(kit, tier, cx, top);
            reward(kit, tier, tier.free(), false, cx, freeY, rowH);
            reward(kit, tier, tier.premium(), true, cx, premY, rowH);
        }
        kit.endPane();
        // Edge highlights signal that more content lies to the left or right.
        if (off > 0.5f) kit.gradient(trackX, top, 1, paneH, 0xFF8C6A2E, 0xFF3A2E24);
        if (off < maxScroll() - 0.5f) kit.gradient(trackX + trackW - 1, top, 1, paneH, 0xFF8C6A2E, 0xFF3A2E24);
    }

    private void gutterLabel(ParchKit kit, int y, int h, String title, String sub, int color, boolean premium, BattlePassSheetData data) {
        int x = 14;
        kit.card(x, y, 80, h, premium ? 0xF0C766 : 0x9BCB6B, 0f, false);
        // Vertically centres the title and the subtitle 11 pixels below it within the row.
        int textY = y + h / 2 - 9;
        kit.text(x + 7, textY, title, color, true);
        kit.text(x + 7, textY + 11, sub, 0xFF6E604C, false);
        if (premium && !data.premium()) {
            kit.blit("lock", x + GUTTER - 6 - 13, y + 4, 9, 11, 0xFFE0715A);
        }
        kit.tooltip(x, y, 80, h, premium ? data.premiumTooltip()
                : "Ücretsiz ödüller: aşamaya ulaşınca herkes toplayabilir");
    }

    private void badge(ParchKit kit, BattlePassSheetData.Tier tier, int cx, int top) {
        String label = String.valueOf(tier.number());
        // The badge is at least 26 wide and centred in its COL_W column; current, reached and
        // unreached tiers use distinct border, fill and text colours, checked in that priority.
        int w = Math.max(26, kit.width(label, true) + 12);
        int x = cx + (COL_W - w) / 2;
        if (tier.current()) {
            int glow = (int) (0x40 + 0x60 * kit.pulse(1.4f)) << 24 | 0xF0C766;
            kit.outline(x - 2, top - 2, w + 4, BADGE_H + 4, glow);
        }
        int border = tier.current() ? 0xFFC9A04A : tier.reached() ? 0xFF8C6A2E : 0xFF3A2E24;
        kit.rect(x, top, w, BADGE_H, border);
        int fill1 = tier.current() ? 0xFF5A4320 : tier.reached() ? 0xFF33281D : 0xFF1A140F;
        int fill2 = tier.current() ? 0xFF3E2D14 : tier.reached() ? 0xFF1F1812 : 0xFF120E0B;
        kit.gradient(x + 1, top + 1, w - 2, BADGE_H - 2, fill1, fill2);
        int badgeColor = tier.current() ? 0xFFFFF1C8 : tier.reached() ? 0xFFEADBC0 : 0xFFA8957A;
        kit.center(x + w / 2 + 1, top + 4, label, badgeColor, true);
        kit.tooltip(x, top, w, BADGE_H, (tier.number() + ". aşama")
                + (tier.current() ? " (şu an buradasın)" : tier.reached() ? " (ulaşıldı)" : ""));
    }

    private void reward(ParchKit kit, BattlePassSheetData.Tier tier, BattlePassSheetData.Reward reward, boolean premium, int x, int y, int h) {
        // Same key format as accept, so a flash kicked there lights this card.
        String key = tier.number() + (premium ? "p" : "f");
        int state = reward.state();
        boolean hovered = kit.in(x, y, COL_W, h);
        // The hover lift eases toward 1 while the pointer is over the card and back toward 0
        // otherwise.
        float lift = kit.anim("card:" + key, hovered ? 1f : 0f, 14f);
        int accent = switch (state) {
            case BattlePassSheetData.CLAIMABLE -> premium ? 0xF0C766 : 0x9BCB6B;
            case BattlePassSheetData.CLAIMED -> 0x5E8A3A;
            case BattlePassSheetData.NO_PASS -> 0xE0715A;
            default -> premium ? 0x8C6A2E : 0x6E5A40;
        };
        if (state == BattlePassSheetData.CLAIMABLE) {
            int glow = (int) (0x30 + 0x50 * kit.pulse(1.5f)) << 24 | accent;
            kit.outline(x - 1, y - 1, COL_W + 2, h + 2, glow);
        }
        kit.card(x, y, COL_W, h, accent, lift, state == BattlePassSheetData.CLAIMABLE);
        // Claimed and empty cards are darkened.
        if (state == BattlePassSheetData.CLAIMED || state == BattlePassSheetData.EMPTY) {
            kit.rect(x + 3, y + 1, COL_W - 4, h - 2, 0x50000000);
        }
        // Az önce alınan ödülde kısa yeşil parlama.
        float flash = kit.anim("flash:" + key, 0f, 2.2f);
        if (flash > 0.01f) {
            kit.rect(x + 1, y + 1, COL_W - 2, h - 2, (int) (flash * 0x70) << 24 | 0x9BCB6B);
        }
        // Empty rewards show only a placeholder and a tooltip, with no icon, text or action row.
        if (state == BattlePassSheetData.EMPTY) {
            kit.center(x + COL_W / 2, y + h / 2 - 4, "Ödül yok", 0xFF6E604C, false);
            kit.tooltip(x, y, COL_W, h, reward.tooltip());
            return;
        }
        // Description lines are joined and rewrapped to the card's text width.
        List<String> lines = kit.wrap(String.join(" ", reward.lines()), TEXT_W, false);
        // The icon is shown only if the icon and all text lines end above the bottom BADGE_H
        // pixels kept for the action row: with h 92 and three lines, 4 + 16 + 3 + 27 = 50 fits
        // above 76.
        boolean iconRow = y + 4 + BADGE_H + 3 + lines.size() * LINE_H <= y + h - BADGE_H;
        int textY = y + 5;
        if (iconRow) {
            // The icon is dimmed for claimed and locked rewards.
            rewardIcon(kit, tier.number(), premium, x + (COL_W - BADGE_H) / 2 + 1, y + 4, state == BattlePassSheetData.CLAIMED || state == BattlePassSheetData.LOCKED);
            textY = y + 4 + BADGE_H + 3;
        }
        int textColor = switch (state) {
            case BattlePassSheetData.CLAIMED -> 0xFF6E604C;
            case BattlePassSheetData.LOCKED, BattlePassSheetData.NO_PASS -> 0xFFA8957A;
            default -> premium ? 0xFFF0C766 : 0xFFEADBC0;
        };
        for (String line : lines) {
            kit.center(x + COL_W / 2 + 1, textY, line, textColor, false);
            textY += LINE_H;
        }
        kit.tooltip(x, y, COL_W, h, reward.tooltip());
        // The action row sits 15 pixels above the card bottom and holds a claim button, a claimed
        // mark, or a lock line for no-pass and locked rewards.
        int actionY = y + h - 15;
        switch (state) {
            case BattlePassSheetData.CLAIMABLE -> kit.button("claim:" + key, x + 6, actionY, TEXT_W, 13, "TOPLA",
                    1, false, () -> claim(tier.number(), premium ? "PREMIUM" : "FREE"));
            case BattlePassSheetData.CLAIMED -> kit.center(x + COL_W / 2 + 1, actionY + 3, "✔ ALINDI", 0xFF9BCB6B, false);
            case BattlePassSheetData.NO_PASS -> lockLine(kit, x, actionY, "KİLİTLİ", 0xFFE0715A);
            default -> lockLine(kit, x, actionY, tier.number() + ". aşamada", 0xFF6E604C);
        }
    }

    private void lockLine(ParchKit kit, int x, int y, String text, int color) {
        // Centres the 9-wide lock, its 4-pixel gap and the text as one unit in the column.
        int textW = 13 + kit.width(text, false);
        int left = x + (COL_W - textW) / 2;
        kit.blit("lock", left, y + 1, 9, 11, color);
        kit.text(left + 13, y + 3, text, color, false);
    }

    private void rewardIcon(ParchKit kit, int tier, boolean premium, int x, int y, boolean dim) {
        ClientBattlePassData net = data();
        // Reward type and symbol come from the client data; a missing item or field becomes an
        // empty string, which selects the chest icon.
        ClientBattlePassData.RewardItem item = net == null ? null
                : premium ? net.getPremiumReward(tier) : net.getFreeReward(tier);
        String type = item == null || item.getRewardType() == null ? "" : item.getRewardType();
        String symbol = item == null || item.getIconSymbol() == null ? "" : item.getIconSymbol();
        // Money uses an 18-pixel coin drawn one pixel up and left, so it lines up with the
        // 16-pixel item icons.
        if (type.equals("MONEY")) {
            kit.blit("coin", x - 1, y - 1, 18, 18, dim ? 0xFF8A8070 : 0xFFFFFFFF);
            return;
        }
        String item2d = switch (type) {
            case "EXP" -> "knglcraft:exp_scroll";
            case "VALKS" -> "minecraft:enchanted_book";
            // Item rewards whose symbol contains a key character use the tripwire hook icon.
            case "ITEM" -> symbol.contains("🔑") || symbol.contains("🔐") ? "minecraft:tripwire_hook" : "minecraft:chest";
            default -> "minecraft:chest";
        };
        kit.itemIcon(x, y, item2d);
        if (dim) kit.rect(x, y, BADGE_H, BADGE_H, 0x70120E0B);
    }

    private void stripJump(double mouseX) {
        // Requires the inherited kit and an inner strip width above zero; a stripW of 2 or less
        // would make the divisor below zero or negative.
        if (kit == null || stripW <= 2) return;
        // Converts the screen x to kit-local units, then to an offset inside the strip's 1-pixel
        // border.
        double local = (mouseX - kit.screenX(0)) / kit.scale() - stripX - 1;
        // Maps that strip position proportionally onto the content and centres the view on it: at
        // 263 of 524 inner pixels with contentW 2014, the target is about 1011 - 263 = 748 before
        // clamping.
        scrollTo((float) (local / (stripW - 2) * contentW - trackW / 2D));
        // Kicking the animation to the target makes the view jump instead of easing.
        kit.kick("bp:x", target);
    }

    private void claim(int tier, String track) {
        // Builds the JSON body by concatenation; track is "FREE" or "PREMIUM".
        ClientPlayNetworking.send(new BattlePassClaimPayload("{\"tier\":" + tier + ",\"track\":\"" + track + "\"}"));
    }

    private void claimAll() {
        // Tier 0 with track "ALL" requests every claimable reward.
        ClientPlayNetworking.send(new BattlePassClaimPayload("{\"tier\":0,\"track\":\"ALL\"}"));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Stored before super dispatches the click, so the strip's area callback reads this
        // press's position.
        clickX = click.x();
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        // While the strip is held, drags move the view directly and are not passed on.
        if (dragStrip) {
            stripJump(click.x());
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends strip dragging.
        dragStrip = false;
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Horizontal wheel input takes priority and is negated; each notch moves three quarters of
        // a pitch, about 76 pixels. The event is always consumed.
        double delta = scrollX != 0 ? -scrollX : scrollY;
        if (delta != 0) scrollTo(target - (float) delta * PITCH * 0.75f);
        return true;
    }

    @Override
    protected boolean key(int keyCode, int scanCode) {
        BattlePassSheetData data = sheet();
        if (data == null) return false;
        switch (keyCode) {
            // Arrow keys step one column; the page and up/down keys step a track width minus half
            // a column, so one partial column stays visible.
            case GLFW.GLFW_KEY_LEFT -> scrollTo(target - PITCH);
            case GLFW.GLFW_KEY_RIGHT -> scrollTo(target + PITCH);
            case GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_KEY_UP -> scrollTo(target - trackW + PITCH / 2f);
            case GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_KEY_DOWN -> scrollTo(target + trackW - PITCH / 2f);
            // Home returns to the current tier's position.
            case GLFW.GLFW_KEY_HOME -> showTier(Math.max(0, data.tier() - 1));
            case GLFW.GLFW_KEY_END -> scrollTo(maxScroll());
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                // Enter sends a claim-all request only when the sheet reports claimable rewards.
                if (data.claimable() > 0) {
                    clickSound();
                    claimAll();
                }
            }
            case GLFW.GLFW_KEY_N -> {
                // Starts the search one column past the column under the one-third anchor, clamped
                // into the list: target 404 and trackW 526 give round(579.3 / 101) + 1 = 7. With
                // no tiers the start is -1 and the search finds nothing, so the key is consumed
                // silently.
                int next = firstClaimable(data, Math.min(Math.max(0,
                        Math.round((target + trackW / 3f) / PITCH) + 1), data.tiers().size() - 1));
                if (next < 0) return true;
                showTier(next);
                clickSound();
            }
            // Unhandled keys return false so that other handlers can process them.
            default -> { return false; }
        }
        return true;
    }

    /** Şerit kaydırıcı: yatay, çubuğa tıklayınca oraya atlar, sürüklenerek gezilir. */
    private void strip(ParchKit kit, BattlePassSheetData data, int y) {
        // The strip is aligned with the track, and its bounds are saved for stripJump.
        stripX = trackX;
        stripW = trackW;
        kit.text(16, y, "SEZON", 0xFF6E604C, false);
        kit.rect(stripX, y, stripW, STRIP_H, 0xFF3A2E24);
        kit.rect(stripX + 1, y + 1, stripW - 2, STRIP_H - 2, 0xFF0E0B08);
        int tiers = data.tiers().size();
        float pulse = kit.pulse(1.2f);
        for (int i = 0; i < tiers; i++) {
            BattlePassSheetData.Tier tier = data.tiers().get(i);
            boolean claimable = tier.free().state() == BattlePassSheetData.CLAIMABLE
                    || tier.premium().state() == BattlePassSheetData.CLAIMABLE;
            // Integer-scaled bounds tile the inner width exactly; segments wider than 2 pixels
            // give up one pixel as a gap.
            int from = stripX + 1 + (stripW - 2) * i / tiers;
            int to = stripX + 1 + (stripW - 2) * (i + 1) / tiers;
            // Claimable tiers pulse gold, overriding the current and reached colours.
            int color = claimable ? ParchKit.mix(0xFFC9A04A, 0xFFFFE9A8, pulse)
                    : tier.current() ? 0xFFF0D493
                    : tier.reached() ? 0xFF4E6E34
                    : 0xFF2A2018;
            kit.rect(from, y + 2, Math.max(1, to - from - (to - from > 2 ? 1 : 0)), STRIP_H - 4, color);
        }
        // Guards the divisions below; an empty tier list makes contentW negative.
        if (contentW > 0) {
            float off = kit.anim("bp:x", target, 12f);
            // The cursor's position and width are the viewport's offset and width scaled to the
            // strip, with a width of at least 6 pixels.
            int cursor = stripX + Math.round((stripW - 2) * off / contentW);
            int cursorW = Math.max(6, Math.round((stripW - 2) * Math.min(1f, (float) trackW / contentW)));
            boolean hot = kit.in(stripX, y - 2, stripW, STRIP_H + 4) || dragStrip;
            kit.outline(cursor, y - 1, cursorW + 2, STRIP_H + 2, hot ? 0xFFF0D493 : 0xFFC9A04A);
        }
        kit.area(stripX, y - 2, stripW, STRIP_H + 4, () -> {
            dragStrip = true; // basılı tutup gezinti: tıklama anında zıplat,
            stripJump(clickX); // sürükleme mouseDragged'da
        }, false);
        kit.tooltip(stripX, y - 2, stripW, STRIP_H + 4,
                "Sezon haritası: tıkla ya da sürükle"
                        + "\nAltın: toplanabilir · Yeşil: ulaşılan aşamalar"
                        + "\n← → kaydır · Home: aşaman · N: sıradaki ödül");
    }
}
