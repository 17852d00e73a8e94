/*
 * Draws the live skill ribbon on the HUD from the controller's snapshot and settings. It skips
 * drawing during dialogue, on the editor and map screens, when the bar is disabled, or when
 * settings hide it for the current weapon and combat state. Cells come from HudLayout, built from
 * the settings and screen size. After each successful draw the rectangles and the time are
 * recorded, and getDrawnRects reports them for 250 ms.
 */
package net.telnolix.hud.overlay;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Beceri ribonu HUD katmanı. "cfg.enabled" kapalıyken çizilmez.
 */
@Environment(EnvType.CLIENT)
public final class SkillBarOverlay {

    /** Son çizilen ribon alanları. */
    private static volatile List<int[]> drawn = List.of();
    /**
     * Time of the last successful draw, read by getDrawnRects.
     */
    private static volatile long drawnAt;

    private SkillBarOverlay() {
    }

    /** Son 250 ms içinde çizilmişse ribon alanları, değilse boş liste. */
    public static List<int[]> getDrawnRects() {
        List<int[]> rects = drawn;
        // Drawn at 1000: a query at 1200 returns the rects and one at 1250 returns an empty list.
        return System.currentTimeMillis() - drawnAt < 250 ? rects : List.of();
    }

    public static void render(GuiGraphicsExtractor gg) {
        // Cleared first, so every early return leaves no rectangles.
        drawn = List.of();
        Minecraft mc = Minecraft.getInstance();
        HudSnapshot snapshot = SkillBarController.getState();
        if (snapshot == null || mc.player == null || snapshot.talking) {
            return;   // diyalogda çizilmez
        }
        Screen screen = mc.gui.screen();
        if (screen instanceof HudEditorScreen || screen instanceof WorldMapScreen) {
            return;   // düzenleyici veya harita ekranında çizilmez
        }
        SkillBarSettings conf = SkillBarController.getSettings();
        if (!conf.enabled || !conf.isVisibleNow(snapshot.holdingWeapon, snapshot.inCombat)) {
            return;
        }
        List<HudSnapshot.Slot> slots = snapshot.visibleSlots(conf);
        if (slots.isEmpty()) {
            return;
        }
        int scrW = gg.guiWidth();
        int scrH = gg.guiHeight();
        HudLayout.Layout layout = HudLayout.buildLayout(
                conf, comboNames(slots), scrW, scrH);
        // Percent to a fraction: 80 gives 0.8.
        float opacity = conf.effectiveOpacity(snapshot.inCombat) / 100f;
        SkillBarRenderer.drawBar(gg, mc.font, snapshot, slots, layout.cells(),
                SkillBarController.buildRenderParams(conf, opacity),
                System.currentTimeMillis(), scrW, scrH);
        // Stored as an unmodifiable copy of the layout's list.
        drawn = List.copyOf(layout.rects());
        drawnAt = System.currentTimeMillis();
    }

    /** Yuvaların combo adları. */
    static List<String> comboNames(List<HudSnapshot.Slot> slots) {
        return slots.stream().map(HudSnapshot.Slot::combo).toList();
    }
}
