/*
 * Drives hold-to-zoom: updateZoom, run once per frame, returns a multiplier that eases toward
 * 1/zoomFactor while the key is held and back to 1 after release. Starting a zoom turns on the
 * game's smooth camera and saves the old setting, which is restored only once the multiplier is
 * nearly 1 again; the factor then resets to 4. While zoom is held, onScroll moves the factor in
 * 0.6 steps between 1.5 and 15. registerKey must run before isZoomHeld can report true.
 */
package net.telnolix.hud.overlay;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

/**
 * Tuş basılıyken yakınlaştırma: çarpan yumuşakça hedefe yaklaşır, yakınlaştırma süresince
 * yumuşak kamera açılır; tekerlek yakınlaştırma oranını değiştirir.
 */
public final class ZoomController {
    private static final float DEFAULT_ZOOM_FACTOR = 4.0f;
    private static final float MIN_ZOOM_FACTOR = 1.5f;
    private static final float MAX_ZOOM_FACTOR = 15.0f;
    private static final float SMOOTH_SPEED = 22.0f;

    public static KeyMapping zoomKey;

    private static float currentZoomFactor = DEFAULT_ZOOM_FACTOR;
    private static float currentZoomMultiplier = 1.0f;
    private static long lastFrameNano = 0L;
    private static boolean wasZooming = false;
    private static boolean previousSmoothCamera = false;

    private ZoomController() {
    }

    public static void registerKey() {
        zoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.knglcraft.zoom",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_C,
                KnglCraftHudMod.HUD_KEY_CATEGORY));
    }

    public static boolean isZoomHeld() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.player.isDeadOrDying()) return false;
        if (client.gui.screen() != null) return false;
        return zoomKey != null && zoomKey.isDown();
    }

    /** Kare başına yakınlaştırma çarpanını günceller ve döndürür; bırakılınca çarpan 1'e
     *  yeterince dönünce yumuşak kamera eski haline getirilir. */
    public static float updateZoom() {
        long now = System.nanoTime();
        // Frame time in seconds from the nanoTime gap. The first call assumes about 16 ms, and
        // gaps above 50 ms are capped so a stall does not make the easing jump.
        float dt = lastFrameNano == 0L ? 0.016f : (float) ((now - lastFrameNano) / 1_000_000_000.0);
        lastFrameNano = now;
        if (dt > 0.05f) dt = 0.05f;

        boolean zoomHeld = isZoomHeld();
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.options != null) {
            if (zoomHeld && !wasZooming) {
                wasZooming = true;
                previousSmoothCamera = client.options.smoothCamera;
                client.options.smoothCamera = true;
            } else if (!zoomHeld && wasZooming && currentZoomMultiplier >= 0.98f) {
                wasZooming = false;
                client.options.smoothCamera = previousSmoothCamera;
                currentZoomFactor = DEFAULT_ZOOM_FACTOR;
            }
        }
        float target = zoomHeld ? (1.0f / currentZoomFactor) : 1.0f;
        // Easing that does not depend on frame rate: at dt = 0.016 it closes about 30% of the gap,
        // and at the 0.05 cap about 67%.
        currentZoomMultiplier += (target - currentZoomMultiplier)
                * (1.0f - (float) Math.exp(-SMOOTH_SPEED * dt));
        // Snaps to the target within 0.001 so the value settles exactly instead of creeping.
        if (Math.abs(currentZoomMultiplier - target) < 0.001f) currentZoomMultiplier = target;
        return currentZoomMultiplier;
    }

    /** Tekerlekle yakınlaştırma oranını ayarla; sadece tuş basılı iken etkilidir (yoksa kaydırma vanilla'ya kalır). */
    public static boolean onScroll(double vertical) {
        if (!isZoomHeld()) return false;
        if (vertical > 0) currentZoomFactor = Math.min(MAX_ZOOM_FACTOR, currentZoomFactor + 0.6f);
        else if (vertical < 0) currentZoomFactor = Math.max(MIN_ZOOM_FACTOR, currentZoomFactor - 0.6f);
        return true;
    }}
