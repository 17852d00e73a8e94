package net.telnolix.hud.overlay;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Draws sprite frames around the pause menu's existing widgets, with a crest on top,
 * medallions on the sides and an optional info panel below.
 *
 * <p>Geometry comes from the live widgets' bounds each frame, so the frame follows
 * the layout's size.
 */
public final class PauseMenuRenderer {
    private static final Identifier FRAME = Identifier.fromNamespaceAndPath("knglcraft", "pause/frame");
    private static final Identifier CREST = Identifier.fromNamespaceAndPath("knglcraft", "pause/crest");
    private static final Identifier MEDALLION = Identifier.fromNamespaceAndPath("knglcraft", "pause/medallion");

    /** Crest and medallion sprite sizes. */
    private static final int CREST_W = 28, CREST_H = 11;
    private static final int MEDALLION_W = 13, MEDALLION_H = 11;

    /** Around the content widgets: title above, padding around the panel. */
    static final int PAD_X = 12, PAD_TOP = 24, PAD_BOTTOM = 10;

    /** Info panel below the main frame. */
    static final int PANEL_GAP = 6, LINE_H = 12;

    /**
     * volatile so a list set on another thread is seen by the render thread. The list is always
     * replaced whole, never modified.
     */
    private static volatile List<String> infoLines = List.of();

    private PauseMenuRenderer() {}

    /** Replaces the info lines shown below the frame. */
    public static void setInfoLines(List<String> lines) {
        // The immutable copy keeps later changes by the caller out of the drawn lines. List.copyOf
        // throws on null elements.
        infoLines = lines == null ? List.of() : List.copyOf(lines);
    }

    /** Clears the info lines. */
    public static void clearInfoLines() {
        infoLines = List.of();
    }

    /** {x, y, w, h} spanning the visible non-text widgets plus the pad border. */
    static int[] computeBounds(List<? extends GuiEventListener> widgets) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (GuiEventListener w : widgets) {
            // Text-only StringWidgets and hidden widgets do not count toward the bounds.
            if (!(w instanceof AbstractWidget aw) || w instanceof StringWidget || !aw.visible) continue;
            left = Math.min(left, aw.getX());
            top = Math.min(top, aw.getY());
            right = Math.max(right, aw.getX() + aw.getWidth());
            bottom = Math.max(bottom, aw.getY() + aw.getHeight());
        }
        // Left is still at its sentinel when no widget qualified, so the caller skips drawing.
        if (left == Integer.MAX_VALUE) return null;
        // Example: widgets spanning x 100..300 and y 80..200 give {88, 56, 224, 154}.
        return new int[]{left - PAD_X, top - PAD_TOP, right - left + PAD_X * 2, bottom - top + PAD_TOP + PAD_BOTTOM};
    }

    /**
     * One frame under the widgets, medallions at the panel's mid-height, the crest
     * above the top edge — and, when info lines are set, a second frame below with
     * one row per line, the first one highlighted.
     */
    public static void render(GuiGraphicsExtractor g, Font font, List<? extends GuiEventListener> widgets) {
        int[] b = computeBounds(widgets);
        if (b == null) return;
        int x = b[0];
        // Keep the frame top on screen.
        int y = Math.max(2, b[1]);
        int w = b[2];
        // Example: b[1] = -5 and b[3] = 150 give y = 2 and h = 143, so the bottom stays at 145.
        int h = b[3] + (b[1] - y); // compensate the clamp so the bottom stays put

        g.blitSprite(RenderPipelines.GUI_TEXTURED, FRAME, x, y, w, h);

        // Centred horizontally and raised so only its bottom 4 pixels overlap the frame's top
        // edge.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, CREST,
                x + w / 2 - CREST_W / 2, y - CREST_H + 4, CREST_W, CREST_H);
        // Medallions straddle the left and right edges at mid-height. The right one sits 1 pixel
        // further left.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION,
                x - MEDALLION_W / 2, y + h / 2 - MEDALLION_H / 2, MEDALLION_W, MEDALLION_H);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION,
                x + w - MEDALLION_W / 2 - 1, y + h / 2 - MEDALLION_H / 2, MEDALLION_W, MEDALLION_H);

        // Read once, so the loop uses one list even if setInfoLines replaces it meanwhile.
        List<String> lines = infoLines;
        if (lines.isEmpty()) return;
        // Second frame: one row per info line.
        int lx = x;
        int lw = w;
        // Example: 3 lines give 22 + 3 * 12 = 58 pixels, with the first row one LINE_H below the
        // panel top.
        int lh = 22 + lines.size() * LINE_H;
        int ly = y + h + PANEL_GAP;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, FRAME, lx, ly, lw, lh);
        int textY = ly + LINE_H;
        for (int i = 0; i < lines.size(); i++) {
            g.centeredText(font, Component.literal(lines.get(i)), lx + lw / 2,
                    textY + i * LINE_H, i == 0 ? 0xFFF0DCAA : 0xFFFFFFFF);
        }
    }
}
