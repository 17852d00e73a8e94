package net.telnolix.hud.mount;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.ui.ParchKit;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Model stage: draws floating-horse previews into slot rects.
 *
 * <p>Boxes are registered in base GUI coordinates via {@link #add} and
 * converted to screen pixels in {@link #render}, each scissored to its
 * visible part. The main horse can be spun by dragging and spins slowly
 * while hovered.
 */
@Environment(EnvType.CLIENT)
final class HorseStage {

    private final List<Box> boxes = new ArrayList<>();
    private float spin;
    private boolean dragging;
    private long last;
    /** clipped rect (x, y, w, h) of the main horse, used for hit-testing and hover. */
    private int[] mainBox;

    /** Clear before each (re)scan. */
    void clear() {
        boxes.clear();
        mainBox = null;
    }

    /**
     * Slot rects are in BASE GUI coords as (x, y, w, h); {@code clip} is the visible
     * part of the parent box (same coords, same layout). The rect is clipped to it before storing.
     */
    void add(int x, int y, int w, int h, String horseId, boolean main, int[] clip) {
        // Skips slots without an id and slots 4 units or smaller in either dimension.
        if (horseId == null || horseId.isEmpty() || w <= 4 || h <= 4) return;
        int cx = x, cy = y, cw = w, ch = h;
        if (clip != null) {
            int left = Math.max(x, clip[0]);
            int top = Math.max(y, clip[1]);
            // For example, a slot at x=10, w=50 inside a clip at x=0, w=40 keeps 10..40, so cw=30.
            int right = Math.min(x + w, clip[0] + clip[2]);
            int bottom = Math.min(y + h, clip[1] + clip[3]);
            if (right <= left || bottom <= top) return;   // slot entirely outside the clip
            cx = left;
            cy = top;
            cw = right - left;
            ch = bottom - top;
        }
        boxes.add(new Box(x, y, w, h, cx, cy, cw, ch, horseId.toUpperCase(Locale.ROOT), main));
        // If several main slots are added, the last one wins.
        if (main) mainBox = new int[] {cx, cy, cw, ch};
    }

    /** @return true consumed (drag started) */
    boolean press(ParchKit kit) {
        // Recomputed on every press, so a press outside the main box also clears any drag.
        dragging = mainBox != null && kit.in(mainBox[0], mainBox[1], mainBox[2], mainBox[3]);
        return dragging;
    }

    /** @return true consumed (drag active) */
    boolean drag(double dx) {
        if (!dragging) return false;
        // Adds 1.6 degrees of yaw per unit of dx.
        spin += (float) dx * 1.6f;
        return true;
    }

    void release() {
        dragging = false;
    }

    boolean over(ParchKit kit) {
        return mainBox != null && kit.in(mainBox[0], mainBox[1], mainBox[2], mainBox[3]);
    }

    void render(GuiGraphicsExtractor graphics, ParchKit kit) {
        long now = System.nanoTime();
        // Frame time is capped at 0.1 s so a stall can't jump the spin; the first frame adds
        // nothing.
        float dt = last == 0 ? 0f : Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;
        // Spins at 40 degrees per second while hovered, paused during a drag.
        if (!dragging && over(kit)) spin += dt * 40f;

        for (Box box : boxes) {
            // Preview size follows the full slot rect, converted to screen pixels.
            int size = Math.max(4, Math.round(Math.min(box.h * 0.30f, box.w * 0.30f) * kit.scale()));
            float yaw = box.main ? HorsePreview.YAW + spin : HorsePreview.YAW;
            // HorsePreview pushes its own scissor on the full slot inside this one, so drawing
            // stays within the visible part.
            graphics.enableScissor(kit.screenX(box.cx), kit.screenY(box.cy),
                    kit.screenX(box.cx + box.cw), kit.screenY(box.cy + box.ch));
            try {
                // The model is centered INSIDE THE SLOT rect (not the clipped part) so its size/position don't jump while scrolling.
                HorsePreview.render(graphics,
                        kit.screenX(box.x), kit.screenY(box.y),
                        kit.screenX(box.x + box.w), kit.screenY(box.y + box.h),
                        size, box.horseId, yaw);
            } finally {
                graphics.disableScissor();
            }
        }
    }

    // -- geometry --------------------------------------------------------

    /** x..h = the slot rect (horse centered here); cx..ch = the clipped VISIBLE part (scissor region). */
    private record Box(int x, int y, int w, int h, int cx, int cy, int cw, int ch,
                       String horseId, boolean main) {}
}
