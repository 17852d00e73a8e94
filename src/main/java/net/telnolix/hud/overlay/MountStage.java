package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Binek panelinin at önizleme sahnesi: eklenen kutulara atları çizer. Ana at sürüklenerek döndürülür, imleç üstündeyken
 * kendiliğinden döner.
 */
@Environment(EnvType.CLIENT)
final class MountStage {

    /** Bir at için çizim dikdörtgeni + scissor ile kırpılmış görünür alan (cx, cy, cw, ch). */
    record Box(int x, int y, int w, int h, int cx, int cy, int cw, int ch,
               String tier, String name, boolean main) {}

    private final java.util.List<Box> boxes = new ArrayList<>();
    private float spin;               // ana atın ek dönüş açısı: sürükleme ve hover ile artar
    private boolean dragging;         // ana at sürükleniyor mu
    private long last;                // delta-time için
    private int[] mainBox;            // hover/sürükleme testi {cx,cy,cw,ch}

    void clearBoxes() { boxes.clear(); mainBox = null; }

    void addBox(int x, int y, int w, int h, String type, boolean main, int[] clip) {
        addBox(x, y, w, h, type, null, main, clip);
    }

    /** Atı ekle; clip varsa yalnız onunla kesişen alan çizilir, kesişim yoksa eklenmez. */
    void addBox(int x, int y, int w, int h, String type, String name, boolean main, int[] clip) {
        // Boxes with no type, or 4 px or less on either side, are dropped, so the model scale
        // below never works on a box with no room.
        if (type == null || type.isEmpty() || w <= 4 || h <= 4) return;
        int vx = x, vy = y, vw = w, vh = h;
        if (clip != null) {
            int nx = Math.max(x, clip[0]), ny = Math.max(y, clip[1]);
            int nx2 = Math.min(x + w, clip[0] + clip[2]), ny2 = Math.min(y + h, clip[1] + clip[3]);
            // A box that lies wholly outside the clip is not added, so the scissor never gets an
            // empty rectangle. Example: box x=10, w=50 and clip x=40, w=100 leave a visible strip
            // from 40 to 60, so vw=20.
            if (nx2 <= nx || ny2 <= ny) return;
            vx = nx; vy = ny; vw = nx2 - nx; vh = ny2 - ny;
        }
        boxes.add(new Box(x, y, w, h, vx, vy, vw, vh, type.toUpperCase(Locale.ROOT), name, main));
        // Only the last main box added counts for hover and drag. clearBoxes resets it every
        // frame.
        if (main) mainBox = new int[]{vx, vy, vw, vh};
    }

    /** İmleç ana atın üstündeyse sürüklemeyi başlatır. */
    boolean beginDrag(HudPanelRenderer k) {
        dragging = mainBox != null && k.isHovered(mainBox[0], mainBox[1], mainBox[2], mainBox[3]);
        return dragging;
    }

    /** Sürüklenirken yatay hareket kadar döndür. Etkilediyse true. */
    boolean dragBy(double dx) {
        if (!dragging) return false;
        // Each pixel of horizontal drag turns the horse 1.6 degrees. spin is never wrapped, so it
        // grows without limit.
        spin += (float) dx * 1.6f;
        return true;
    }

    void endDrag() { dragging = false; }

    /** İmleç ana atın üstünde mi. */
    boolean isMainHovered(HudPanelRenderer k) {
        return mainBox != null && k.isHovered(mainBox[0], mainBox[1], mainBox[2], mainBox[3]);
    }

    void render(GuiGraphicsExtractor g, HudPanelRenderer k) {
        long t = System.nanoTime();
        // The first frame gets dt=0. dt is capped at 0.1 s, so after a stall the hover spin jumps
        // at most 4 degrees.
        float dt = last == 0 ? 0f : Math.min(0.1f, (t - last) / 1_000_000_000f);
        last = t;
        // Sürüklenmiyorken imleç ana atın üstündeyse saniyede 40 derece döner.
        if (!dragging && isMainHovered(k)) spin += dt * 40f;
        for (Box b : boxes) {
            // Model size is 30% of the box's shorter side times the panel scale, and at least 4. A
            // 146×146 box at scale 1 gives 44.
            int m = Math.max(4, Math.round(Math.min(b.h * 0.30f, b.w * 0.30f) * k.getScale()));
            float ang = b.main ? (-135f + spin) : -135f;
            // Yalnız kırpılmış görünür alan çizilir.
            g.enableScissor(k.toScreenX(b.cx), k.toScreenY(b.cy),
                    k.toScreenX(b.cx + b.cw), k.toScreenY(b.cy + b.ch));
            // finally pops the scissor even if drawing throws, so the next box and the rest of the
            // frame are not clipped.
            try {
                HorsePreview.drawHorsePreviewNamed(g,
                        k.toScreenX(b.x), k.toScreenY(b.y), k.toScreenX(b.x + b.w), k.toScreenY(b.y + b.h),
                        m, b.tier, b.name, ang);
            } finally {
                g.disableScissor();
            }
        }
    }
}
