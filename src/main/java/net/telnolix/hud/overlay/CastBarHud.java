package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * Sunucudan gelen büyü / şarj çubuğunu nişangahın altında (bir HUD alanıyla
 * çakışırsa üstünde) çizer. Şarj çubuğu mavi, büyü çubuğu mor renktedir;
 * tam dolan şarj çubuğu altın bir parıltıyla yanıp söner.
 */
@Environment(EnvType.CLIENT)
public final class CastBarHud {

    /** Çubuğun dış boyutları. */
    static final int W = 64, H = 6;
    /** Dolgu alanının boyutları. */
    static final int FILL_W = W - 2, FILL_H = H - 2;
    /** Nişangah ile çubuk arasındaki boşluk. */
    static final int GAP = 3;

    /** Şarj süresi dolduktan sonra çubuğun ekranda kaldığı süre. */
    static final long CHARGE_HOLD_MS = 10_000L;

    /** Büyü süresi dolduktan sonra çubuğun ekranda kaldığı süre. */
    static final long CAST_HOLD_MS = 1_000L;

    /** Çerçeve ve iz renkleri. */
    static final int EDGE = -351401466, TRACK = -1357377012, TRACK_TOP = -938998268;
    /** Çubuğun iki ucundaki dikey çizgilerin rengi. */
    static final int CAP = -5209022;
    /** Dolgu satırlarının renkleri (yukarıdan aşağıya). */
    static final int[] AZURE = {11726591, 5556470, 3451112, 1865412};
    static final int AZURE_EDGE = 15531263;
    static final int[] VIOLET  = {14862079, 11564786, 9459424, 6436012};
    static final int VIOLET_EDGE = 16313599;
    static final int GOLD   = 16769676; // tam şarj parıltısı
    static final int SHEEN  = 15137023; // tam şarjda dolgunun üstündeki parlama

    /** Ağ alıcısından yazılır, çizim sırasında okunur. */
    private static volatile CastBarHud.CastState bar;

    private CastBarHud() {}

    /** {@link CastBarPayload} türünü istemci tarafında kaydeder. */
    public static void registerPayloads() {
        PayloadTypeRegistry.clientboundPlay().register(CastBarPayload.ID, CastBarPayload.CODEC);
    }

    /** {@link CastBarPayload} alıcısını kaydeder. */
    public static void registerReceiver() {
        ClientPlayNetworking.registerGlobalReceiver(CastBarPayload.ID, (payload, ctx) ->
                applyPayload(payload.json(), System.currentTimeMillis()));
    }

    /** Gösterilen çubuğu kaldırır. */
    public static void reset() { bar = null; }

    /**
     * Payload JSON'unu çözer; etkin değilse veya bozuksa çubuğu kaldırır.
     */
    static void applyPayload(final String json, final long now) {
        try {
            final JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // A missing or false "active" clears the bar.
            if (!o.has("active") || !o.get("active").getAsBoolean()) {
                bar = null;
                return;
            }
            final boolean charge = o.has("kind") && "charge".equals(o.get("kind").getAsString());
            // The duration is forced to at least 1 ms because castProgress divides by it. A
            // missing "ms" gives 1.
            final long ms = Math.max(1, o.has("ms") ? o.get("ms").getAsLong() : 1);
            final String label = o.has("label") ? o.get("label").getAsString() : null;
            bar = new CastState(charge, now, ms, label);
        } catch (RuntimeException ignored) {
            bar = null;
        }
    }

    /**
     * 0..1 arası ilerlemeyi döndürür; çubuk yoksa veya bekleme süresi de
     * geçtiyse -1 döner.
     */
    static double castProgress(final CastState c, final long now) {
        if (c == null) return -1;
        final long start = c.startMs();
        final long end = start + c.durationMs();
        // After the duration ends, a charge bar stays 10 s and a cast bar 1 s. For a 2000 ms cast
        // started at 0, the bar disappears after 3000.
        if (now > end + (c.charge() ? CHARGE_HOLD_MS : CAST_HOLD_MS)) return -1;
        // Progress is clamped to 0..1: 500 ms into a 2000 ms bar gives 0.25.
        return Math.max(0, Math.min(1, (now - start) / (double) c.durationMs()));
    }

    /** Verilen dikdörtgen çizilmiş bir HUD alanıyla çakışıyor mu. */
    static boolean overlapsHudElement(
            final int left, final int top, final int right, final int bottom) {
        for (final int[] r : SkillBarOverlay.getDrawnRects()) {
            if (r[0] < right && r[2] > left && r[1] < bottom && r[3] > top) return true;
        }
        return false;
    }

    /**
     * Nişangahın kapladığı dikey aralığı {@code {üst, alt}} olarak döndürür.
     */
    static int[] barVerticalBounds(final int gw, final int gh) {
        // Style 4 uses fixed bounds of 23 px around the centre.
        if (CrosshairStyles.validIndex(HudSettings.chStyle, CrosshairStyles.STYLES.length)
                == CrosshairStyles.DINAMIK) {
            return new int[] { gh / 2 - 11, gh / 2 + 12 };
        }
        final float size = CrosshairStyles.SIZES[CrosshairStyles.validIndex(
                HudSettings.chSize, CrosshairStyles.SIZES.length)];
        // (gh-15)/2 is integer division. With gh = 240 and size 1 the result is {112, 127}.
        final float centre = (gh - 15) / 2 + 7.5f;
        final float half = 7.5f * size;
        return new int[] { (int) Math.floor(centre - half), (int) Math.ceil(centre + half) };
    }

    public static void renderCastBar(final GuiGraphicsExtractor graphics) {
        final CastState c = bar;
        if (c == null) return;
        final Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()
                || KnglCraftHudMod.isInCharacterStage()
                || CinematicState.isActive()) return;
        // Sohbet dışında bir ekran açıkken veya konuşma sırasında çizilmez.
        final Screen screen = client.gui.screen();
        if (screen != null && !(screen instanceof ChatScreen)) return;
        final HudSnapshot s = SkillBarController.getState();
        if (s != null && s.talking) return;
        final long now = System.currentTimeMillis();
        final double p = castProgress(c, now);
        if (p < 0) return;

        final int gw = graphics.guiWidth(), gh = graphics.guiHeight();
        final int x = gw / 2 - W / 2;
        final int[] cr = barVerticalBounds(gw, gh);
        int y = cr[1] + GAP;
        // Altta bir HUD alanıyla çakışırsa nişangahın üstüne taşınır.
        if (overlapsHudElement(x - 2, y - 2, x + W + 2, y + H + 2)) {
            y = cr[0] - GAP - H;
        }

        drawBar(graphics, x, y, c.charge(), p, now);
    }

    /**
     * Çerçeveyi, izi ve piksel altı kenar yumuşatmalı dolguyu çizer. Tam dolan
     * şarj çubuğunda önce altın parıltı, sonra dolgunun üstüne nabız gibi
     * atan bir parlama eklenir.
     */
    static void drawBar(
            final GuiGraphicsExtractor graphics, final int x, final int y,
            final boolean charge, final double progress, final long now) {
        final boolean full = charge && progress >= 1.0;
        // The pulse runs 0..1 with a period of 0.63 s.
        final double pulse = 0.5 + 0.5 * Math.sin(now / 1000.0 * Math.PI * 2.0 / 0.63);
        if (full) {
            drawGlow(graphics, x, y, pulse);
        }
        graphics.fill(x, y, x + W, y + 1, EDGE); // top
        graphics.fill(x, y + H - 1, x + W, y + H, EDGE); // alt
        graphics.fill(x, y + 1, x + 1, y + H - 1, EDGE); // left
        graphics.fill(x + W - 1, y + 1, x + W, y + H - 1, EDGE); // right
        graphics.fill(x + 1, y + 1, x + 2, y + H - 1, CAP); // left
        graphics.fill(x + W - 2, y + 1, x + W - 1, y + H - 1, CAP); // right
        graphics.fill(x + 2, y + 1, x + W - 2, y + 2, TRACK_TOP); // üst parlaklık
        graphics.fill(x + 2, y + 2, x + W - 2, y + H - 1, TRACK); // iz

        final int[] colors = charge ? AZURE : VIOLET;
        final int edge = charge ? AZURE_EDGE : VIOLET_EDGE;
        // Fill width is in pixels. Progress 0.25 gives 15.5, which is 15 whole columns plus a 0.5
        // partial.
        final double fill = progress * FILL_W;
        final int whole = (int) Math.floor(fill);
        final double frac = fill - whole;
        final int fx0 = x + 1, fy0 = y + 1;
        for (int row = 0; row < FILL_H; row++) {
            // All whole columns but the last are solid. The table colors carry no alpha, so
            // 0xFF000000 makes them opaque.
            if (whole > 1) graphics.fill(fx0, fy0 + row, fx0 + whole - 1, fy0 + row + 1,
                    0xFF00_0000 | colors[row]);
            // The last whole column keeps the row color when a partial column follows. Otherwise
            // it takes the bright edge color as the leading tip.
            if (whole > 0) graphics.fill(
                    fx0 + whole - 1, fy0 + row, fx0 + whole, fy0 + row + 1,
                    0xFF00_0000 | (frac > 0 ? colors[row] : edge));
            // The partial column's alpha is the fraction. The whole < FILL_W guard keeps it inside
            // the track.
            if (frac > 0 && whole < FILL_W) {
                graphics.fill(fx0 + whole, fy0 + row, fx0 + whole + 1, fy0 + row + 1,
                        withAlpha(edge, frac));
            }
        }

        if (full) {
            // The sheen ranges from 0.2 to 0.8 with the pulse. The top row is stronger and capped
            // at 1.
            final double s = 0.2 + 0.6 * pulse;
            graphics.fill(fx0, fy0, fx0 + FILL_W, fy0 + 1, withAlpha(SHEEN, Math.min(1.0, s * 1.3)));
            graphics.fill(fx0, fy0 + 1, fx0 + FILL_W, fy0 + 4, withAlpha(SHEEN, s * 0.6));
        }
    }

    /** Çubuğun çevresine nabza göre yoğunluğu değişen altın bir hale çizer. */
    static void drawGlow(final GuiGraphicsExtractor graphics, final int x, final int y, final double pulse) {
        // Three rings are drawn: the inner one hugs the frame, the outer one sits 2 px out, and
        // the corner pixels fill the diagonal gaps.
        final double strength = 0.55 + 0.45 * pulse;
        final int inner = withAlpha(GOLD, 0.92 * strength);
        final int outer = withAlpha(GOLD, 0.43 * strength);
        final int corner = withAlpha(GOLD, 0.47 * strength);
        graphics.fill(x, y - 1, x + W, y, inner);
        graphics.fill(x, y + H, x + W, y + H + 1, inner);
        graphics.fill(x - 1, y, x, y + H, inner);
        graphics.fill(x + W, y, x + W + 1, y + H, inner);
        graphics.fill(x, y - 2, x + W, y - 1, outer);
        graphics.fill(x, y + H + 1, x + W, y + H + 2, outer);
        graphics.fill(x - 2, y, x - 1, y + H, outer);
        graphics.fill(x + W + 1, y, x + W + 2, y + H, outer);
        graphics.fill(x - 1, y - 1, x, y, corner);
        graphics.fill(x + W, y - 1, x + W + 1, y, corner);
        graphics.fill(x - 1, y + H, x, y + H + 1, corner);
        graphics.fill(x + W, y + H, x + W + 1, y + H + 1, corner);
    }

    /**
     * {@code rgb} rengine 0..1 aralığına kısılmış {@code alpha} saydamlığını ekler.
     */
    static int withAlpha(final int rgb, final double alpha) {
        // Alpha is clamped to 0..1 before scaling, so 0.5 becomes 128 and 1.3 becomes 255.
        return ((int) Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24) | (rgb & 0xFFFFFF);
    }

    /** Gösterilen çubuğun durumu. */
    record CastState(boolean charge, long startMs, long durationMs, String label) {}
}
