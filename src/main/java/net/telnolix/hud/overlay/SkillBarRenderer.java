/*
 * Draws the skill bar HUD from a HudSnapshot, using the options passed for each frame. drawBar
 * pairs each slot with a layout cell, pushes a translate-and-scale matrix through beginSlot, draws
 * in local 20x20 coordinates, then pops the matrix. The chain chip is drawn in a second pass after
 * the loop. Each static entry point builds a short-lived instance holding the clamped opacity,
 * which the colour helpers multiply into every drawn colour through applyAlpha. drawPreview
 * repeats the same push, draw and pop sequence with only the empty frame.
 */
package net.telnolix.hud.overlay;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Pure GUI drawing for the skill bar: dark rimmed 20px slots, gold selection
 *  outline with a ~1.2s pulse, grayed icons + level text when not learned, a
 *  pie-wipe cooldown sweep, a centered cooldown timer, a pixel padlock (timer
 *  suppressed while locked), a ready flash, key badges and the chain chip. */
@Environment(EnvType.CLIENT)
public final class SkillBarRenderer {
    /**
     * Colours are ARGB ints; the top byte is alpha, which applyAlpha scales again by the
     * renderer's opacity.
     */
    static final int RIM = 0xFF8C6A36;
    static final int WELL_TOP = 0xFF211A13;
    static final int WELL_BOTTOM = 0xFF16110D;
    static final int INNER_SHADOW = 0x8C000000;
    static final int GOLD = 0xFFF0C766;
    static final int GOLD_HI = 0xFFF0D493;
    static final int MUTED = 0xFFA8957A;
    static final int WHITE = 0xFFFFFFFF;
    static final int INK = 0xFF000000;
    static final int SWEEP = 0xBD080604;
    static final int MANA = 0x613C6EBE;
    static final int LOCK = 0xFFE0715A;
    static final int LOCK_HOLE = 0xFF3A1A14;
    static final int CAP_FACE = 0xFF0F0B08;
    static final int CAP_EDGE = 0xFF5C4626;
    static final int CHIP_FACE = 0xEB0F0B08;
    public static final int CHIP_H = 20;
    /**
     * Length of the ready flash; drawSlot draws it only while elapsed time is in [0, FLASH_MS).
     */
    public static final int FLASH_MS = 500;
    /**
     * A 7x7 padlock bitmap where '#' marks a drawn pixel; the shackle is in the top three rows and
     * the body in the rest.
     */
    private static final String[] LOCK_ART = {"..###..", ".#...#.", ".#...#.", "#######",
            "###.###", "###.###", "#######"};

    private final GuiGraphicsExtractor extractor;
    private final Font font;
    private final float alpha;

    private SkillBarRenderer(GuiGraphicsExtractor extractor, Font font, float alpha) {
        this.extractor = extractor;
        this.font = font;
        // Clamped to [0, 1] so withAlpha scales a byte by at most 1; for example, 1.5 becomes 1.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    /** Renders the bar. {@code slots} come paired with {@code cells} (same
     *  order); the chain chip is drawn for the head slot when active. */
    public static void drawBar(GuiGraphicsExtractor extractor, Font font, HudSnapshot snapshot,
                               List<HudSnapshot.Slot> slots, List<HudLayout.Cell> cells, SkillBarOptions options,
                               long nowMs, int fontY, int descY) {
        // Skips the whole bar when there are no slots or the bar is almost fully transparent.
        if (slots.isEmpty() || options.alpha() <= 0.01f) return;
        SkillBarRenderer renderer = new SkillBarRenderer(extractor, font, options.alpha());
        // Taking the shorter list means mismatched sizes never index past either list; extra
        // entries are ignored.
        int n = Math.min(slots.size(), cells.size());
        HudSnapshot.Chain ch = snapshot == null ? null : snapshot.chain;
        boolean chainActive = ch != null && ch.open(nowMs);
        int headIndex = -1;
        for (int i = 0; i < n; i++) {
            HudSnapshot.Slot slot = slots.get(i);
            // A slot is the chain head when its combo equals the open chain's root; if several
            // match, headIndex keeps the last one.
            boolean selected = chainActive && slot.combo().equals(ch.root());
            if (selected) headIndex = i;
            renderer.beginSlot(cells.get(i));
            renderer.drawSlot(0, 0, slot, snapshot, options, selected, nowMs);
            // Matches the push in beginSlot; without it, each cell's transform would stack onto
            // the next cell's.
            extractor.pose().popMatrix();
        }
        // The chip is drawn after all slots, so slots drawn later in the loop cannot cover it.
        if (headIndex >= 0 && options.chip()) {
            renderer.beginSlot(cells.get(headIndex));
            renderer.drawChainHighlight(ch, cells.get(headIndex), nowMs, fontY, descY);
            extractor.pose().popMatrix();
        }
    }

    /** Settings-preview frame for each slot cell (local 20x20 coordinates). */
    public static void drawPreview(GuiGraphicsExtractor extractor, Font font,
                                   List<HudLayout.Cell> cells, float alpha) {
        // Unlike drawBar, there is no near-zero opacity cutoff here; zero alpha still issues the
        // draws, fully transparent.
        SkillBarRenderer renderer = new SkillBarRenderer(extractor, font, alpha);
        for (HudLayout.Cell cell : cells) {
            renderer.beginSlot(cell);
            renderer.drawFrame(0, 0);
            extractor.pose().popMatrix();
        }
    }

    // --- slot body ---------------------------------------------------------------
    private void beginSlot(HudLayout.Cell cell) {
        // The scale transform is per slot; callers pop the matrix afterwards.
        extractor.pose().pushMatrix();
        // Translating before scaling keeps the cell position in screen units and scales the slot
        // around its top-left corner.
        extractor.pose().translate(cell.x(), cell.y());
        extractor.pose().scale(cell.scale(), cell.scale());
    }

    private void drawFrame(int rx, int ry) {
        // A 1px rim around an 18x18 gradient well, with a translucent ring over the well's edge.
        fillRect(rx, ry, 20, 20, RIM);
        fillGradientRect(rx + 1, ry + 1, 18, 18, WELL_TOP, WELL_BOTTOM);
        drawBorder(rx + 1, ry + 1, 18, 18, INNER_SHADOW); // inset ring
    }

    private void drawSlot(int rx, int ry, HudSnapshot.Slot slot, HudSnapshot snap,
                          SkillBarOptions opt, boolean selected, long nowMs) {
        boolean learned = slot.learned();
        // Lock state only applies to learned slots; unlearned slots show their level label
        // instead.
        boolean locked = snap != null && snap.locked && learned;
        boolean cooling = learned && slot.cooling(nowMs);
        boolean noMana = opt.manaWarn() && snap != null && snap.lacksMana(slot, opt.mana(), nowMs);

        drawFrame(rx, ry);

        // The 16x16 icon sits 2px inside the 20px frame.
        int ix = rx + 2;
        int iy = ry + 2;
        // The branch order sets precedence: not learned, then locked, then short of mana, then
        // normal.
        if (!learned) {
            drawIcon(slot.id(), ix, iy, 0.35f, true);
        } else if (locked) {
            drawIcon(slot.id(), ix, iy, 0.45f, true);
        } else if (noMana) {
            // The mana case layers three draws: the colour icon at 0.7 brightness, the gray icon
            // at 0.7, then a translucent blue wash.
            drawIcon(slot.id(), ix, iy, 0.7f, false);
            drawTintedIcon(slot.id(), ix, iy, 0.7f, 0.7f);
            fillRect(ix, iy, 16, 16, MANA);
        } else {
            drawIcon(slot.id(), ix, iy, 1f, false);
        }

        if (cooling) drawSweep(ix, iy, slot.fraction(nowMs));
        // The sweep still shows under the lock; only the timer text is hidden.
        if (cooling && !locked) drawTimer(rx, ry, slot.remainingMs(nowMs), opt.comma());
        if (locked) drawLock(rx + 6, ry + 6);
        if (!learned) {
            String label = SkillBarController.getLevelLabel(slot.requiredLevel());
            // Centring example: a label 9px wide starts at (20 - 9) / 2 = 5.
            int tw = TextRenderer.width(label);
            // Black copy one pixel down-right as a shadow, then the label.
            drawBackdropText(label, rx + (20 - tw) / 2 + 1, ry + 7 + 1, INK);
            drawBackdropText(label, rx + (20 - tw) / 2, ry + 7, MUTED);
        }

        if (selected) {
            // Selection outline with a ~1.2s sine pulse.
            float pulse = (float) (0.65 + 0.35 * Math.sin((nowMs / 1000.0) * Math.PI * 2.0 / 1.2));
            // GOLD's alpha of 255 times 0.16 at full pulse gives an outer ring alpha of about 41.
            drawBorder(rx - 3, ry - 3, 26, 26, withAlpha(GOLD, 0.16f * pulse));
            drawBorder(rx - 2, ry - 2, 24, 24, withAlpha(GOLD, 0.45f * pulse));
            drawBorder(rx - 1, ry - 1, 22, 22, GOLD); // 1px stroke
        }

        if (opt.readyFlash() && learned) {
            Long start = opt.flashStart() == null ? null : opt.flashStart().apply(slot.combo());
            // A start of 0 or less means no flash is pending.
            if (start != null && start > 0 && nowMs >= start && nowMs - start < FLASH_MS) {
                float t = (nowMs - start) / (float) FLASH_MS;
                // The envelope holds at 1 for the first 20% (100ms), then falls linearly to 0; at
                // t = 0.6 it is 0.5.
                float env = t < 0.2f ? 1.0f : 1.0f - (t - 0.2f) / 0.8f;
                fillRect(ix, iy, 16, 16, withAlpha(GOLD_HI, 0.30f * env));
                drawBorder(rx - 4, ry - 4, 28, 28, withAlpha(GOLD, 0.18f * env));
                drawBorder(rx - 3, ry - 3, 26, 26, withAlpha(GOLD, 0.40f * env));
                drawBorder(rx - 2, ry - 2, 24, 24, withAlpha(GOLD, 0.75f * env));
                drawBorder(rx - 1, ry - 1, 22, 22, withAlpha(GOLD_HI, env));
            }
        }

        if (opt.keys()) {
            // A keyLabel function, when given, replaces the slot's own key; a null or empty result
            // draws no badge.
            String keyText = opt.keyLabel() == null ? slot.key() : opt.keyLabel().apply(slot);
            if (keyText != null && !keyText.isEmpty()) drawKeyBadge(rx, ry, keyText);
        }
    }

    /** Pie wipe: shades every icon pixel whose clockwise angle from the top
     *  lies past the remaining arc, drawn as one horizontal run per row. */
    private void drawSweep(int ix, int iy, double fraction) {
        // Fraction is the shaded share of the icon: 0 draws nothing, and values from 0.999 up fill
        // the whole square, corners included.
        if (fraction <= 0.0) return;
        if (fraction >= 0.999) {
            fillRect(ix, iy, 16, 16, SWEEP);
            return;
        }
        // Pixels at or past the unshaded arc are shaded; for example, fraction 0.25 gives arc
        // 1.5π, so only the top-left quarter is shaded.
        double arc = (1.0 - fraction) * Math.PI * 2.0;
        for (int dy = 0; dy < 16; dy++) {
            int k = -1;
            // dx runs to 16 inclusive, so column 16 acts as an unshaded sentinel that closes a run
            // touching the right edge.
            for (int dx = 0; dx <= 16; dx++) {
                boolean tail = false;
                if (dx < 16) {
                    // The angle is taken from the icon centre (8, 8), clockwise from the top: top
                    // is 0, right π/2, bottom π, and left -π/2, wrapped to 3π/2 below.
                    double angle = Math.atan2((dx + 0.5) - 8, -((dy + 0.5) - 8));
                    if (angle < 0) angle += Math.PI * 2.0;
                    tail = angle >= arc;
                }
                if (tail && k < 0) k = dx;
                if (!tail && k >= 0) {
                    fillRect(ix + k, iy + dy, dx - k, 1, SWEEP);
                    k = -1;
                }
            }
        }
    }

    /** Centered timer text with a 1px black outline. */
    private void drawTimer(int rx, int ry, long remainingMs, boolean comma) {
        String text = KeyLabels.formatSeconds(remainingMs, comma);
        if (text.isEmpty()) return;
        // Example: a text width of 13 gives (20 - 12 + 1) / 2 = 4.
        int centeredX = rx + (20 - (font.width(text) - 1) + 1) / 2;
        int ty = ry + 6;
        // Low remaining time switches the text from white to bright gold.
        int color = KeyLabels.isLowTime(remainingMs) ? GOLD_HI : WHITE;
        int outline = applyAlpha(INK);
        // Outline from the four neighbours plus an extra down-right copy.
        extractor.text(font, text, centeredX - 1, ty, outline, false);
        extractor.text(font, text, centeredX + 1, ty, outline, false);
        extractor.text(font, text, centeredX, ty - 1, outline, false);
        extractor.text(font, text, centeredX, ty + 1, outline, false);
        extractor.text(font, text, centeredX + 1, ty + 1, outline, false);
        extractor.text(font, text, centeredX, ty, applyAlpha(color), false);
    }

    private void drawLock(int ox, int oy) {
        // The first pass draws every black outline before any red pixel, so outlines never cover
        // neighbouring lock pixels.
        for (int pass = 0; pass < 2; pass++) {
            for (int row = 0; row < LOCK_ART.length; row++) {
                for (int col = 0; col < LOCK_ART[row].length(); col++) {
                    if (LOCK_ART[row].charAt(col) != '#') continue;
                    if (pass == 0) {
                        fillRect(ox + col - 1, oy + row, 1, 1, INK);
                        fillRect(ox + col + 1, oy + row, 1, 1, INK);
                        fillRect(ox + col, oy + row - 1, 1, 1, INK);
                        fillRect(ox + col, oy + row + 1, 1, 1, INK);
                    } else {
                        fillRect(ox + col, oy + row, 1, 1, LOCK);
                    }
                }
            }
        }
        // The 1x2 keyhole fills the '.' gaps at column 3 in rows 4 and 5 of the body.
        fillRect(ox + 3, oy + 4, 1, 2, LOCK_HOLE);
    }

    private void drawKeyBadge(int rx, int ry, String label) {
        // Small gold key label on a capped plate at the slot's bottom-right corner.
        int w = TextRenderer.width(label) + 4;
        int h = 9;
        int bx = rx + 20 - w;
        // The badge's right edge lines up with the slot, and its bottom sits 3px below it; with h
        // = 9, by = ry + 14.
        int by = ry + 20 + 3 - h;
        fillRect(bx, by, w, h, CAP_EDGE);
        fillRect(bx + 1, by + 1, w - 2, h - 2, CAP_FACE);
        drawBackdropText(label, bx + 2, by + 2, GOLD_HI);
    }

    // --- chain chip --------------------------------------------------------------
    private void drawChainHighlight(HudSnapshot.Chain ch, HudLayout.Cell cell,
                                    long nowMs, int fontY, int descY) {
        String keyLabel = ch.key() == null ? "" : ch.key();
        int textW = Math.max(0, font.width(keyLabel) - 1);
        // Width is a 2px pad, the 16px icon and a 3px gap (21), then the text and 4px of trailing
        // pad.
        int w = 21 + textW + 4;
        int h = CHIP_H;
        // The returned x and y are used inside the head cell's pushed transform.
        int[] pos = HudLayout.chipOffset(cell, w, h, fontY, descY);
        int bx1 = pos[0];
        int by1 = pos[1];
        // The chip pulse runs from 0.6 to 1.0 over the same 1.2s period as the slot outline.
        float pulse = (float) (0.6 + 0.4 * Math.sin((nowMs / 1000.0) * Math.PI * 2.0 / 1.2));
        // Outer glow then the gold plate.
        drawBorder(bx1 - 2, by1 - 2, w + 4, h + 4, withAlpha(GOLD, 0.12f * pulse));
        drawBorder(bx1 - 1, by1 - 1, w + 2, h + 2, withAlpha(GOLD, 0.35f * pulse));
        fillRect(bx1, by1, w, h, GOLD);
        fillRect(bx1 + 1, by1 + 1, w - 2, h - 2, CHIP_FACE);
        drawIcon(ch.id(), bx1 + 2, by1 + 2, 1f, false);
        extractor.text(font, keyLabel, bx1 + 2 + 16 + 3, by1 + 6, applyAlpha(GOLD_HI), true);
        // Remaining-time strip near the bottom edge: faint gold track with fill.
        int stripY = by1 + h - 2;
        int stripW = w - 4;
        // Example: with stripW = 30 and left returning 0.5, fill is 15px.
        int fill = (int) Math.round(stripW * ch.left(nowMs));
        fillRect(bx1 + 2, stripY, stripW, 1, withAlpha(GOLD, 0.25f));
        if (fill > 0) fillRect(bx1 + 2, stripY, fill, 1, GOLD);
    }

    // --- icons -------------------------------------------------------------------
    private void drawIcon(String id, int ix, int iy, float brightness, boolean gray) {
        if (gray) {
            drawTintedIcon(id, ix, iy, brightness, 1f);
            return;
        }
        // Without a colour icon nothing is drawn, leaving the empty well.
        if (!SkillIconCache.hasSkillIcon(id)) return; // empty well is the fallback
        // Brightness scales each RGB channel of the tint; 0.7 gives 179.
        int c = Math.round(255f * brightness);
        extractor.blit(RenderPipelines.GUI_TEXTURED, SkillIconCache.skillTexture(id),
                ix, iy, 0f, 0f, 16, 16, 16, 16, applyAlpha(0xFF000000 | (c << 16) | (c << 8) | c));
    }

    private void drawTintedIcon(String id, int ix, int iy, float brightness, float sat) {
        Identifier tex = SkillIconCache.grayIcon(id);
        // Without a gray texture, it falls back to the colour icon dimmed by a further 0.8, and
        // sat is not applied.
        if (tex == null) {
            if (SkillIconCache.hasSkillIcon(id)) drawIcon(id, ix, iy, brightness * 0.8f, false);
            return;
        }
        int c = Math.round(255f * brightness);
        // sat only scales the tint's alpha, and applyAlpha then multiplies in the renderer
        // opacity.
        int color = applyAlpha(withAlpha(0xFF000000 | (c << 16) | (c << 8) | c, sat));
        extractor.blit(RenderPipelines.GUI_TEXTURED, tex, ix, iy, 0f, 0f, 16, 16, 16, 16, color);
    }

    private void drawBackdropText(String text, int x, int y, int color) {
        int c = applyAlpha(color);
        // Each glyph rectangle from TextRenderer is filled directly in one flat colour.
        TextRenderer.rasterize(text, x, y, (rx, ry, rw, rh) -> extractor.fill(rx, ry, rx + rw, ry + rh, c));
    }

    // --- primitives --------------------------------------------------------------
    private void fillRect(int x, int y, int width, int height, int color) {
        // Zero or negative sizes draw nothing; drawBorder relies on this for its side strips when
        // height is below 3.
        if (width <= 0 || height <= 0) return;
        extractor.fill(x, y, x + width, y + height, applyAlpha(color));
    }

    private void fillGradientRect(int x, int y, int width, int height, int top, int bottom) {
        if (width <= 0 || height <= 0) return;
        extractor.fillGradient(x, y, x + width, y + height, applyAlpha(top), applyAlpha(bottom));
    }

    private void drawBorder(int x, int y, int width, int height, int color) {
        fillRect(x, y, width, 1, color);
        fillRect(x, y + height - 1, width, 1, color);
        // The side strips skip the corner rows, so translucent corner pixels are not blended
        // twice.
        fillRect(x, y + 1, 1, height - 2, color);
        fillRect(x + width - 1, y + 1, 1, height - 2, color);
    }

    private static int withAlpha(int argb, float multiplier) {
        // Multiplies the existing alpha and clamps it to a byte; for example, 0xBD (189) times 0.5
        // rounds to 95.
        int a = Math.max(0, Math.min(255, Math.round((argb >>> 24) * multiplier)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private int applyAlpha(int argb) {
        return withAlpha(argb, alpha);
    }

    /** Per-frame options for drawing the bar. */
    public record SkillBarOptions(boolean keys, boolean readyFlash, boolean manaWarn, boolean comma,
                                  int mana, float alpha,
                                  Function<String, Long> flashStart,
                                  Function<HudSnapshot.Slot, String> keyLabel,
                                  boolean chip) {
    }
}
