package net.telnolix.hud.pause;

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
 * Draws the decorative frame around the pause menu widgets and, once the
 * server has synced lines via {@link PauseInfoPayload}, an info panel below it.
 */
public final class PauseMenuDecor {

    private static final Identifier FRAME =
            Identifier.fromNamespaceAndPath("knglcraft", "pause/frame");
    private static final Identifier CREST =
            Identifier.fromNamespaceAndPath("knglcraft", "pause/crest");
    private static final Identifier MEDALLION =
            Identifier.fromNamespaceAndPath("knglcraft", "pause/medallion");

    /** Native sprite size for the header crest. */
    private static final int CREST_W = 28;
    private static final int CREST_H = 11;
    /** Native sprite size for the side medallions. */
    private static final int MEDALLION_W = 13;
    private static final int MEDALLION_H = 11;

    /** Padding (px) between the widget bounds and the panel edge. */
    static final int PAD_X = 12;
    static final int PAD_TOP = 24;
    static final int PAD_BOTTOM = 10;
    /** Gap between the pause menu panel and the info panel below it. */
    static final int PANEL_GAP = 6;
    /** Vertical spacing between info lines. */
    static final int LINE_H = 12;

    /** Info lines most recently received from the server. */
    private static volatile List<String> infoLines = List.of();

    private PauseMenuDecor() {}

    /** Stores the info lines synced from the server. */
    public static void setInfoLines(List<String> lines) {
        // Stored as an immutable copy in a volatile field, so later changes by the caller don't
        // show. render reads the field once, so a frame always uses one list.
        infoLines = lines == null ? List.of() : List.copyOf(lines);
    }

    /** Clears the synced info lines. */
    public static void reset() {
        infoLines = List.of();
    }

    /**
     * Bounding box spanning all visible widgets except string labels,
     * widened by the frame padding.
     *
     * @return {@code { x, y, width, height }} or {@code null} if nothing is visible yet.
     */
    static int[] frameBounds(List<? extends GuiEventListener> children) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (GuiEventListener child : children) {
            // String labels are skipped so text such as the title does not stretch the frame.
            if (!(child instanceof AbstractWidget widget) || child instanceof StringWidget || !widget.visible) continue;
            minX = Math.min(minX, widget.getX());
            minY = Math.min(minY, widget.getY());
            maxX = Math.max(maxX, widget.getX() + widget.getWidth());
            maxY = Math.max(maxY, widget.getY() + widget.getHeight());
        }
        // Still MAX_VALUE means no visible widget was counted.
        if (minX == Integer.MAX_VALUE) return null;
        // Widgets spanning y 50 to 150 give 24 + 100 + 10 = 134.
        int height = PAD_TOP + maxY - minY + PAD_BOTTOM;
        return new int[]{minX - PAD_X, minY - PAD_TOP, maxX - minX + 2 * PAD_X, height};
    }

    /**
     * @param children widgets of the pause screen
     */
    public static void render(GuiGraphicsExtractor g, Font font, List<? extends GuiEventListener> children) {
        int[] bounds = frameBounds(children);
        if (bounds == null) return;
        int x = bounds[0];
        // Keep the frame at least 2px below the top edge.
        int y = Math.max(2, bounds[1]);
        int w = bounds[2];
        // Shrinks the height by however far y was pushed down, so the bottom edge stays put. For
        // example, bounds[1] = -5 gives y = 2 and 7px less height.
        int h = bounds[3] - (y - bounds[1]);

        // Main frame across the whole panel.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, FRAME, x, y, w, h);

        // Heraldic crest on the top border.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, CREST, x + w / 2 - CREST_W / 2, y - CREST_H + 4, CREST_W, CREST_H);

        // Medallions on the left and right borders.
        int midY = y + h / 2 - MEDALLION_H / 2;
        // Integer division gives 13 / 2 = 6, so the medallion is centred on the left border to
        // within a pixel.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION, x - MEDALLION_W / 2, midY, MEDALLION_W, MEDALLION_H);
        // The extra -1 accounts for the right border's last pixel column at x + w - 1.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION, x + w - MEDALLION_W / 2 - 1, midY, MEDALLION_W, MEDALLION_H);

        // Server-synced info — shown only once a sync has arrived.
        List<String> lines = infoLines;
        if (lines.isEmpty()) return;

        // Separate frame below the pause panel; the first line is the title
        // and is drawn in gold.
        int infoY = y + h + PANEL_GAP;
        // 22px of frame plus 12px per line, so 3 lines need 58px.
        int infoH = 22 + lines.size() * LINE_H;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, FRAME, x, infoY, w, infoH);
        // The first line sits 12px below the top of the info frame.
        int lineY = infoY + PAD_TOP - 12;
        for (int i = 0; i < lines.size(); i++) {
            g.centeredText(font, Component.literal(lines.get(i)), x + w / 2, lineY + i * LINE_H,
                    i == 0 ? 0xFFF0DCAA : 0xFFFFFFFF);
        }
    }
}
