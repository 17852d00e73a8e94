/*
 * Holds the client-side state of a timed key-sequence fishing minigame and draws it as a panel
 * below the screen centre. applyState copies each server update into the fields and turns the
 * server's remaining time into a local deadline. render reads those fields every frame, and can
 * itself end a round with a timeout when no result arrives. After a round ends, the panel stays up
 * until statusEndTimeMs to show the result line. reset returns every field to its initial value,
 * which hides the panel.
 */
package net.telnolix.hud.overlay;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * İstemci tarafı balık yakalama tuş dizisi göstergesi. Sunucudan gelen durumu
 * (FishingQtePayload) kaydeder ve ekranın ortasının altına çizer.
 */
public class FishingMinigameHud {

    /**
     * A single shared instance, so applyState, render and reset all act on the same mutable
     * fields, with no synchronization.
     */
    public static final FishingMinigameHud INSTANCE = new FishingMinigameHud();

    private static final Identifier FRAME = Identifier.fromNamespaceAndPath("knglcraft", "pause/frame");

    /**
     * Panel height in pixels. The key row, the timer track and the status line are placed at fixed
     * offsets inside it (27, 50 and 60).
     */
    private static final int BOX_H = 74;
    /**
     * The key tile height includes a 2-pixel shadow strip below the face.
     */
    private static final int KEY_H = 18;
    private static final int KEY_GAP = 5;
    /**
     * Length of the red flash and shake after a wrong key. It also fades the overlay alpha and the
     * shake amplitude.
     */
    private static final long FLASH_MS = 450L;
    /**
     * How long the result line stays visible after a catch, an escape or a local timeout.
     */
    private static final long RESULT_MS = 1400L;

    private static final int FACE_TOP = 0xFF2B2219;
    private static final int FACE_BOTTOM = 0xFF1C1611;
    private static final int RIM_GOLD = 0xFFD2AE6A;
    private static final int RIM_GOLD_DK = 0xFF8C6A36;
    private static final int AMBER_HI = 0xFFF6DA8C;
    private static final int AMBER_LO = 0xFFA7782E;
    private static final int RED_HI = 0xFFF4A08A;
    private static final int RED_LO = 0xFF9C3A28;
    private static final int INK = 0xFF2A1C0E;

    /**
     * True only while a round runs. It is cleared by states 2 and 3, by the local timeout in
     * render, and by reset.
     */
    private boolean active = false;
    /**
     * The last state code received, or 3 when render ends the round itself. It selects the timer
     * fill and the status text.
     */
    private byte state = 0;
    private byte[] keys = new byte[0];      // basılacak tuş dizisi; sıradaki keys[currentIndex]
    private int currentIndex = 0;
    /**
     * Denominator for the timer bar. It is set only by a new round (state 0), so later updates
     * shrink the bar against the original length.
     */
    private long totalDurationMs = 3000L;
    private long deadlineMs = 0L;           // istemci zamanı
    private String fishName = "";
    private String fishRarity = "";
    /**
     * While inactive, the panel is drawn until this client time. A value of 0 hides it at once.
     */
    private long statusEndTimeMs = 0L;
    private int mistakesLeft = 0;
    private boolean strict = false;          // bu balıkta hata hakkı yok
    private boolean perfect = false;
    /**
     * 2 selects the wrong-key text and any other value the time-up text. 3 hides the result
     * immediately, and render sets 1 on a local timeout.
     */
    private byte failReason = 0;
    private long mistakeAtMs = 0L;          // son yanlış-tuş zamanı (kırmızı yanıp sönme)
    private long completedRemainingMs = 0L; // başarı anında kalan süre (ms) — süre çubuğunun donmuş oranı

    /**
     * Applies one server update. Remaining times are added to the current client clock, so the
     * client and server clocks never need to agree. State codes outside 0 to 4 only overwrite the
     * state field.
     */
    public void applyState(FishingQtePayload payload) {
        long now = System.currentTimeMillis();
        this.state = payload.state();
        switch (this.state) {
            // 0: yeni tur, 1: güncelleme, 4: yanlış tuş
            case 0, 1, 4 -> {
                // A null key array is replaced by an empty one, so render can always read
                // keys.length.
                this.active = true;
                this.keys = payload.keys() != null ? payload.keys() : new byte[0];
                this.currentIndex = payload.currentIndex();
                // A negative remaining time is clamped, which puts the deadline at now.
                this.deadlineMs = now + Math.max(0L, payload.remainingMs());
                if (this.state == 0) {
                    // A non-positive totalMs falls back to remainingMs, with a 500 ms floor. For
                    // example, total 0 with 3200 remaining gives 3200, and total 0 with 200
                    // remaining gives 500.
                    this.totalDurationMs = Math.max(500L, payload.totalMs() > 0L ? payload.totalMs() : payload.remainingMs());
                    this.mistakeAtMs = 0L;
                    this.perfect = false;
                }
                // Starts the flash, shake and wrong-key warning timers from the moment the update
                // arrives.
                if (this.state == 4) this.mistakeAtMs = now;
                this.fishName = payload.fishName();
                this.fishRarity = payload.fishRarity();
                this.mistakesLeft = payload.mistakesLeft();
                this.strict = payload.strict();
            }
            // 2: balık yakalandı
            case 2 -> {
                // Moving the index past the last key makes render draw every tile as pressed.
                this.active = false;
                this.currentIndex = this.keys.length;
                this.perfect = payload.perfect();
                this.completedRemainingMs = Math.max(0L, payload.remainingMs());
                this.statusEndTimeMs = now + RESULT_MS;
            }
            // 3: balık kaçtı
            case 3 -> {
                // Keys and currentIndex are left as they were, so the result panel still shows how
                // far the player got.
                this.active = false;
                this.failReason = payload.failReason();
                // Neden 3'te sonuç satırı gösterilmez, panel hemen kapanır.
                this.statusEndTimeMs = this.failReason == 3 ? 0L : now + RESULT_MS;
            }
        }
    }

    /**
     * Draws one frame. It first runs the local timeout check, then lays out and draws the frame,
     * the header, the keys, the timer track and the status line.
     */
    public void render(GuiGraphicsExtractor g, DeltaTracker delta, int screenWidth, int screenHeight) {
        long now = System.currentTimeMillis();
        // Süre dolduktan 2 sn sonra hâlâ sonuç gelmediyse turu yerelde süre aşımıyla bitir.
        if (this.active && this.deadlineMs > 0L && now > this.deadlineMs + 2000L) {
            this.active = false;
            this.state = 3;
            this.failReason = 1;
            this.statusEndTimeMs = now + RESULT_MS;
        }
        // Once inactive, drawing stops after statusEndTimeMs. After reset or a failReason 3 escape
        // this is 0, so nothing is drawn.
        if (!this.active && now > this.statusEndTimeMs) return;

        Font font = Minecraft.getInstance().font;
        if (font == null) return;

        int count = this.keys.length;
        // An active round with no keys draws nothing. An inactive one with no keys still shows its
        // result panel.
        if (count == 0 && this.active) return;

        // ---- yerleşim ----
        int totalWidth = 0;
        // Sums each tile width plus a gap, then removes the trailing gap. Three 22-pixel keys give
        // 3*22 + 2*5 = 76.
        for (byte b : this.keys) totalWidth += keyWidth(font, b) + KEY_GAP;
        if (totalWidth > 0) totalWidth -= KEY_GAP;
        // Width is the larger of the key row and the name plus 12 plus the rarity label, plus 32
        // for padding, with a minimum of 200. Keys 76 and header 90 give max(200, 122) = 200.
        int boxWidth = Math.max(200, Math.max(totalWidth, font.width(this.fishName.isEmpty() ? Localization.translate("Balık") : this.fishName) + 12 + font.width(rarityLabel(this.fishRarity))) + 32);
        int boxX = screenWidth / 2 - boxWidth / 2;
        int boxY = screenHeight / 2 + 25;
        int contentX = boxX + 14;
        int contentR = boxX + boxWidth - 14;

        // With no mistake recorded, MAX_VALUE makes both the flash test and the 1500 ms warning
        // test fail.
        long sinceMistake = this.mistakeAtMs > 0L ? now - this.mistakeAtMs : Long.MAX_VALUE;
        boolean flash = this.active && sinceMistake < FLASH_MS;
        // The fade falls linearly from 1 to 0 over FLASH_MS. At 225 ms it is 0.5.
        float flashFade = flash ? 1.0f - (float) sinceMistake / FLASH_MS : 0f;

        // ---- çerçeve ve yüz; yanlış tuşta kırmızı parlama ----
        g.blitSprite(RenderPipelines.GUI_TEXTURED, FRAME, boxX, boxY, boxWidth, BOX_H);
        g.fillGradient(boxX + 7, boxY + 7, boxX + boxWidth - 7, boxY + BOX_H - 7, FACE_TOP, FACE_BOTTOM);
        // The overlay alpha is fade times 0x70, so it is 0x38 at half fade, over a reddish tint.
        if (flash) g.fill(boxX + 7, boxY + 7, boxX + boxWidth - 7, boxY + BOX_H - 7, ((int) (flashFade * 0x70) << 24) | 0xE0715A);

        // ---- üst satır: balık adı + nadirlik etiketi ----
        g.text(font, this.fishName.isEmpty() ? Localization.translate("Balık") : this.fishName, contentX, boxY + 10, rarityColor(this.fishRarity));
        String rarityText = rarityLabel(this.fishRarity);
        g.text(font, rarityText, contentR - font.width(rarityText), boxY + 10, 0xFFA8957A);
        g.fill(contentX, boxY + 21, contentR, boxY + 22, 0xFF3A2E24);
        g.fill(contentX, boxY + 22, contentR, boxY + 23, 0x40F0D493);

        // ---- tuş dizisi (yanlış tuşta yatay sarsıntı) ----
        int shakeX = flash ? (int) Math.round(Math.sin(sinceMistake / 30.0) * 3.0 * flashFade) : 0;
        // The key row is centred on the screen rather than on the box, and the shake offset is
        // added, with amplitude up to 3 px scaled by the fade.
        int keyX = screenWidth / 2 - totalWidth / 2 + shakeX;
        int keyY = boxY + 27;
        for (int i = 0; i < count; i++) {
            byte k = this.keys[i];
            int w = keyWidth(font, k);
            String label = KeyNames.getMovementKeyLabel(k);
            // Pressed tiles sit 1 pixel lower and use greens.
            if (i < this.currentIndex) {
                // basılmış tuş
                drawKeyTile(g, keyX, keyY + 1, w, 0xFF3C5528, 0xFF2C401D, 0xFF9BCB6B, 0xFF18240F);
                drawCenteredText(g, font, label, keyX + w / 2, keyY + 6, 0xFFC8E69C);
            } else if (i == this.currentIndex && this.active) {
                // Only the current key turns red during a flash. Pressed and pending tiles stay
                // steady.
                if (flash) {
                    // yanlış tuştan sonra kırmızı
                    drawKeyTile(g, keyX, keyY, w, 0xFFE0715A, 0xFF9C3A28, 0xFFF4A08A, 0xFF4A1A10);
                    drawCenteredText(g, font, label, keyX + w / 2, keyY + 5, 0xFFFFF0EA);
                } else {
                    // sıradaki tuş: nabız gibi parlayan altın
                    double pulse = 0.5 + 0.5 * Math.sin(now * Math.PI / 300.0);
                    // The pulse swings between 0 and 1 with a 600 ms period, blending between two
                    // light golds.
                    int top = HudPanelRenderer.blendColor(0xFFF3DCA0, 0xFFFBEAB8, pulse);
                    drawKeyTile(g, keyX, keyY, w, top, RIM_GOLD, 0xFFFFF6DC, RIM_GOLD_DK);
                    // Dark ink is drawn without a shadow on the light gold tile.
                    drawCenteredText(g, font, label, keyX + w / 2, keyY + 5, INK, false);
                }
            } else {
                // bekleyen tuş
                drawKeyTile(g, keyX, keyY, w, 0xFF2E251D, 0xFF221B15, 0xFF7A6040, 0xFF14100C);
                drawCenteredText(g, font, label, keyX + w / 2, keyY + 5, 0xFFA8957A);
            }
            keyX += w + KEY_GAP;
        }

        // ---- süre çubuğu ----
        int trackY = boxY + 50;
        // Shows one decimal in seconds, and Locale.US keeps the decimal point. 2340 ms gives
        // "2.3s".
        String timerText = String.format(Locale.US, "%.1fs", Math.max(0L, this.deadlineMs - now) / 1000.0);
        // A fixed "00.0s" width keeps the track length steady while the digits change.
        int timerW = font.width("00.0s");
        int trackX = contentX + 10;
        int trackR = contentR - timerW - 6;
        // Gold top and left edges with dark right and bottom edges give the track a raised rim.
        g.fill(trackX - 1, trackY - 1, trackR + 1, trackY, RIM_GOLD);
        g.fill(trackX - 1, trackY - 1, trackX, trackY + 5, RIM_GOLD);
        g.fill(trackX - 1, trackY + 4, trackR + 1, trackY + 5, RIM_GOLD_DK);
        g.fill(trackR, trackY - 1, trackR + 1, trackY + 5, RIM_GOLD_DK);
        g.fillGradient(trackX, trackY, trackR, trackY + 4, 0xFF120E0B, 0xFF1B1511);
        float frac = 0f;
        if (this.active) {
            long remainingMs = Math.max(0L, this.deadlineMs - now);
            frac = this.totalDurationMs > 0 ? remainingMs / (float) this.totalDurationMs : 0f;
        } else if (this.state == 2) {
            // Başarıda çubuk, sunucunun bildirdiği kalan sürede donar.
            frac = this.totalDurationMs > 0 ? this.completedRemainingMs / (float) this.totalDurationMs : 0f;
        }
        // A failed or idle round keeps frac at 0, so the bar is empty. A catch freezes the fill at
        // the reported remaining share.
        frac = Math.clamp(frac, 0f, 1f);
        // For example, a 150-pixel track at frac 0.5 fills 75 pixels.
        int fillW = (int) ((trackR - trackX) * frac);
        // At 40% or less the bar turns red. This also applies to the frozen bar after a catch, and
        // to the timer text while active.
        boolean lowTime = frac <= 0.4f;
        if (fillW > 0) {
            int hi = lowTime ? RED_HI : AMBER_HI;
            int lo = lowTime ? RED_LO : AMBER_LO;
            g.fillGradient(trackX, trackY, trackX + fillW, trackY + 4, hi, lo);
        }
        // hata hakkı göstergesi
        drawStateMarker(g, contentX + 2, trackY + 2, this.strict ? 0xFFE0715A : (this.mistakesLeft > 0 ? 0xFFF6DA8C : 0xFF3A2E24));
        // The countdown text appears only while active. After the round, only the bar remains.
        if (this.active) g.text(font, timerText, contentR - font.width(timerText), trackY - 2, lowTime ? 0xFFE0715A : 0xFFF0D493);

        // ---- durum satırı ----
        String status;
        // Order matters here: the result states come first, then the wrong-key warning, then
        // strict mode, then the normal hint.
        int statusColor;
        if (this.state == 2) {
            status = this.perfect ? Localization.translate("✦ KUSURSUZ ✦  +%50 XP") : Localization.translate("✔ BALIK YAKALANDI!");
            statusColor = this.perfect ? 0xFFF0D493 : 0xFFF0C766;
        } else if (this.state == 3) {
            status = Localization.translate("✖ BALIK KAÇTI! {0}",
                    this.failReason == 2
                            ? Localization.translate("Yanlış tuş")
                            : Localization.translate("Süre doldu"));
            statusColor = 0xFFE0715A;
        } else if (flash || this.state == 4 && sinceMistake < 1500L) {
            // Because && binds tighter than ||, the warning lasts 1500 ms after a state 4 update
            // even after the 450 ms flash ends, unless a newer update changes the state.
            status = Localization.translate("Yanlış tuş! Bir hata daha balığı kaçırır");
            statusColor = 0xFFE0715A;
        } else if (this.strict) {
            status = Localization.translate("Bu balık hata affetmez!");
            statusColor = 0xFFE0715A;
        } else {
            // Any positive mistakesLeft selects the first hint.
            status = this.mistakesLeft > 0
                    ? Localization.translate("Tuşlara sırayla bas · 1 hata hakkın var")
                    : Localization.translate("Tuşlara sırayla bas · hata hakkın kalmadı");
            statusColor = 0xFFA8957A;
        }
        int statusW = font.width(status);
        // Leaves 14 pixels of padding on each side of the box for the status line.
        int maxStatusW = boxWidth - 28; // metin kutuya sığmıyorsa küçültülür
        if (statusW > maxStatusW) {
            // The scale never drops below 0.5. A 250-pixel status with a 200-pixel limit gives
            // 0.8, and the translate centres the scaled width and moves the text down slightly to
            // stay near the original line.
            float s = Math.max(0.5f, (float) maxStatusW / statusW);
            g.pose().pushMatrix();
            g.pose().translate(screenWidth / 2f - statusW * s / 2f, boxY + 60 + (1f - s) * 4f);
            g.pose().scale(s, s);
            g.text(font, status, 0, 0, statusColor);
            g.pose().popMatrix();
        } else {
            g.text(font, status, screenWidth / 2 - statusW / 2, boxY + 60, statusColor);
        }
    }

    /** Tuş kutusu: gölge, degrade yüz ve kenar çizgileri. */
    private static void drawKeyTile(GuiGraphicsExtractor g, int x, int y, int w, int top, int bottom, int rim, int shadow) {
        // The shadow starts 2 pixels lower than the face, so only its bottom strip shows beneath
        // the face.
        g.fill(x, y + 2, x + w, y + KEY_H, shadow);
        g.fillGradient(x, y, x + w, y + KEY_H - 2, top, bottom);
        g.fill(x + 1, y, x + w - 1, y + 1, rim);
        g.fill(x, y + 1, x + 1, y + KEY_H - 2, rim);
        // The right edge uses a half blend of rim and shadow for a softer side.
        g.fill(x + w - 1, y + 1, x + w, y + KEY_H - 2, HudPanelRenderer.blendColor(rim, shadow, 0.5));
    }

    /** Küçük artı biçimli gösterge. */
    private static void drawStateMarker(GuiGraphicsExtractor g, int cx, int cy, int color) {
        // Two overlapping bars, 3x5 and 5x3, form a plus centred on (cx, cy).
        g.fill(cx - 1, cy - 2, cx + 2, cy + 3, color);
        g.fill(cx - 2, cy - 1, cx + 3, cy + 2, color);
    }

    /** Metni verilen x merkezine göre ortalayarak çizer. */
    private static void drawCenteredText(GuiGraphicsExtractor g, Font font, String text, int centerX, int y, int color) {
        g.text(font, text, centerX - font.width(text) / 2, y, color);
    }

    /**
     * Same as the overload above, but lets the caller turn the text shadow off.
     */
    private static void drawCenteredText(GuiGraphicsExtractor g, Font font, String text, int centerX, int y, int color, boolean shadow) {
        g.text(font, text, centerX - font.width(text) / 2, y, color, shadow);
    }

    /**
     * Tiles are the label width plus 12 pixels of padding, but never narrower than 22.
     */
    private int keyWidth(Font font, byte keyCode) { return Math.max(22, font.width(KeyNames.getMovementKeyLabel(keyCode)) + 12); }

    /**
     * Unknown rarity codes give an empty label, which adds no width to the header.
     */
    private static String rarityLabel(String rarity) {
        return switch (rarity) {
            case "COMMON" -> Localization.translate("Yaygın");
            case "UNCOMMON" -> Localization.translate("Sıradan");
            case "RARE" -> Localization.translate("Nadir");
            case "EPIC" -> Localization.translate("Epik");
            case "LEGENDARY" -> Localization.translate("Efsanevi");
            case "MYTHIC" -> Localization.translate("Mistik");
            case "PRIZE" -> Localization.translate("Ödüllü");
            default -> "";
        };
    }

    /**
     * Unknown rarity codes fall back to the same gold used elsewhere in the panel.
     */
    private static int rarityColor(String rarity) {
        return switch (rarity) {
            case "COMMON" -> 0xFF94A3B8;
            case "UNCOMMON" -> 0xFF4ADE80;
            case "RARE" -> 0xFF38BDF8;
            case "EPIC" -> 0xFFC084FC;
            case "LEGENDARY" -> 0xFFFBBF24;
            case "MYTHIC" -> 0xFFF43F5E;
            case "PRIZE" -> 0xFFFF3B3B;
            default -> 0xFFF0D493;
        };
    }

    /**
     * Restores the field initial values. With active false and statusEndTimeMs 0, render draws
     * nothing until the next state 0.
     */
    public void reset() {
        this.active = false;
        this.state = 0;
        this.keys = new byte[0];
        this.currentIndex = 0;
        this.totalDurationMs = 3000L;
        this.deadlineMs = 0L;
        this.fishName = "";
        this.fishRarity = "";
        this.statusEndTimeMs = 0L;
        this.mistakesLeft = 0;
        this.strict = false;
        this.perfect = false;
        this.failReason = 0;
        this.mistakeAtMs = 0L;
        this.completedRemainingMs = 0L;
    }

    /**
     * Reports only a running round. It is false while a result line is still on screen.
     */
    public boolean isActive() { return this.active; }
}
