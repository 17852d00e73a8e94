/*
 * An immediate-mode drawing helper for one Minecraft GUI panel, rebuilt every frame. A frame opens
 * with beginFrame (centred, clamped, with a dimming curtain) or beginSizedFrame (fixed position
 * and size). Each of these computes a scale and an origin, pushes a scale-then-translate pose and
 * draws the frame sprite, so widgets draw in panel coordinates. While drawing, widgets register
 * click zones and tooltips. endFrame pops the pose, copies the click zones into lastHits, drops
 * scroll panes that were not opened this frame and shows one hovered tooltip. Input callbacks
 * (handleClick, scrollAt, dragScroll) run between frames against lastHits and pane state,
 * converting raw screen coordinates with the scale and origin of the last frame. Animation values
 * persist by string key and are smoothed by the measured frame time. Static caches of item stacks
 * and icon existence are shared by all instances until clearCaches.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;

/**
 * Paneller için çizim yardımcısı. Tüm çizimler kare başına bir kez yapılan {@link #beginFrame}
 * (ya da {@link #beginSizedFrame}) ve {@link #endFrame} çağrıları arasında, panelin kendi
 * koordinat uzayında yapılır; panel ekrana sığmazsa {@link #getScale()} ile küçültülür.
 */
public final class HudPanelRenderer {

    // --- Palet ---
    public static final int TITLE      = 0xFFF0D493; // başlık vurgusu
    /**
     * Palette values carry alpha 0xFF, so they go straight into fill and text calls; methods that
     * take a plain RGB accent (drawTag, drawAccentPanel, drawProgressBar) OR it with 0xFF000000
     * themselves.
     */
    public static final int TEXT       = 0xFFEADBC0; // ana metin
    public static final int MUTED      = 0xFFA8957A; // ikincil metin
    public static final int DIM        = 0xFF6E604C; // çok soluk metin
    public static final int GOLD       = 0xFFF0C766;
    public static final int GOOD       = 0xFF9BCB6B;
    public static final int BAD        = 0xFFE0715A;
    public static final int TRACK      = 0xFF0C0906; // ilerleme çubuğu zemini
    public static final int LINE       = 0xFF3A2E24; // çizgiler, sınırlar
    public static final int GOLD_DK    = 0xFF8C6A2E; // koyu altın
    public static final int WELL_TOP   = 0xFF120E0B; // gömme yüzey dolgusu
    public static final int WELL_BOTTOM= 0xFF1B1511;

    // --- Düğme tonları (drawButton: 0=normal, 1=birincil, 2=tehlike, 3=kapalı, 4=hayalet). ---
    public static final int NORMAL  = 0;
    /**
     * These tone values select a case in drawButton's switch, and any other int falls to the
     * default look; OFF also makes the button disabled, so it gets no hover and no click zone.
     */
    public static final int PRIMARY = 1;
    public static final int DANGER  = 2;
    public static final int OFF     = 3;
    public static final int GHOST   = 4;

    // --- Geometri ---
    public static final int RIM    = 7;   // çerçeveden iç yüzeye kadar piksel
    public static final int INSET  = 14;  // çerçeveden iç içeriğe kadar piksel
    /**
     * drawFrame runs the header glow from RIM down to HEAD_H - 2 and draws the fading divider on
     * that same row, so changing HEAD_H moves both.
     */
    public static final int HEAD_H = 30;  // başlık şeridi yüksekliği

    /**
     * drawFrame uses these sprites: FRAME is stretched over the whole panel, CREST sits centred
     * across the top edge at y -3, and MEDALLION is drawn twice, straddling the left and right
     * edges at mid-height.
     */
    private static final Identifier FRAME    = Identifier.fromNamespaceAndPath("knglcraft", "pause/frame");
    private static final Identifier CREST    = Identifier.fromNamespaceAndPath("knglcraft", "pause/crest");
    private static final Identifier MEDALLION = Identifier.fromNamespaceAndPath("knglcraft", "pause/medallion");

    private final Font font;
    /**
     * Click zones registered while drawing the current frame. endFrame copies them into lastHits,
     * and handleClick tests only lastHits, so a click acts on the layout of the most recently
     * finished frame and not on a half-built one.
     */
    private final List<ClickZone> hits = new ArrayList<>();
    private final List<ClickZone> lastHits = new ArrayList<>();
    /**
     * Tooltip candidates for the current frame, cleared at each begin and resolved in endFrame.
     */
    private final List<Tooltip> tips = new ArrayList<>();
    /**
     * Animation values that persist across frames, keyed by string; widgets prefix the caller's
     * key ("b:", "row:", "bar:", "thumb:", ":t", ":ux") so that different widgets given the same
     * key keep separate values.
     */
    private final Map<String, Float> anims = new HashMap<>();
    /**
     * Scroll state by pane key. An entry survives only while beginPane is called for it every
     * frame, because endFrame removes panes whose seen flag was not set.
     */
    private final Map<String, Pane> panes = new HashMap<>();
    /**
     * The top of this stack is the rectangle of the innermost open pane; isHovered, addTip and
     * addHitZoneWithSound limit themselves to it so that content scrolled out of view is neither
     * hot nor clickable.
     */
    private final Deque<Clip> clips = new ArrayDeque<>();
    /**
     * Pushed together with clips in beginPane, so endPane knows which pane it closes;
     * beginPane/endPane calls must therefore be paired and nested.
     */
    private final Deque<String> paneStack = new ArrayDeque<>();

    /**
     * Set only by a begin call; every drawing method dereferences it, so nothing may be drawn
     * before the first begin.
     */
    private GuiGraphicsExtractor gfx;
    /**
     * The panel's top-left corner in scaled units. It is applied by a translate after the scale,
     * so screen = (panel + origin) * scale.
     */
    private int originX, originY;
    private int width, height;
    private float scale = 1f;
    /**
     * Seconds since the previous begin: 0 on the first frame and capped at 0.1, so a long stall
     * moves animations and scrolling by at most one tenth of a second's worth.
     */
    private float frameDt;
    /**
     * Mouse position in panel coordinates for the current frame, as computed in begin; widget
     * hover tests compare against it directly.
     */
    private double mouseX, mouseY;
    /**
     * 0 means no frame has started yet, which is what makes the first frameDt zero.
     */
    private long lastNanos;
    private boolean mouseDown;
    /**
     * Key of the pane whose scrollbar is being dragged, or null. dragOffset is the distance in
     * panel pixels from the thumb's top to the point that was grabbed.
     */
    private String dragPane;
    private double dragOffset;
    static final String CMD_MARK = ".cmd";
    /**
     * Static, so shared across renderers. The cache stores Optional values, which means failed
     * lookups are remembered as empty and are not retried until clearCaches.
     */
    private static final Map<String, Optional<ItemStack>> KEY_STACKS = new ConcurrentHashMap<>();
    /**
     * Whether an icon texture exists, keyed by the icon name built in drawItemOrIcon; misses are
     * cached as false.
     */
    private static final Map<String, Boolean> ICONS = new ConcurrentHashMap<>();

    public HudPanelRenderer(Font font) {
        this.font = font;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Animasyonlar için saniye cinsinden saat (yaklaşık 3600 s'de başa sarar). */
    public float nowSeconds() {
        // Taking the remainder first keeps the number small, so the float result keeps
        // sub-millisecond precision; dividing the raw nanosecond count straight into seconds would
        // lose it.
        return (System.nanoTime() % 3_600_000_000_000L) / 1_000_000_000f;
    }

    // --- Kare yaşam döngüsü ------------------------------------------------

    /**
     * Ekranı ortalanmış panel için hazırlar: boyut tercih edilen değerle sınırlanır,
     * ama {@code minWidth}/{@code minHeight} altına inmez; sığmazsa ölçek düşürülür.
     */
    public void beginFrame(GuiGraphicsExtractor graphics, int screenW, int screenH,
                           int mouseX, int mouseY, int prefW, int prefH, int minWidth, int minHeight) {
        this.gfx = graphics;
        // lastHits is left untouched here, so clicks that arrive before endFrame still see the
        // previous frame's zones.
        hits.clear();
        tips.clear();
        clips.clear();
        long now = System.nanoTime();
        // Worked example: 16.7 ms between frames gives 0.0167; a 2 s pause is capped to 0.1.
        frameDt = lastNanos == 0L ? 0f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        // The preferred size is capped at the screen minus 16 px, but the minimum wins over that
        // cap. Example: screen 300, pref 400, min 320 gives min(400, 284) = 284, then max(320,
        // 284) = 320.
        width = Math.max(minWidth, Math.min(prefW, screenW - 16));
        height = Math.max(minHeight, Math.min(prefH, screenH - 16));
        // The scale shrinks the panel to fit within 4 px of the screen and never enlarges it.
        // Continuing the example: (300 - 4) / 320 = 0.925.
        this.scale = Math.min(1f, Math.min((screenW - 4f) / width, (screenH - 4f) / height));
        // The screen size divided by the scale is the screen measured in panel units, and the
        // translate is applied after the scale, so the origin lives in those units. Example: 300 /
        // 0.925 ≈ 324.3, minus 320 is 4.3, halved and rounded gives 2.
        originX = Math.round((screenW / scale - width) / 2f);
        originY = Math.round((screenH / scale - height) / 2f);
        // This applies the same mapping as isInside and the input handlers; toScreenX/toScreenY
        // are its inverse.
        this.mouseX = mouseX / scale - originX;
        this.mouseY = mouseY / scale - originY;

        // The curtain is drawn before the pose is pushed, so it covers the whole screen in
        // unscaled coordinates.
        graphics.fillGradient(0, 0, screenW, screenH, 0x70000000, 0x98000000); // perde
        // endFrame pops this matrix, so each begin must be followed by exactly one endFrame.
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(originX, originY);
        drawFrame();
    }

    /**
     * Paneli verilen ekran konumuna ve sabit boyuta yerleştirir; arka plan perdesi çizilmez.
     */
    public void beginSizedFrame(GuiGraphicsExtractor graphics, int screenW, int screenH,
                                int mouseX, int mouseY, int panelX, int panelY, int panelW, int panelH) {
        this.gfx = graphics;
        hits.clear();
        tips.clear();
        clips.clear();
        long now = System.nanoTime();
        frameDt = lastNanos == 0L ? 0f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        // Unlike beginFrame, the given size is used as is, with no clamping to the screen; only
        // the scale shrinks it.
        this.width = panelW;
        this.height = panelH;
        this.scale = Math.min(1f, Math.min((screenW - 4f) / width, (screenH - 4f) / height));
        // panelX/panelY are screen positions; dividing by the scale lets the later scale map them
        // back. Example: panelX 100 at scale 0.5 gives origin 200, which renders at 200 * 0.5 =
        // 100.
        originX = Math.round(panelX / scale);
        originY = Math.round(panelY / scale);
        this.mouseX = mouseX / scale - originX;
        this.mouseY = mouseY / scale - originY;

        // No curtain here, so whatever lies behind the panel stays undimmed.
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(originX, originY);
        drawFrame();
    }

    /** Ekran koordinatındaki noktanın panelin içinde olup olmadığı. */
    public boolean isInside(double x, double y) {
        // This converts the point with the scale and origin of the most recent begin.
        double ix = x / scale - originX;
        double iy = y / scale - originY;
        return ix >= 0 && ix < width && iy >= 0 && iy < height;
    }

    private void drawFrame() {
        // The frame sprite spans the full panel, and the inner surface gradient is inset by RIM on
        // every side.
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, FRAME, 0, 0, width, height);
        gfx.fillGradient(RIM, RIM, width - RIM, height - RIM, 0xFF2B2219, 0xFF1C1611);
        // Six 1 px black strips run along the left, right and bottom inner edges. (6 - i) * 7 is
        // multiplied before the shift, so alpha falls from 42 at i = 0 to 7 at i = 5. The top edge
        // gets the header glow instead.
        for (int i = 0; i < 6; i++) { // kenarlardan içe doğru solan gölge
            int alpha = (6 - i) * 7 << 24;
            gfx.fill(RIM + i, RIM, +RIM + i + 1, height - RIM, alpha);
            gfx.fill(width - RIM - i - 1, RIM, width - RIM - i, height - RIM, alpha);
            gfx.fill(RIM, height - RIM - i - 1, width - RIM, height - RIM - i, alpha);
        }
        // The glow fades from alpha 0x55 to fully transparent over the header band.
        gfx.fillGradient(RIM, RIM, width - RIM, HEAD_H - 2, 0x553A2D1F, 0x003A2D1F); // başlık parıltısı

        drawFadingLine(INSET, width - INSET, HEAD_H - 2);
        // The negative and edge offsets make these sprites overlap the frame border: the crest
        // pokes 3 px above the top, and the medallions sit across the side edges, centred
        // vertically (11 px tall, -5 offset).
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, CREST, width / 2 - 14, -3, 28, 11);
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION, -6, height / 2 - 5, 13, 11);
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION, width - RIM, height / 2 - 5, 13, 11);
    }

    /** Kareyi kapatır: tıklama alanlarını bir sonraki kare için saklar ve fare altındaki ipucunu gösterir. */
    public void endFrame(int rawMouseX, int rawMouseY) {
        // The pose is popped first because the tooltip below is positioned with raw screen
        // coordinates.
        gfx.pose().popMatrix();
        lastHits.clear();
        lastHits.addAll(hits);
        // Bu karede çizilmeyen kaydırma alanlarını bırak
        panes.values().removeIf(p -> !p.seen);
        for (Pane p : panes.values()) {
            p.seen = false;
        }

        // En son eklenen ipucu önceliklidir
        for (int i = tips.size() - 1; i >= 0; i--) {
            Tooltip tip = tips.get(i);
            if (!isHovered(tip.x, tip.y, tip.w, tip.h)) {
                continue;
            }
            List<Component> stylized = tip.rich;
            // Plain-line tooltips are wrapped here at 200 px per line.
            if (stylized == null) {
                stylized = new ArrayList<>();
                for (String line : tip.lines) {
                    for (String wrapped : wrapText(line, 200, false)) {
                        stylized.add(Component.literal(wrapped));
                    }
                }
            }
            gfx.setComponentTooltipForNextFrame(font, stylized, rawMouseX, rawMouseY);
            break;
        }
    }

    // --- Etkileşim ---------------------------------------------------------

    /**
     * Ekran koordinatındaki tıklamayı işler; önce kaydırma çubukları, sonra son karenin tıklama alanları.
     *
     * @return tıklama sesi çalınacaksa {@code true}, sessiz işlendiyse {@code false},
     *         hiçbir şeye tıklanmadıysa {@code null}
     */
    public Boolean handleClick(double rawMouseX, double rawMouseY) {
        // The raw click is mapped into panel space with the last frame's scale and origin.
        double mx = rawMouseX / scale - originX;
        double my = rawMouseY / scale - originY;
        // Scrollbar tracks are tested before any click zone. The track band runs from 2 to 8 px
        // right of the pane across its full height, and panes with nothing to scroll are skipped.
        for (Map.Entry<String, Pane> entry : panes.entrySet()) {
            Pane p = entry.getValue();
            if (p.maxScroll() <= 0) {
                continue;
            }
            int[] thumb = thumbRect(p);
            // Worked example for the grab point: with the thumb at y 50 and 20 px tall, a press at
            // 55 keeps offset 5; a press at 100 uses offset 10, so the thumb centres under the
            // cursor.
            if (mx >= p.x + p.width + 2 && mx < p.x + p.width + 8
                    && my >= p.y && my < p.y + p.height) {
                dragPane = entry.getKey();
                // Tutamağın üstüne basıldıysa tutulan noktayı koru, değilse ortasından tut
                dragOffset = my >= thumb[0] && my < thumb[0] + thumb[1]
                        ? my - thumb[0] : thumb[1] / 2.0;
                // Calling the drag once right away makes a press on the bare track jump there. The
                // result is false, meaning handled but silent.
                dragScroll(rawMouseY);
                return false;
            }
        }
        // Zones are scanned newest first, so a zone registered later, and drawn on top, wins over
        // one beneath it.
        for (int i = lastHits.size() - 1; i >= 0; i--) {
            ClickZone zone = lastHits.get(i);
            if (mx >= zone.x && mx < zone.x + zone.w && my >= zone.y && my < zone.y + zone.h) {
                zone.action.run();
                // The zone's sound flag becomes the result; null below means nothing was hit.
                return zone.sound;
            }
        }
        return null;
    }

    /** Fare düğmesi durumunu ayarlar; bırakılınca sürüklenen kaydırma çubuğu serbest kalır. */
    public void setMouseDown(boolean down) {
        // drawButton reads mouseDown for its pressed offset; releasing also ends any scrollbar
        // drag.
        this.mouseDown = down;
        if (!down) {
            dragPane = null;
        }
    }

    /** Sürüklenen kaydırma çubuğunu farenin yeni konumuna taşır; sürüklenen yoksa {@code false}. */
    public boolean dragScroll(double rawMouseY) {
        // If the dragged pane vanished at endFrame, the lookup gives null and the drag does
        // nothing.
        Pane p = dragPane == null ? null : panes.get(dragPane);
        if (p == null) {
            return false;
        }
        // This is where the thumb's top should go: the cursor minus the grab offset, in panel
        // units.
        double my = rawMouseY / scale - originY - dragOffset;
        int[] thumb = thumbRect(p);
        double range = p.height - thumb[1];
        // The thumb's top position over [p.y, p.y + range] maps linearly onto [0, maxScroll].
        // Example: height 100, content 400 gives maxScroll 300 and thumb 25, so range is 75; a
        // thumb top at p.y + 30 gives 30 / 75 * 300 = 120.
        p.target = range <= 0 ? 0f : (float) ((my - p.y) / range * p.maxScroll());
        p.target = Math.max(0f, Math.min(p.maxScroll(), p.target));
        // pos is set along with target, so dragging follows the cursor without the easing that
        // beginPane applies.
        p.pos = p.target;
        return true;
    }

    /**
     * Fare tekerleğiyle kaydırır.
     *
     * @param paneId fare hiçbir alanın üzerinde değilse kaydırılacak alan
     * @return bir alan kaydırıldıysa {@code true}
     */
    public boolean scrollAt(double rawMouseX, double rawMouseY, double amount, String paneId) {
        // The hover test includes the 8 px scrollbar band to the right. If panes overlap, the last
        // match in map iteration order is used.
        double mx = rawMouseX / scale - originX;
        double my = rawMouseY / scale - originY;
        Pane hovered = null;
        for (Pane pane : panes.values()) {
            if (mx >= pane.x && mx < pane.x + pane.width + 8
                    && my >= pane.y && my < pane.y + pane.height) {
                hovered = pane;
            }
        }
        // When the cursor is over no pane, the named pane is scrolled instead.
        if (hovered == null && paneId != null) {
            hovered = panes.get(paneId);
        }
        // Panes without overflow refuse the wheel. Otherwise a positive amount moves the target up
        // by 28 px per unit, clamped: target 100 with amount 1 becomes 72. Only the target
        // changes, and beginPane eases pos toward it.
        if (hovered == null || hovered.maxScroll() <= 0) {
            return false;
        }
        // tekerlek adımı başına 28 px
        hovered.target = Math.max(0f,
                Math.min(hovered.maxScroll(), hovered.target - (float) amount * 28f));
        return true;
    }

    /** Alanı verilen piksel kadar kaydırır; {@code home} ise en üste döner. */
    public void scrollPane(String paneId, int rows, boolean home) {
        Pane pane = panes.get(paneId);
        if (pane == null) {
            return;
        }
        // rows is added as a pixel amount and clamped to [0, maxScroll]; home resets to 0
        // regardless.
        pane.target = home ? 0f
                : Math.max(0f, Math.min(pane.maxScroll(), pane.target + rows));
    }

    /** Alanı, {@code top}..{@code bottom} aralığı görünür olacak şekilde kaydırır. */
    public void ensureVisible(String paneId, int top, int bottom) {
        Pane pane = panes.get(paneId);
        if (pane == null) {
            return;
        }
        // Worked example: target 100, height 80 and a range ending at 200 gives target 120, so the
        // bottom edge just shows. If the range starts above the view, its top wins.
        if (top < pane.target) {
            pane.target = top;
        } else if (bottom > pane.target + pane.height) {
            pane.target = bottom - pane.height;
        }
        // Clamping afterwards keeps requests past the content end in range.
        pane.target = Math.max(0f, Math.min(pane.maxScroll(), pane.target));
    }

    // --- Durum ve zamanlama --------------------------------------------------

    public boolean isHovered(int x, int y, int w, int h) {
        // Inside an open pane, a point outside the pane's clip rectangle never counts as hovered,
        // even if it lies within the widget's own bounds.
        if (!clips.isEmpty()) {
            Clip clip = clips.peek();
            if (mouseX < clip.x || mouseX >= clip.x + clip.w
                    || mouseY < clip.y || mouseY >= clip.y + clip.h) {
                return false;
            }
        }
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    public boolean isMouseDown() {
        return mouseDown;
    }

    /** Değeri hedefe doğru {@code rate} hızıyla üstel olarak yaklaştırır; ilk kullanımda hedeften başlar. */
    public float animate(String key, float target, float rate) {
        // getOrDefault starts a new key at its target, so nothing fades in on first use. Example:
        // value 0, target 1, rate 14, frameDt 0.0167 gives a step of 0.233. Values within 0.002 of
        // the target snap to it so the approach ends.
        float value = anims.getOrDefault(key, target);
        value += (target - value) * Math.min(1f, frameDt * rate);
        if (Math.abs(target - value) < 0.002f) {
            value = target;
        }
        anims.put(key, value);
        return value;
    }

    /** Animasyon değerini doğrudan ayarlar. */
    public void snapAnim(String key, float value) {
        anims.put(key, value);
    }

    /** [0, 1] aralığında sinüs nabzı; {@code period} saniyedir. */
    public float pulse(float period) {
        // Example: period 1.6 gives one full dark-to-bright-to-dark cycle every 1.6 s.
        return (float) (0.5 + 0.5 * Math.sin(nowSeconds() / period * Math.PI * 2));
    }

    // --- İlkeller ---------------------------------------------------------

    public void fillRect(int x, int y, int w, int h, int color) {
        // Non-positive sizes draw nothing, so callers can pass w - 2 or h - 2 on very small shapes
        // without inverted rectangles.
        if (w > 0 && h > 0) {
            gfx.fill(x, y, x + w, y + h, color);
        }
    }

    public void fillGradientRect(int x, int y, int w, int h, int topColor, int bottomColor) {
        if (w > 0 && h > 0) {
            gfx.fillGradient(x, y, x + w, y + h, topColor, bottomColor);
        }
    }

    /** 1 px kenar çerçevesi. */
    public void drawBorder(int x, int y, int w, int h, int color) {
        // The side strips start at y + 1 and are h - 2 tall so they do not overdraw the corners;
        // for h below 3 the fillRect guard skips them.
        fillRect(x, y, w, 1, color);
        fillRect(x, y + h - 1, w, 1, color);
        fillRect(x, y + 1, 1, h - 2, color);
        fillRect(x + w - 1, y + 1, 1, h - 2, color);
    }

    /** Ortada altına, uçlarda çizgi rengine dönen yatay çizgi; altında koyu bir gölge. */
    public void drawFadingLine(int x1, int x2, int y) {
        // The line is split into pieces of about 4 px. center is 1 at the midpoint and 0 at the
        // ends; multiplying by 1.3 and capping at 1 makes the middle ~23% on each side fully
        // GOLD_DK. Example: a 100 px line gives 25 pieces.
        int pieces = Math.max(1, (x2 - x1) / 4);
        for (int i = 0; i < pieces; i++) {
            int segStart = x1 + (x2 - x1) * i / pieces;
            int segEnd = x1 + (x2 - x1) * (i + 1) / pieces;
            double center = 1 - Math.abs(((segStart + segEnd) / 2.0 - (x1 + x2) / 2.0) / ((x2 - x1) / 2.0));
            gfx.fill(segStart, y, segEnd, y + 1, blendColor(LINE, GOLD_DK, Math.min(1.0, center * 1.3)));
        }
        // A dark 1 px line under the coloured row gives the engraved look.
        gfx.fill(x1, y + 1, x2, y + 2, 0xFF1E1812);
    }

    /** Gömme yüzey: kenarlık + degrade dolgu + üst gölge; {@code core} ise üst/alt altın çizgiler. */
    public void drawPanel(int x, int y, int w, int h, boolean core) {
        // The full fill becomes the 1 px border once the gradient covers the inside; the
        // translucent black line under the top edge is the inner shadow.
        fillRect(x, y, w, h, LINE);
        fillGradientRect(x + 1, y + 1, w - 2, h - 2, WELL_TOP, WELL_BOTTOM);
        fillRect(x + 1, y + 1, w - 2, 1, 0x40000000);
        if (core) {
            // In core mode the gold line is drawn over the shadow line on the same row.
            fillRect(x + 1, y + 1, w - 2, 1, 0x50C9A04A);
            fillRect(x + 1, y + h - 2, w - 2, 1, 0x28C9A04A);
        }
    }

    /**
     * Vurgu renkli kart: kenarlık seçiliyse altın, dolgu vurgu rengine hafifçe karışır,
     * solda vurgu renginde ince bir şerit.
     */
    public void drawAccentPanel(int x, int y, int w, int h, int accent, float emphasis, boolean selected) {
        // Selection forces a gold border; otherwise the border blends from LINE to GOLD_DK by
        // emphasis.
        fillRect(x, y, w, h, selected ? 0xFFC9A04A : blendColor(LINE, GOLD_DK, emphasis));
        // The fill mixes dark brown toward the opaque accent by 6% + 5% * emphasis, plus 5% if
        // selected; with emphasis 1 and selected that is 16%.
        int base = blendColor(0xFF17120E, 0xFF000000 | accent,
                0.06f + 0.05f * emphasis + (selected ? 0.05f : 0f));
        // The gradient top is the base lightened by 2.5% white, for a faint top-down sheen.
        fillGradientRect(x + 1, y + 1, w - 2, h - 2, blendColor(base, 0xFFFFFFFF, 0.025f), base);
        fillRect(x + 1, y + 1, 2, h - 2, 0xFF000000 | accent);
    }

    public void drawText(int x, int y, String text, int color, boolean bold) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // The final false argument draws the text without the font's own shadow; drawShadowedText
        // adds its own.
        gfx.text(font, toComponent(text, bold), x, y, color, false);
    }

    /** Sağ alta 1 px gölgeli metin. */
    public void drawShadowedText(int x, int y, String text, int color, boolean bold) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // A translucent black copy at +1,+1 goes first, so the coloured text sits on top.
        gfx.text(font, toComponent(text, bold), x + 1, y + 1, 0xC0000000, false);
        gfx.text(font, toComponent(text, bold), x, y, color, false);
    }

    /** Sağ kenarı {@code rightX} olan metin. */
    public void drawTextRight(int rightX, int y, String text, int color, boolean bold) {
        // The width is measured with the same bold setting as the draw, since bold glyphs are
        // wider.
        drawText(rightX - textWidth(text, bold), y, text, color, bold);
    }

    /** {@code centerX} etrafında ortalanmış metin. */
    public void drawTextCenter(int centerX, int y, String text, int color, boolean bold) {
        // Integer halving places odd-width text half a pixel left of true centre.
        drawText(centerX - textWidth(text, bold) / 2, y, text, color, bold);
    }

    public int textWidth(String text, boolean bold) {
        // Null gives 0, which matches drawText drawing nothing for null.
        return text == null ? 0 : font.width(toComponent(text, bold));
    }

    private static Component toComponent(String text, boolean bold) {
        // The text becomes a literal, so no formatting codes in it are interpreted; only the bold
        // style is applied.
        return bold
                ? Component.literal(text).withStyle(style -> style.withBold(true))
                : Component.literal(text);
    }

    /** Metni satır sonlarında ve {@code maxWidth} pikseli aşmayacak şekilde sözcük sınırlarında böler. */
    public List<String> wrapText(String text, int maxWidth, boolean bold) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        // String.split drops trailing empty pieces, so trailing newlines add no lines, while an
        // empty paragraph in the middle yields one "" line.
        for (String paragraph : text.split("\n")) {
            StringBuilder current = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = current.isEmpty() ? word : current + " " + word;
                // The length check keeps an empty line from being emitted when the first word
                // alone is too wide. Such a word is never broken and stays on a line by itself,
                // over maxWidth.
                if (textWidth(candidate, bold) > maxWidth && current.length() > 0) {
                    lines.add(current.toString());
                    current = new StringBuilder(word);
                } else {
                    current = new StringBuilder(candidate);
                }
            }
            lines.add(current.toString());
        }
        return lines;
    }

    public void addTooltip(int x, int y, int w, int h, String lines) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Lines split here are wrapped at 200 px later, in endFrame.
        addTip(x, y, w, h, Arrays.asList(lines.split("\n")), null);
    }

    /**
     * Biçimli ipucu ekler; {@code footer} varsa gövdenin altına bir ayırıcı çizgi ve
     * soluk renkte dipnot satırları eklenir.
     */
    public void drawTooltipWithFooter(int x, int y, int w, int h, String body, String footer) {
        if (body == null || body.isEmpty()) {
            return;
        }
        // richLines does the colour parsing; the footer below is appended to the same list.
        List<Component> rich = richLines(body);
        if (footer == null || footer.isEmpty()) {
            addTip(x, y, w, h, null, rich);
            return;
        }
        int maxLine = 0;
        for (Component line : rich) {
            maxLine = Math.max(maxLine, this.font.width(line));
        }
        // The rule repeats the box glyph to roughly the widest body line, capped at 200 px, with
        // at least 6 repeats. Example: a 120 px line and a 9 px glyph give 13 repeats.
        String rule = "─".repeat(Math.max(6, Math.min(200, maxLine) / Math.max(1, this.font.width("─"))));
        // 0x6E604C is DIM's RGB; the footer lines use the same colour.
        rich.add(Component.literal(rule).withStyle(s -> s.withColor(0x6E604C)));
        // Footer lines wrap at 200 px, the same width endFrame uses for plain tooltips.
        for (String foot : wrapText(footer, 200, false)) {
            rich.add(Component.literal(foot).withStyle(s -> s.withColor(0x6E604C)));
        }
        addTip(x, y, w, h, null, rich);
    }

    /**
     * Renk kodlu metni satır satır {@link Component}'lara çevirir. Kod: {@code §} ardından 6 haneli
     * onaltılık RGB; {@code §!RRGGBB} kalın yazar. Geçersiz renk varsayılan metin rengine döner.
     */
    static List<Component> richLines(String body) {
        // The limit -1 keeps trailing empty lines, so each becomes an empty component. Colour and
        // bold reset to the defaults at the start of every line.
        List<Component> out = new ArrayList<>();
        for (String line : body.split("\n", -1)) {
            MutableComponent parts = Component.empty();
            StringBuilder run = new StringBuilder();
            int color = 0xEADBC0;
            boolean heavy = false;
            int i = 0;
            while (i <= line.length()) {
                // Reaching the end of the line or a section sign flushes the text gathered so far
                // with the style in effect when it was gathered.
                if (i == line.length() || line.charAt(i) == '§') {
                    if (!run.isEmpty()) {
                        // These copies are needed because the lambda below can only capture
                        // effectively final locals.
                        int runColor = color;
                        boolean runBold = heavy;
                        parts.append(Component.literal(run.toString()).withStyle(style -> style.withColor(runColor).withBold(runBold).withItalic(false)));
                        run.setLength(0);
                    }
                    if (i == line.length()) {
                        break;
                    }
                    // A '!' right after the sign turns on bold and is skipped; bold then lasts
                    // until the next code.
                    heavy = i + 1 < line.length() && line.charAt(i + 1) == '!';
                    i += heavy ? 2 : 1;
                    // Up to 6 characters are consumed as the hex colour even when they fail to
                    // parse. Fewer than 6 remaining, or none, give a short or empty substring; on
                    // a parse error the colour falls back to the default text colour. Example:
                    // "§FF0000Red §!00FF00Go" yields "Red " in plain red and "Go" in bold green.
                    int end = Math.min(line.length(), i + 6);
                    try {
                        color = Integer.parseInt(line.substring(i, end), 16);
                    } catch (NumberFormatException ex) {
                        color = 0xEADBC0;
                    }
                    i = end;
                } else {
                    run.append(line.charAt(i));
                    i++;
                }
            }
            out.add(parts);
        }
        return out;
    }

    private void addTip(int x, int y, int w, int h, List<String> lines, List<Component> rich) {
        // Tooltips are limited to the open pane's rectangle, and a tooltip lying entirely outside
        // it is dropped. Example: a tooltip spanning x 10..50 in a clip spanning x 30..100 becomes
        // x 30, width 20.
        Clip clip = clips.peek();
        if (clip != null) {
            int cx = Math.max(x, clip.x);
            int cy = Math.max(y, clip.y);
            int x2 = Math.min(x + w, clip.x + clip.w);
            int y2 = Math.min(y + h, clip.y + clip.h);
            if (x2 <= cx || y2 <= cy) {
                return;
            }
            x = cx;
            y = cy;
            w = x2 - cx;
            h = y2 - cy;
        }
        tips.add(new Tooltip(x, y, w, h, lines, rich));
    }

    /** Tıklandığında ses çalan bir tıklama alanı ekler. */
    public void addHitZone(int x, int y, int w, int h, Runnable action) {
        addHitZoneWithSound(x, y, w, h, action, true);
    }

    /** Tıklama alanı ekler; geçerli kırpma alanına göre kırpılır. */
    public void addHitZoneWithSound(int x, int y, int w, int h, Runnable action, boolean sound) {
        // A null action registers nothing. The clipping below matches addTip, so a button scrolled
        // half out of view is clickable only on its visible part.
        if (action == null) {
            return;
        }
        Clip clip = clips.peek();
        if (clip != null) {
            int cx = Math.max(x, clip.x);
            int cy = Math.max(y, clip.y);
            int x2 = Math.min(x + w, clip.x + clip.w);
            int y2 = Math.min(y + h, clip.y + clip.h);
            if (x2 <= cx || y2 <= cy) {
                return;
            }
            x = cx;
            y = cy;
            w = x2 - cx;
            h = y2 - cy;
        }
        hits.add(new ClickZone(x, y, w, h, action, sound));
    }

    // --- Widget'lar ---------------------------------------------------------

    public void drawItem(ItemStack stack, int x, int y) {
        gfx.item(stack, x, y);
    }

    /** Doku dosyasını verilen boyut ve renk tonuyla çizer. */
    public void drawIcon(String path, int x, int y, int w, int h, int tint) {
        // w and h are passed as both the region and the texture size, so the whole texture is
        // mapped onto the w×h rectangle.
        gfx.blit(RenderPipelines.GUI_TEXTURED, BronzeWidgets.bronzeTexture(path), x, y, 0f, 0f, w, h, w, h, tint);
    }

    /** Panel başlığı: gölgeli kalın başlık + soluk alt başlık. */
    public void drawHeader(String title, String subtitle) {
        drawShadowedText(16, 11, title, TITLE, true);
        if (subtitle != null && !subtitle.isEmpty()) {
            // The subtitle starts 10 px after the bold title's measured width, on the same
            // baseline.
            drawText(16 + textWidth(title, true) + 10, 11, subtitle, MUTED, false);
        }
    }

    /** Sağ üst köşede kapatma düğmesi ve ipucu. */
    public void drawCloseButton(Runnable action) {
        int size = 16;
        // The button's right edge sits 7 px inside the rim: a 320 px panel puts it at x 290.
        int x = width - RIM - 7 - size;
        int y = 6;
        // The fixed "close" key means every close button shares one hover animation value.
        float f = animate("close", isHovered(x, y, size, size) ? 1f : 0f, 14f);
        fillRect(x, y, size, size, blendColor(LINE, 0xFFC9A04A, f));
        fillGradientRect(x + 1, y + 1, size - 2, size - 2,
                blendColor(0xFF2A2018, 0xFF4A2A20, f), blendColor(0xFF1A140F, 0xFF2A1612, f));
        drawTextCenter(x + size / 2 + 1, y + 4, "✕", blendColor(MUTED, 0xFFFFD9CF, f), false);
        addHitZone(x, y, size, size, action);
        addTooltip(x, y, size, size, "Kapat (Esc)");
    }

    /** Etiketli düğme ({@code tone} için yukarıdaki sabitlere bakın); {@code priority} ise nabız gibi parlar. */
    public void drawButton(String key, int x, int y, int w, int h, String label, int tone, boolean priority, Runnable action) {
        // A button counts as enabled only with a non-OFF tone and a non-null action. Disabled
        // buttons never hover, so their animation stays at 0.
        boolean enabled = tone != OFF && action != null;
        boolean hovered = enabled && isHovered(x, y, w, h);
        float f = animate("b:" + key, hovered ? 1f : 0f, 14f);
        // While pressed, the body, highlight and label all shift 1 px down.
        boolean down = hovered && mouseDown;
        int border;
        int fillTop;
        int fillBottom;
        int text;
        switch (tone) {
            case PRIMARY -> {
                border = 0xFFC9A04A;
                fillTop = 0xFF6A4E22;
                fillBottom = 0xFF3E2D14;
                text = 0xFFFFF1C8;
            }
            case DANGER -> {
                border = 0xFF8A3A2E;
                fillTop = 0xFF52261C;
                fillBottom = 0xFF2E1410;
                text = 0xFFFFD9CF;
            }
            case OFF -> {
                border = 0xFF3A3028;
                fillTop = 0xFF221B15;
                fillBottom = 0xFF18130F;
                text = DIM;
            }
            case GHOST -> {
                // GHOST colours blend from alpha 0 to opaque as the hover value rises, so the
                // button is invisible until hovered.
                border = blendColor(0x003A2E24, LINE, f);
                fillTop = blendColor(0x002A2018, 0xFF2A2018, f);
                fillBottom = blendColor(0x001A140F, 0xFF1A140F, f);
                text = blendColor(MUTED, TITLE, f);
            }
            default -> {
                border = 0xFF6E5A40;
                fillTop = 0xFF33281D;
                fillBottom = 0xFF1F1812;
                text = TEXT;
            }
        }
        if (priority && enabled) {
            // The priority glow is a 1 px ring outside the button whose alpha pulses between 0x30
            // and 0x70 every 1.6 s.
            drawBorder(x - 1, y - 1 + (down ? 1 : 0), w + 2, h + 2,
                    ((int) (0x30 + 0x40 * pulse(1.6f))) << 24 | 0xF0C766);
        }
        // On hover the border brightens toward TITLE by up to 45%, and the fill by up to 8% (top)
        // and 5% (bottom) white.
        fillRect(x, y + (down ? 1 : 0), w, h, blendColor(border, TITLE, f * 0.45f));
        fillGradientRect(x + 1, y + 1 + (down ? 1 : 0), w - 2, h - 2,
                blendColor(fillTop, 0xFFFFFFFF, f * 0.08f), blendColor(fillBottom, 0xFFFFFFFF, f * 0.05f));
        if (tone != GHOST) {
            // A faint white line under the top edge, drawn for every tone except GHOST.
            fillRect(x + 1, y + 1 + (down ? 1 : 0), w - 2, 1, 0x30FFFFFF);
        }
        drawTextCenter(x + w / 2 + (tone == PRIMARY ? 0 : 0), y + (h - 8) / 2 + (down ? 1 : 0) + 1,
                label, text, tone == PRIMARY);
        if (enabled) {
            // The hit zone uses the unshifted y, so the pressed offset does not move the clickable
            // area.
            addHitZone(x, y, w, h, action);
        }
    }

    /** Renkli küçük etiket çizer; genişliğini döndürür. */
    public int drawTag(int x, int y, String text, int color, boolean bold) {
        // There are 5 px of padding on each side; the tag is 13 px tall and its width is returned
        // so callers can lay tags out in a row.
        int w = textWidth(text, bold) + 10;
        int border = blendColor(LINE, 0xFF000000 | color, 0.55f);
        int fill = blendColor(WELL_TOP, 0xFF000000 | color, 0.16f);
        fillRect(x, y, w, 13, border);
        fillRect(x + 1, y + 1, w - 2, 11, fill);
        drawText(x + 5, y + 3, text, 0xFF000000 | color, bold);
        return w;
    }

    /** Yumuşak animasyonlu ilerleme çubuğu; %100'de üzerinden bir parıltı geçer. */
    public void drawProgressBar(String key, int x, int y, int w, int h, double progress, int color) {
        // Progress is clamped to [0, 1], then eased at rate 6; the first call for a key shows the
        // target at once.
        float p = animate("bar:" + key, (float) Math.max(0, Math.min(1, progress)), 6f);
        fillRect(x, y, w, h, TRACK);
        int filled = Math.round(w * p);
        if (filled <= 0) {
            return;
        }
        int top = 0xFF000000 | color;
        fillGradientRect(x, y, filled, h, blendColor(top, 0xFFFFFFFF, 0.18f), blendColor(top, 0xFF000000, 0.20f));
        // The shine appears once the eased value reaches 99.9% on bars wider than 20 px. It is a
        // 10 px band moving at 60 px/s over a cycle of w + 30 px, starting 15 px left of the bar,
        // with alpha peaking at 80 in its middle. Example: w 100 gives a sweep every ~2.17 s.
        if (p >= 0.999f && w > 20) {
            int period = w + 30;
            int start = x + (int) ((nowSeconds() * 60f) % period) - 15;
            for (int i = 0; i < 10; i++) {
                int px = start + i;
                if (px >= x && px < x + w) {
                    fillRect(px, y, 1, h, ((int) (80 * (1f - Math.abs(i - 5) / 5f))) << 24 | 0xFFFFFF);
                }
            }
        }
    }

    /** Kare çerçeve; kenarlık rengi {@code progress} ile altına döner. */
    public void drawSquareFrame(int x, int y, int size, float progress) {
        fillRect(x, y, size, size, blendColor(LINE, 0xFFC9A04A, progress));
        fillGradientRect(x + 1, y + 1, size - 2, size - 2, 0xFF0E0B08, 0xFF17120E);
        fillRect(x + 1, y + 1, size - 2, 1, 0x50000000);
    }

    /** Metin ve arkasından para simgesi; bitiş x'ini döndürür. */
    public int drawCoinLabel(int x, int y, String text, int color, boolean bold) {
        drawText(x, y, text, color, bold);
        // There is a 2 px gap before the 9 px coin, and the returned x is the coin's right edge.
        int coinX = x + textWidth(text, bold) + 2;
        drawIcon("coin", coinX, y - 1, 9, 9, 0xFFFFFFFF);
        return coinX + 9;
    }

    /** {@link #drawCoinLabel}'ı sağ kenarı {@code rightX} olacak şekilde çizer. */
    public void drawCoinLabelRight(int rightX, int y, String text, int color, boolean bold) {
        // 11 is the 2 px gap plus the 9 px coin, so the coin ends exactly at rightX.
        drawCoinLabel(rightX - 11 - textWidth(text, bold), y, text, color, bold);
    }

    /** Solda etiket, sağda değer, aralarında noktalı çizgi. */
    public void drawKeyValue(int x, int y, int w, String label, String value, int color) {
        drawText(x, y, label, MUTED, false);
        drawTextRight(x + w, y, value, color, false);
        // Leader dots go every 3 px between 4 px after the label and 4 px before the value; none
        // are drawn if the two texts meet.
        int from = x + textWidth(label, false) + 4;
        int to = x + w - textWidth(value, false) - 4;
        for (int px = from; px < to; px += 3) {
            fillRect(px, y + 7, 1, 1, LINE);
        }
    }

    /** Bölüm başlığı ve ardından genişlik sonuna kadar uzanan ince çizgi. */
    public void drawLabelWithRule(int x, int y, int w, String label) {
        drawText(x, y, label, DIM, false);
        int from = x + textWidth(label, false) + 6;
        // The rule is skipped when the label already reaches the end of the width.
        if (x + w > from) {
            fillRect(from, y + 4, x + w - from, 1, LINE);
        }
    }

    /** Sekme şeridi; seçili sekmenin altındaki altın çizgi animasyonla kayar. Şeridin bitiş x'ini döndürür. */
    public int drawTabs(String key, int x, int y, List<String> labels, int active, IntConsumer onSelect) {
        // Tab i spans edges[i] to edges[i+1]: its bold label width plus 16 px. Example: labels 30
        // and 40 px wide starting at x 10 give edges 10, 56, 112.
        int[] edges = new int[labels.size() + 1];
        edges[0] = x;
        for (int i = 0; i < labels.size(); i++) {
            edges[i + 1] = edges[i] + textWidth(labels.get(i), true) + 16;
        }
        fillRect(x, y + 15, edges[labels.size()] - x, 1, LINE);
        for (int i = 0; i < labels.size(); i++) {
            int px = edges[i];
            int pw = edges[i + 1] - edges[i];
            boolean on = i == active;
            // Only inactive tabs take a hover highlight.
            boolean hot = !on && isHovered(px, y, pw, 16);
            float f = animate(key + ":t" + i, hot ? 1f : 0f, 14f);
            if (f > 0.01f) {
                fillRect(px + 1, y, pw - 2, 15, ((int) (24 * f)) << 24 | 0xF0D493);
            }
            drawTextCenter(px + pw / 2, y + 4, labels.get(i), on ? TITLE : blendColor(MUTED, TEXT, f), on);
            // index is a final copy because the lambda captures it; the active tab gets no hit
            // zone.
            final int index = i;
            if (!on && onSelect != null) {
                addHitZone(px, y, pw, 16, () -> onSelect.accept(index));
            }
        }
        if (active >= 0 && active < labels.size()) {
            // Position and width of the underline ease separately toward the active tab; an
            // out-of-range active index draws none.
            float from = animate(key + ":ux", edges[active], 18f);
            float width = animate(key + ":uw", edges[active + 1] - edges[active], 18f);
            fillRect(Math.round(from) + 2, y + 14, Math.round(width) - 4, 2, GOLD);
        }
        return edges[labels.size()];
    }

    /** Yuva kutusu: vurgulu ya da düz kenarlık, koyu dolgu. */
    public void drawSlot(int x, int y, int w, int h, boolean highlighted) {
        fillRect(x, y, w, h, highlighted ? 0xFFC9A04A : LINE);
        fillRect(x + 1, y + 1, w - 2, h - 2, 0xFF0E0B08);
    }

    /** Liste satırı; seçiliyse altın kenarlı, değilse fare üzerindeyken aydınlanır ve tıklanabilir. */
    public void drawRow(String key, int x, int y, int w, int h, boolean active, Runnable action) {
        // Only rows with an action react to hover, and an active row registers no hit zone.
        boolean hot = action != null && isHovered(x, y, w, h);
        float f = animate("row:" + key, hot ? 1f : 0f, 14f);
        if (active) {
            fillRect(x, y, w, h, GOLD_DK);
            fillGradientRect(x + 1, y + 1, w - 2, h - 2, 0xFF3A2D1C, 0xFF2A2116);
            fillRect(x + 1, y + 1, 2, h - 2, GOLD);
        } else {
            fillRect(x, y, w, h, blendColor(0xFF2A2018, 0xFF6E5A40, f));
            fillGradientRect(x + 1, y + 1, w - 2, h - 2,
                    blendColor(0xFF1A140F, 0xFF2A2018, f), blendColor(0xFF15100C, 0xFF221A13, f));
        }
        if (action != null && !active) {
            addHitZone(x, y, w, h, action);
        }
    }

    /** Onay kutusu ve ardından etiket; bitiş x'ini döndürür. */
    public int drawCheckbox(int x, int y, boolean on, String label, Runnable action) {
        // The width includes a 5 px gap and the label, so the hover and click area covers the
        // label as well as the box.
        int w = 12 + (label == null ? 0 : 5 + textWidth(label, false));
        boolean hot = action != null && isHovered(x, y, w, 12);
        fillRect(x, y, 12, 12, hot ? 0xFFC9A04A : 0xFF6E5A40);
        fillRect(x + 1, y + 1, 10, 10, 0xFF0E0B08);
        if (on) {
            fillGradientRect(x + 3, y + 3, 6, 6, TITLE, 0xFFC9A04A);
        }
        if (label != null) {
            drawText(x + 17, y + 2, label, hot ? TITLE : TEXT, false);
        }
        if (action != null) {
            addHitZone(x, y, w, 12, action);
        }
        return x + w;
    }

    /** Ortalanmış başlık ve isteğe bağlı alt satır. */
    public void drawTitledLine(int centerX, int top, String title, String sub) {
        // The title moves up 4 px alone or 9 px with a subtitle, keeping the pair centred around
        // top.
        drawTextCenter(centerX, top - (sub == null ? 4 : 9), title, MUTED, false);
        if (sub != null) {
            drawTextCenter(centerX, top + 3, sub, DIM, false);
        }
    }

    public void drawItemSimple(int x, int y, String key) {
        drawItemOrIcon(x, y, key, false, 0xFFFFFFFF);
    }

    /**
     * Anahtar için varsa hazır simge dokusunu (icons/…), yoksa eşyayı çizer; {@code large} ise 32 px.
     * {@code .cmd} içeren anahtarlar ve beyaz dışı tonlar için yalnızca biri denenir.
     */
    public boolean drawItemOrIcon(int x, int y, String key, boolean large, int tint) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        // Cases: a plain key with a white tint tries the icon texture, then the item; a plain key
        // with another tint tries only the icon; a .cmd key with white tint goes straight to the
        // item; a .cmd key with another tint returns false without drawing.
        boolean cmd = key.contains(".cmd");
        if (!cmd || tint != 0xFFFFFFFF) {
            // Example name: key "minecraft:stone" gives "icons/minecraft__stone_16", or "_32" when
            // large.
            String name = "icons/" + key.replace(":", "__").replace("/", "_")
                    + (large ? "_32" : "_16");
            // Resource existence is cached per icon name in ICONS, so each name is looked up once
            // until clearCaches.
            boolean ready = cmd ? false
                    : ICONS.computeIfAbsent(name, n -> Minecraft.getInstance().getResourceManager()
                            .getResource(BronzeWidgets.bronzeTexture(n)).isPresent());
            if (ready) {
                int size = large ? 32 : 16;
                drawIcon(name, x, y, size, size, tint);
                return true;
            }
            if (tint != 0xFFFFFFFF) {
                return false;
            }
        }
        ItemStack stack = keyStack(key);
        if (stack == null) {
            return false;
        }
        // Scaling by 2 after translating keeps the item's top-left at x,y while doubling the 16 px
        // item to 32.
        if (large) {
            gfx.pose().pushMatrix();
            gfx.pose().translate(x, y);
            gfx.pose().scale(2f, 2f);
            gfx.item(stack, 0, 0);
            gfx.pose().popMatrix();
        } else {
            gfx.item(stack, x, y);
        }
        return true;
    }

    /** Anahtardan eşya yığını üretir ve önbelleğe alır; bulunamazsa {@code null}. */
    static ItemStack keyStack(String key) {
        // Results, including failures, are cached per key. Example: "minecraft:paper.cmd12"
        // becomes the item minecraft:paper with custom model data 12.
        return KEY_STACKS.computeIfAbsent(key, k -> {
            String itemKey = k;
            Float data = null;
            int at = k.lastIndexOf(".cmd"); // "<id>.cmd<sayı>" biçimi özel model verisi taşır
            // at > 0 requires an id before the marker. If the suffix is not an integer, the whole
            // key is used as the id.
            if (at > 0) {
                try {
                    data = (float) Integer.parseInt(k.substring(at + 4));
                    itemKey = k.substring(0, at);
                } catch (NumberFormatException ignored) {
                }
            }
            Identifier id = Identifier.tryParse(itemKey);
            if (id == null) {
                return Optional.<ItemStack>empty();
            }
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            ItemStack stack;
            // A missing registry entry (AIR) sends the lookup to the fallback: if
            // "items/<path>.json" exists in the id's namespace, a paper stack is given that id as
            // its item model; otherwise the result is empty.
            if (item.isPresent() && item.get() != Items.AIR) {
                stack = new ItemStack(item.get());
            } else {
                // Kayıtlı eşya yoksa, eşya modeli tanımı mevcutsa kâğıda o model atanır
                Identifier def = Identifier.tryBuild(id.getNamespace(), "items/" + id.getPath() + ".json");
                if (def == null || Minecraft.getInstance().getResourceManager().getResource(def).isEmpty()) {
                    return Optional.<ItemStack>empty();
                }
                stack = new ItemStack(Items.PAPER);
                stack.set(DataComponents.ITEM_MODEL, id);
            }
            if (data != null) {
                // The number goes in as the only float of CustomModelData; the other three lists
                // are empty.
                stack.set(DataComponents.CUSTOM_MODEL_DATA,
                        new CustomModelData(java.util.List.of(data), java.util.List.of(),
                                java.util.List.of(), java.util.List.of()));
            }
            return Optional.of(stack);
        }).orElse(null);
    }

    public static void clearCaches() {
        // Misses are cached too, so both caches must be cleared before changed resources or
        // registry entries can be found.
        ICONS.clear();
        KEY_STACKS.clear();
    }

    /**
     * Kırpılmış kaydırma alanı başlatır; yumuşatılmış kaydırma konumunu döndürür.
     * {@link #endPane} ile kapatılmalıdır.
     */
    public int beginPane(String key, int x, int y, int w, int h, int content) {
        // A new pane starts at scroll 0. target is clamped again because content or height may
        // have changed since last frame.
        Pane p = panes.computeIfAbsent(key, k -> new Pane());
        p.x = x;
        p.y = y;
        p.width = w;
        p.height = h;
        p.content = content;
        p.seen = true;
        p.target = Math.max(0f, Math.min(p.maxScroll(), p.target));
        // pos eases toward target at rate 16 per second of frameDt and snaps within 0.3 px.
        // Example: target 100, pos 0, frameDt 0.0167 gives pos 26.7, returned as 27; the caller
        // shifts its content up by that amount.
        p.pos += (p.target - p.pos) * Math.min(1f, frameDt * 16f);
        if (Math.abs(p.target - p.pos) < 0.3f) {
            p.pos = p.target;
        }
        p.pos = Math.max(0f, Math.min(p.maxScroll(), p.pos));
        gfx.enableScissor(x, y, x + w, y + h);
        // The clip and key are pushed together; endPane pops both, so panes must close in reverse
        // order.
        clips.push(new Clip(x, y, w, h));
        paneStack.push(key);
        return Math.round(p.pos);
    }

    /** Kaydırma alanını kapatır: kenar gölgeleri ve gerekirse kaydırma çubuğu çizer. */
    public void endPane() {
        // pos is read directly here, and it is the same value beginPane returned for this frame.
        String key = paneStack.pop();
        Pane p = panes.get(key);
        clips.pop();
        // Top and bottom shading hint at hidden content: the top band appears once scrolled more
        // than half a pixel, and the bottom band while more than half a pixel remains below.
        if (p.pos > 0.5f) {
            fillGradientRect(p.x, p.y, p.width, 8, 0xA0120E0B, 0x00120E0B);
        }
        if (p.pos < p.maxScroll() - 0.5f) {
            fillGradientRect(p.x, p.y + p.height - 8, p.width, 8, 0x00120E0B, 0xA0120E0B);
        }
        // The scissor is turned off before drawing the scrollbar, because the scrollbar lies
        // outside the pane, to its right.
        gfx.disableScissor();
        if (p.maxScroll() <= 0) {
            return;
        }
        int[] thumb = thumbRect(p);
        // The thumb lights up while hovered or while its pane is being dragged.
        boolean hot = isHovered(p.x + p.width + 2, p.y, 6, p.height) || key.equals(dragPane);
        float f = animate("thumb:" + key, hot ? 1f : 0f, 12f);
        // There is a 2 px track at width + 4 and a 4 px thumb at width + 3, both within the band
        // that handleClick tests.
        fillRect(p.x + p.width + 4, p.y, 2, p.height, 0xFF15100C);
        fillRect(p.x + p.width + 3, thumb[0], 4, thumb[1], blendColor(0xFF6E5A40, 0xFFC9A04A, f));
    }

    // --- Ölçeklendirme ---------------------------------------------------------------

    /** Kaydırma tutamağının {y, yükseklik} değerleri; yükseklik en az 14 px. */
    private static int[] thumbRect(Pane p) {
        // The thumb height is height² / content, with a minimum of 14 px. Example: height 100 and
        // content 400 give 25; content 2000 would give 5, raised to 14. Its offset moves in
        // proportion to pos.
        int thumb = Math.max(14, p.height * p.height / Math.max(1, p.content));
        int off = p.maxScroll() <= 0 ? 0 : Math.round((p.height - thumb) * p.pos / p.maxScroll());
        return new int[]{p.y + off, thumb};
    }

    public float getScale() {
        return scale;
    }

    public int toScreenX(int x) {
        // This inverts the panel mapping. Example: origin 2, scale 0.925, x 100 gives round(102 *
        // 0.925) = 94.
        return Math.round((x + originX) * scale);
    }

    public int toScreenY(int y) {
        return Math.round((y + originY) * scale);
    }

    // --- Renk yardımcıları -------------------------------------

    /** İki ARGB rengi kanal kanal karıştırır; {@code ratio} [0, 1] aralığına sıkıştırılır. */
    public static int blendColor(int from, int to, double ratio) {
        // All four channels, alpha included, are interpolated and rounded separately. Example:
        // 0xFF000000 with 0xFFFFFFFF at 0.5 gives 127.5, rounded to 128 per colour channel, so
        // 0xFF808080.
        double r = Math.max(0, Math.min(1, ratio));
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int chFrom = (from >>> shift) & 0xFF;
            int chTo = (to >>> shift) & 0xFF;
            out |= ((int) Math.round(chFrom + (chTo - chFrom) * r)) << shift;
        }
        return out;
    }

    public static int opaque(int rgb) {
        // This forces full alpha onto an RGB value, as drawTag and others do inline.
        return 0xFF000000 | rgb;
    }

    // --- Kare durumu -----------------------------------------------------

    /** Bir sonraki karede tıklamaya karşı sınanan alan. */
    record ClickZone(int x, int y, int w, int h, Runnable action, boolean sound) {
    }

    /** Kare için kaydedilen ipucu; {@code rich} yoksa {@code lines} düz metin olarak sarılır. */
    record Tooltip(int x, int y, int w, int h, List<String> lines, List<Component> rich) {
    }

    /** Etkin kırpma dikdörtgeni. */
    record Clip(int x, int y, int w, int h) {
    }

    /** Kaydırma alanının durumu. */
    static final class Pane {
        /**
         * The pane rectangle in panel coordinates, plus the total content height that scrolls
         * inside it.
         */
        int x, y, width, height, content;
        /**
         * pos is the eased offset actually drawn; target is the requested offset that input and
         * beginPane move pos toward.
         */
        float pos, target;
        boolean seen;

        int maxScroll() {
            // Zero when the content fits, which is the signal used to skip scrollbars, wheel
            // scrolling and thumb maths.
            return Math.max(0, content - height);
        }
    }
}
