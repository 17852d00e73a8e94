/*
 * Draws a bronze-themed menu in a fixed design coordinate space that is scaled down to fit the
 * screen and then centred. A frame starts with beginFrame, which stores the graphics target,
 * scale, offset and design-space mouse position, clears the hit and tooltip lists, pushes a scaled
 * and translated pose and draws a background made of two halves. The draw methods then blit
 * textures from ui_bronze or fill rectangles, and they register clickable Hit areas and hover Tip
 * areas. endFrame pops the pose, copies the hits into lastHits and shows the topmost hovered
 * tooltip. clickAt later tests clicks against lastHits with the same scale and offset, so it only
 * sees areas from a completed frame.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Bronz temalı menülerin bileşen çizicisi. Tüm çizimler tasarım koordinatlarında
 * yapılır ve ekrana sığacak şekilde ölçeklenir; tıklama alanları ve ipuçları
 * kare başına toplanır.
 */
public final class BronzeWidgets {

    // Tasarım koordinatlarında yerleşim.
    public static final int W = 462;
    /**
     * Default design height, used by the beginFrame overloads that take no height.
     */
    public static final int H = 218;
    public static final int X0 = 16;
    /**
     * Right content edge, mirroring the X0 left margin.
     */
    public static final int X1 = W - X0;          // 446
    public static final int LIST_W = 150;
    /**
     * Detail panel starts after the list plus an 8px gap (16 + 150 + 8 = 174); its width then
     * fills to the right margin: 462 - 174 - 16 = 272.
     */
    public static final int DETAIL_X = X0 + LIST_W + 8;
    public static final int DETAIL_Y = 44;
    public static final int DETAIL_W = W - DETAIL_X - X0;   // 272
    public static final int DETAIL_H = 122;
    public static final int TAB_W = 100;
    public static final int TAB_H = 18;
    /** drawButton'ın genişlik indeksine göre buton genişlikleri. */
    public static final int[] BUTTON_WIDTHS = {48, 72, 104, 60};
    public static final int BUTTON_H = 14;
    public static final int FOOTER_Y = 195;
    public static final int FOOTER_RULE_Y = FOOTER_Y - 7;
    public static final int WIDE_W = 430;
    public static final int MINI_W = 28;

    /**
     * Style codes that drawButton uses directly as indices into its suffix array
     * {"normal","primary","danger","off"}, so their order must match that array.
     */
    public static final int NORMAL = 0;
    public static final int PRIMARY = 1;
    public static final int DANGER = 2;
    public static final int OFF = 3;

    // ─── Palet ───────────────────────────────────────────────────────────
    public static final int TITLE   = 0xFFF0D493;
    public static final int TEXT    = 0xFFEADBC0;
    public static final int MUTED   = 0xFFA8957A;
    public static final int DIM     = 0xFF6E604C;
    public static final int GOLD    = 0xFFF0C766;
    public static final int ACCENT  = 0xFFE0B456;
    public static final int GOOD    = 0xFF9BCB6B;
    public static final int BAD     = 0xFFE0715A;
    public static final int TRACK   = 0xFF0C0906;
    public static final int HOVER = 0x22F0D493;     // yarı saydam vurgu
    // İpucu satırları bu genişlikte önceden sarılır.
    static final int TIP_W = 200;

    // ─── Bileşen boyutları ───────────────────────────────────────────────
    public static final int CARD_W = 210;
    public static final int CARD_S_H = 42;
    public static final int CARD_L_H = 64;
    public static final int PAD = 8;
    public static final int[] CARD_X = {16, 236};
    public static final int[] CARD_S_ROW = {2, 4, 6};
    public static final int[] CARD_L_ROW = {2, 5};
    public static final int FOOTER_TEXT_Y = 200;
    public static final int SLOT_L_W = 56;
    public static final int BOX_W = 100;
    public static final int BOX_H = 62;
    public static final int PILL_W = 64;
    public static final int PILL_H = 14;
    public static final int WIDE_BUTTON_W = 414;
    public static final int DAY_W = 68;
    public static final int DAY_H = 29;
    public static final int TIER_W = 103;
    public static final int TIER_H = 144;
    public static final int RBOX_W = 95;
    public static final int RBOX_H = 58;
    public static final int NODE = 20;
    public static final int SKILL_ICON = 16;
    public static final int SLOT_M_W = 40;
    public static final int STAGE_W = 162;
    public static final int STAGE_H = 86;
    public static final int TAB_S_W = 56;
    public static final int TAB_M_W = 114;
    public static final int TAB_H2 = 17;
    public static final int PANEL_W = 211;
    public static final int PANEL_H = 160;
    public static final int PANEL_R_H = 128;
    public static final int QCARD_W = 430;
    public static final int QCARD_H = 62;

    private final Font font;
    /**
     * Click areas registered during the frame being drawn; beginFrame clears them.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final List<Tip> tips = new ArrayList<>();   // bu karenin ipuçları

    // Geçerli kare durumu.
    private GuiGraphicsExtractor g;
    /**
     * Offset in design units, applied after scaling: screen = (design + ox) * scale.
     */
    private int ox;
    private int oy;
    private float scale = 1F;
    /**
     * Mouse position converted to design coordinates; isHovered compares against these.
     */
    private double mx;
    private double my;

    /**
     * Snapshot of the last finished frame's hits, so clicks that arrive between frames still find
     * areas after hits is cleared.
     */
    private final List<Hit> lastHits = new ArrayList<>();

    public BronzeWidgets(Font font) {
        this.font = font;
    }

    /** textures/font/ui_bronze/&lt;ad&gt;.png dokusunun kimliği. */
    static Identifier bronzeTexture(String name) {
        // Resolves under the default namespace, e.g. "box" maps to
        // textures/font/ui_bronze/box.png.
        return Identifier.withDefaultNamespace("textures/font/ui_bronze/" + name + ".png");
    }

    /**
     * Uses design size W by H with the "base" background, centred vertically, with the screen
     * dimmed.
     */
    public void beginFrame(GuiGraphicsExtractor g, int width, int height, int mouseX, int mouseY) {
        beginFrame(g, width, height, mouseX, mouseY, W, "base");
    }

    public void beginFrame(GuiGraphicsExtractor g, int width, int height, int mouseX, int mouseY,
            int designW, String background) {
        beginFrame(g, width, height, mouseX, mouseY, designW, H, background, false, true);
    }

    /**
     * Kareyi başlatır: ölçeği ve ortalama kaydırmasını hesaplar, isteğe bağlı olarak
     * ekranı karartır ve iki parçalı arka planı çizer.
     */
    public void beginFrame(GuiGraphicsExtractor g, int width, int height, int mouseX, int mouseY,
            int designW, int designH, String background, boolean alignTop, boolean dim) {
        this.g = g;
        hits.clear();
        tips.clear();
        // Fits the design inside the screen minus a 4px margin on each side and never enlarges it.
        // For example, a 400x300 screen gives min(392/462, 292/218) ≈ 0.848.
        scale = Math.min(1F, Math.min((float) (width - 8) / designW, (float) (height - 8) / designH));
        // width / scale is the screen width in design units, and half of the leftover centres the
        // layout. With 400 and 0.848: (471.7 - 462) / 2 rounds to 5.
        ox = Math.round((width / scale - designW) / 2F);
        // alignTop pins the layout 4 design units from the top instead of centring it vertically.
        oy = alignTop ? 4 : Math.round((height / scale - designH) / 2F);
        // Inverse of the pose transform, so the mouse can be compared with design rectangles.
        mx = mouseX / scale - ox;
        my = mouseY / scale - oy;
        if (dim) {
            g.fill(0, 0, width, height, 0x66000000);
        }
        // Scaling before translating means the translation is in design units, which matches
        // toScreenX/toScreenY and clickAt.
        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        g.pose().translate(ox, oy);
        // The background comes as two textures, "<name>_0" and "<name>_1", each half the design
        // width.
        blitTexture(background + "_0", 0, 0, designW / 2, designH);
        blitTexture(background + "_1", designW / 2, 0, designW / 2, designH);
    }

    /**
     * Kareyi bitirir: tıklama alanlarını saklar ve fare altındaki en son
     * eklenen ipucunu önceden sarılmış satırlarla gösterir.
     */
    public void endFrame(int mouseX, int mouseY) {
        // Pairs with the push in beginFrame; the tooltip is then set in unscaled screen space.
        g.pose().popMatrix();
        // Copies rather than aliases, because the next beginFrame clears hits.
        lastHits.clear();
        lastHits.addAll(hits);
        // Walks backwards so the tooltip added last wins over earlier ones that overlap it; only
        // one tooltip is shown.
        for (int i = tips.size() - 1; i >= 0; i--) {
            Tip t = tips.get(i);
            if (!isHovered(t.x, t.y, t.w, t.h)) {
                continue;
            }
            List<Component> wrapped = new ArrayList<>();
            for (String line : t.lines) {
                for (String part : wrapText(line)) {
                    wrapped.add(Component.literal(part));
                }
            }
            // Uses raw screen mouse coordinates, not the design-space mx/my.
            g.setComponentTooltipForNextFrame(font, wrapped, mouseX, mouseY);
            break;
        }
    }

    /**
     * Greedy word wrap to TIP_W pixels. A single word wider than TIP_W still gets its own line
     * unbroken, and empty input yields one empty line.
     */
    private List<String> wrapText(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // The non-empty check guarantees the first word on a line is always placed, which
            // prevents an endless series of empty lines.
            if (font.width(candidate) > TIP_W && !line.isEmpty()) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        out.add(line.toString());
        return out;
    }

    /**
     * Tıklamayı son karenin tıklama alanlarına iletir; en son eklenen önceliklidir.
     */
    public boolean clickAt(double mouseX, double mouseY) {
        // Uses the scale and offset stored by the last beginFrame, i.e. the frame whose hits are
        // in lastHits.
        double x = mouseX / scale - ox;
        double y = mouseY / scale - oy;
        for (int i = lastHits.size() - 1; i >= 0; i--) {
            Hit h = lastHits.get(i);
            // Half-open bounds, searched from the end, so a widget drawn later on top takes the
            // click. At most one action runs.
            if (x >= h.x && x < h.x + h.w && y >= h.y && y < h.y + h.h) {
                h.action.run();
                return true;
            }
        }
        return false;
    }

    public boolean isHovered(int x, int y, int w, int h) {
        // Half-open rectangle test on the design-space mouse stored for this frame.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** ui_bronze/&lt;ad&gt;.png dokusunu tasarım koordinatlarında çizer. */
    public void blitTexture(String name, int x, int y, int w, int h) {
        // Passes w and h both as the region and as the texture size, so the whole image is mapped
        // onto the rectangle.
        g.blit(RenderPipelines.GUI_TEXTURED, bronzeTexture(name), x, y, 0, 0, w, h, w, h);
    }

    /** Renk çarpanıyla çizer. */
    public void blitTexture(String name, int x, int y, int w, int h, int tint) {
        // tint is an ARGB colour multiplier; -1 leaves the colours unchanged.
        g.blit(RenderPipelines.GUI_TEXTURED, bronzeTexture(name), x, y, 0, 0, w, h, w, h, tint);
    }

    // ─── Çizim ──────────────────────────────────────────────────────────

    public void drawText(int x, int y, String text, int color, boolean bold) {
        // Null or empty text draws nothing.
        if (text == null || text.isEmpty()) {
            return;
        }
        // The final false turns off the drop shadow.
        g.text(font, styledText(text, bold), x, y, color, false);
    }

    public void drawTextRight(int rx, int y, String text, int color, boolean bold) {
        // Right-aligns the text so it ends at rx.
        drawText(rx - textWidth(text, bold), y, text, color, bold);
    }

    public void drawTextCenter(int cx, int y, String text, int color, boolean bold) {
        // Centres on cx; with odd widths, integer division shifts the text half a pixel left.
        drawText(cx - textWidth(text, bold) / 2, y, text, color, bold);
    }

    public int textWidth(String text, boolean bold) {
        // Bold text is wider, so width must be measured with the same style it is drawn in.
        return font.width(styledText(text, bold));
    }

    private static Component styledText(String text, boolean bold) {
        return bold ? Component.literal(text).withStyle(s -> s.withBold(true))
                : Component.literal(text);
    }

    public void fillRect(int x, int y, int w, int h, int argb) {
        // Zero or negative sizes are skipped, so callers can pass inset sizes without checking
        // them.
        if (w > 0 && h > 0) {
            g.fill(x, y, x + w, y + h, argb);
        }
    }

    // ─── Üst bant: başlık + alt başlık ───────────────────────────────────

    public void drawHeader(String title, String subtitle) {
        drawText(X0, 10, title, TITLE, true);
        if (subtitle != null && !subtitle.isEmpty()) {
            // The subtitle sits on the same baseline, 8px after the bold title's measured width.
            drawText(X0 + textWidth(title, true) + 8, 10, subtitle, MUTED, false);
        }
    }

    // ─── Sekmeler ───────────────────────────────────────────────────────

    /** 100x18 sekme; etkin sekme tıklanamaz. */
    public void drawTab(int index, String label, boolean on, Runnable action) {
        // Tabs are spaced 110px apart (100 width + 10 gap), e.g. index 2 starts at 16 + 220 = 236.
        // Every tab sits on row 1, at y = 24.
        int x = X0 + index * (TAB_W + 10);
        int y = rowOffset(1) + 2;
        blitTexture(on ? "tab_on" : "tab_off", x, y, TAB_W, TAB_H);
        // The active tab gets neither a hover highlight nor a hit area.
        boolean hover = !on && action != null && isHovered(x, y, TAB_W, TAB_H);
        if (hover) {
            fillRect(x + 1, y + 1, TAB_W - 2, TAB_H - 2, HOVER);
        }
        // The label is highlighted when active or hovered but bold only when active.
        drawTextCenter(x + TAB_W / 2, y + 5, label, on ? TITLE : hover ? TITLE : TEXT, on);
        if (action != null && !on) {
            hits.add(new Hit(x, y, TAB_W, TAB_H, action));
        }
    }

    // ─── Kartlar ve ayırıcılar ──────────────────────────────────────────

    /** 210x42 (küçük) ya da 210x64 (büyük) kart yuvası. */
    public void drawCard(int x, int y, boolean large) {
        blitTexture(large ? "card_l" : "card_s", x, y, CARD_W, large ? CARD_L_H : CARD_S_H);
    }

    /** İki parçalı tam genişlik ayırıcı çizgi. */
    public void drawRules(int y) {
        // The left half spans 14..231 and the right half 231..448, so the two meet exactly and
        // extend 2px past X0 and X1.
        blitTexture("rule_0", X0 - 2, y, 217, 2);
        blitTexture("rule_1", W - X0 - 215, y, 217, 2);
    }

    /** İki parçalı tam genişlik satır arka planı. */
    public void drawWideRows(int top) {
        // The two 215px halves cover 16..231 and 231..446, exactly X0 to X1.
        blitTexture("row_wide_0", X0, rowOffset(top), 215, 20);
        blitTexture("row_wide_1", W - X0 - 215, rowOffset(top), 215, 20);
    }

    /** Satır adımı: 22px. */
    public static int rowOffset(int row) {
        // Row 2 gives 44, which equals DETAIL_Y.
        return row * 22;
    }

    /** Kart satırı adımı: 58px. */
    public static int cardOffset(int row) {
        return row * 58;
    }

    /** 28x14 mini buton (mini_off/mini_on/mini_hi). */
    public void drawMiniButton(int x, int y, String label, boolean enabled, Runnable action) {
        // Hover is shown only on enabled buttons. The label is bold only if its bold width fits
        // within 20px.
        boolean hover = enabled && isHovered(x, y, MINI_W, BUTTON_H);
        blitTexture(!enabled ? "mini_off" : hover ? "mini_hi" : "mini_on", x, y, MINI_W, BUTTON_H);
        drawTextCenter(x + MINI_W / 2, y + 4, label,
                enabled ? GOLD : DIM, enabled && textWidth(label, true) <= MINI_W - 8);
        // Disabled mini buttons register no click area.
        if (enabled && action != null) {
            hits.add(new Hit(x, y, MINI_W, BUTTON_H, action));
        }
    }

    // ─── Butonlar ───────────────────────────────────────────────────────

    /** Alt şeritte (FOOTER_Y) buton. Dönüş = sonraki x. */
    public int drawButton(int x, int width, int style, String label, Runnable action) {
        // Places the button on the footer strip at FOOTER_Y.
        return drawButton(x, FOOTER_Y, width, style, label, action);
    }

    public int drawButton(int x, int y, int width, int style, String label, Runnable action) {
        String[] suffix = {"normal", "primary", "danger", "off"};
        // width is an index into BUTTON_WIDTHS, not a pixel width.
        int bw = BUTTON_WIDTHS[width];
        boolean hover = style != OFF && action != null && isHovered(x, y, bw, BUTTON_H);
        blitTexture("button_" + bw + "_" + suffix[style], x, y, bw, BUTTON_H);
        if (hover) {
            fillRect(x + 2, y + 2, bw - 4, BUTTON_H - 4, HOVER);
        }
        // Primary and danger buttons use lighter text tones; an out-of-range style has already
        // thrown at the suffix lookup above.
        int c = switch (style) {
            case PRIMARY -> 0xFFFFF1C8;
            case DANGER -> 0xFFFFD9CF;
            case OFF -> DIM;
            default -> TEXT;
        };
        drawTextCenter(x + bw / 2, y + 5, label, c, style == PRIMARY);
        if (style != OFF && action != null) {
            hits.add(new Hit(x, y, bw, BUTTON_H, action));
        }
        // Returns the right edge with no gap, so the caller adds spacing between buttons.
        return x + bw;
    }

    public void addTooltip(int x, int y, int w, int h, String text) {
        if (text != null && !text.isEmpty()) {
            // Each newline-separated line is wrapped later in endFrame.
            tips.add(new Tip(x, y, w, h, Arrays.asList(text.split("\n"))));
        }
    }

    /** İkon dokusunun var olup olmadığının önbelleği. */
    private static final Map<String, Boolean> ICON_EXISTS = new ConcurrentHashMap<>();

    public boolean drawIcon(int x, int y, String id, boolean large) {
        // A tint of -1 (opaque white) draws the icon in its own colours.
        return drawIcon(x, y, id, large, -1);
    }

    /** icons/ altındaki 16x16 ya da 32x32 ikonu çizer; doku yoksa false döner. */
    public boolean drawIcon(int x, int y, String id, boolean large, int tint) {
        if (id == null) {
            return false;
        }
        // Flattens the id into a file name, e.g. "mod:a/b" with large set becomes
        // "icons/mod__a_b_32".
        String name = "icons/" + id.replace(":", "__").replace("/", "_") + (large ? "_32" : "_16");
        // Checks the resource manager only on the first lookup of each name.
        if (!ICON_EXISTS.computeIfAbsent(name,
                key -> Minecraft.getInstance().getResourceManager().getResource(bronzeTexture(key)).isPresent())) {
            return false;
        }
        int size = large ? 32 : 16;
        blitTexture(name, x, y, size, size, tint);
        return true;
    }

    // ─── Kutular ────────────────────────────────────────────────────────

    /** 100x62 kutu. */
    public void drawBox(int x, int y) {
        blitTexture("box", x, y, 100, 62);
    }

    /** 12x12 onay kutusu. */
    public void drawCheck(int x, int y, boolean on) {
        blitTexture(on ? "check_on" : "check_off", x, y, 12, 12);
    }

    /** 64x14 hap etiketi; dolgu, kenar renginin koyu tabana karışımıdır. */
    public void drawPill(int x, int y, String label, int fill, int text) {
        int base = 0x120D09;
        int amount = 176;
        // Each channel moves 176/255 (about 69%) of the way from the dark base towards fill. For a
        // red channel of 0xE0: 18 + (224 - 18) * 176 / 255 = 160. Alpha is forced opaque, and
        // fill's own alpha is ignored.
        blitTexture("pill_fill", x, y, 64, 14, 0xFF000000
                | ((base >> 16 & 0xFF) + ((fill >> 16 & 0xFF) - (base >> 16 & 0xFF)) * amount / 255) << 16
                | ((base >> 8 & 0xFF) + ((fill >> 8 & 0xFF) - (base >> 8 & 0xFF)) * amount / 255) << 8
                | ((base & 0xFF) + ((fill & 0xFF) - (base & 0xFF)) * amount / 255));
        blitTexture("pill_edge", x, y, 64, 14, 0xFF000000 | fill);
        drawTextCenter(x + 32, y + 4, label, text, true);
    }

    /** Düz renkli buton (kenar + iç dolgu). */
    public void drawFlatButton(int x, int y, int w, int style, String label, Runnable action) {
        // Any style other than DANGER or PRIMARY, OFF included, gets the neutral colours.
        int edge = style == DANGER ? 0xFF8A3A2E : style == PRIMARY ? 0xFFC9A04A : 0xFF6E5A40;
        int inner = style == DANGER ? 0xFF3A1A14 : style == PRIMARY ? 0xFF4A3818 : 0xFF2A2018;
        fillRect(x, y, w, 14, edge);
        // Insetting the inner fill by 1px leaves the edge colour as a one-pixel border.
        fillRect(x + 1, y + 1, w - 2, 12, inner);
        if (action != null && isHovered(x, y, w, 14)) {
            fillRect(x + 1, y + 1, w - 2, 12, HOVER);
        }
        drawTextCenter(x + w / 2, y + 3, label, style == DANGER ? 0xFFFFD9CF : TEXT, false);
        // Unlike the textured buttons, this one ignores OFF and registers a click area whenever an
        // action is given.
        if (action != null) {
            hits.add(new Hit(x, y, w, 14, action));
        }
    }

    /** 414x14 geniş buton. */
    public void drawPage(int x, int y, int kind, String label, Runnable action) {
        // DANGER has no wide variant and falls back to "normal".
        String variant = kind == PRIMARY ? "primary" : kind == OFF ? "off" : "normal";
        // Two 207px halves make up the 414px WIDE_BUTTON_W.
        blitTexture("wbutton_" + variant + "_0", x, y, 207, 14);
        blitTexture("wbutton_" + variant + "_1", x + 207, y, 207, 14);
        boolean hover = kind != OFF && action != null && isHovered(x, y, WIDE_BUTTON_W, BUTTON_H);
        if (hover) {
            fillRect(x + 2, y + 2, WIDE_BUTTON_W - 4, BUTTON_H - 4, HOVER);
        }
        int c = kind == PRIMARY ? 0xFFFFF1C8 : kind == OFF ? DIM : TEXT;
        drawTextCenter(x + WIDE_BUTTON_W / 2, y + 5, label, c, kind == PRIMARY);
        if (kind != OFF && action != null) {
            hits.add(new Hit(x, y, WIDE_BUTTON_W, BUTTON_H, action));
        }
    }

    /** 68x29 gün kutusu (dolgu + kenar). */
    public void drawDay(int x, int y, int fill, int edge) {
        blitTexture("day_fill", x, y, 68, 29, fill);
        blitTexture("day_edge", x, y, 68, 29, edge);
    }

    /** 103x144 kademe kutusu (dolgu + kenar). */
    public void drawTier(int x, int y, int fill, int edge) {
        blitTexture("tier_fill", x, y, 103, 144, fill);
        blitTexture("tier_edge", x, y, 103, 144, edge);
    }

    /** 95x58 kutu (dolgu + kenar). */
    public void drawRBox(int x, int y, int fill, int edge) {
        blitTexture("rbox_fill", x, y, 95, 58, fill);
        blitTexture("rbox_edge", x, y, 95, 58, edge);
    }

    /** {@code name}_fill ve {@code name}_edge dokularını ayrı renklerle çizer. */
    public void drawFillEdge(String name, int x, int y, int w, int h, int fill, int edge) {
        blitTexture(name + "_fill", x, y, w, h, fill);
        blitTexture(name + "_edge", x, y, w, h, edge);
    }

    // ─── Yuvalar ve sahneler ────────────────────────────────────────────

    /** 56x56 yuva. */
    public void drawSlotL(int x, int y) {
        blitTexture("slot_l", x, y, 56, 56);
    }

    /** 162x86 sahne kutusu (dolgu + kenar). */
    public void drawStage(int x, int y, int fill, int edge) {
        blitTexture("stage_fill", x, y, 162, 86, fill);
        blitTexture("stage_edge", x, y, 162, 86, edge);
    }

    /** 430x62 iki parçalı görev kartı. */
    public void drawQuestCards(int x, int y, int fill, int edge) {
        // Two 215px halves side by side form the 430px card, and both are tinted the same.
        drawFillEdge("qcard0", x, y, 215, 62, fill, edge);
        drawFillEdge("qcard1", x + 215, y, 215, 62, fill, edge);
    }

    /** 132x14 buton. */
    public void drawMidButton(int x, int y, int style, String label, Runnable action) {
        // Only danger and off have their own 132px textures; PRIMARY draws as normal.
        blitTexture("button_132_" + (style == DANGER ? "danger" : style == OFF ? "off" : "normal"), x, y, 132, 14);
        boolean hover = style != OFF && action != null && isHovered(x, y, 132, 14);
        if (hover) {
            fillRect(x + 2, y + 2, 128, 10, HOVER);
        }
        drawTextCenter(x + 132 / 2, y + 5, label,
                style == OFF ? DIM : style == DANGER ? 0xFFFFD9CF : TEXT, false);
        if (style != OFF && action != null) {
            hits.add(new Hit(x, y, 132, BUTTON_H, action));
        }
    }

    /** Koyu dolgulu ince çerçeve. */
    public void drawOutline(int x, int y, int w, int h) {
        fillRect(x, y, w, h, 0xFF3A2E24);
        fillRect(x + 1, y + 1, w - 2, h - 2, 0xFF0E0B08);
    }

    /** 56x20 hücre (dolgu + kenar). */
    public void drawCell(int x, int y, int fill, int edge) {
        blitTexture("cell_fill", x, y, 56, 20, fill);
        blitTexture("cell_edge", x, y, 56, 20, edge);
    }

    /** Tasarım x koordinatını ekran koordinatına çevirir. */
    public int toScreenX(int x) {
        // Same mapping as the pose set in beginFrame, so it is correct only for the current
        // frame's scale and offset.
        return Math.round((x + ox) * scale);
    }

    /** Tasarım y koordinatını ekran koordinatına çevirir. */
    public int toScreenY(int y) {
        return Math.round((y + oy) * scale);
    }

    public float getScale() {
        return scale;
    }

    /** 40x40 yuva. */
    public void drawSlotM(int x, int y) {
        blitTexture("slot_m", x, y, 40, 40);
    }

    /** 20x20 düğüm (dolgu + kenar). */
    public void drawNode(int x, int y, int fill, int edge) {
        blitTexture("node_fill", x, y, 20, 20, fill);
        blitTexture("node_edge", x, y, 20, 20, edge);
    }

    /** 16x16 beceri ikonu. */
    public void drawSkill(int x, int y, String skillId, int tint) {
        blitTexture("skills/" + skillId, x, y, 16, 16, tint);
    }

    /** 9x11 kilit simgesi. */
    public void drawLock(int x, int y, int tint) {
        blitTexture("lock", x, y, 9, 11, tint);
    }

    /** 60x14 birincil buton. */
    public void drawPrimary(int x, int y, String label, Runnable action) {
        blitTexture("button_60_primary", x, y, 60, 14);
        if (action != null && isHovered(x, y, 60, 14)) {
            fillRect(x + 2, y + 2, 56, 10, HOVER);
        }
        drawTextCenter(x + 30, y + 5, label, 0xFFFFF1C8, false);
        if (action != null) {
            hits.add(new Hit(x, y, 60, BUTTON_H, action));
        }
    }

    /** Metin + 9x9 para simgesi; dönüş = sonraki x. */
    public int drawCoinText(int x, int y, String text, int color, boolean bold) {
        drawText(x, y, text, color, bold);
        int coinx = x + textWidth(text, bold) + 2;
        // The coin sits 2px after the text and 1px higher; the return value is the coin's right
        // edge.
        blitTexture("coin", coinx, y - 1, 9, 9);
        return coinx + 9;
    }

    /** Çizim yapmadan yalnız tıklama alanı ekler. */
    public void addHitbox(int x, int y, int w, int h, Runnable action) {
        // The area is clickable even though nothing is drawn; it follows the same last-added-wins
        // rule in clickAt.
        hits.add(new Hit(x, y, w, h, action));
    }

    /** Fare üzerindeyse vurgu çizer. */
    public void drawHover(int x, int y, int w, int h) {
        if (isHovered(x, y, w, h)) {
            // Inset by 1px so the highlight does not cover a frame border.
            fillRect(x + 1, y + 1, w - 2, h - 2, HOVER);
        }
    }

    /**
     * Design-space rectangles with their click action or tooltip lines.
     */
    record Hit(int x, int y, int w, int h, Runnable action) {}
    record Tip(int x, int y, int w, int h, List<String> lines) {}
}
