/*
 * Zooms smoothly while the zoom key is held. updateAndGetZoomMultiplier is called per frame and
 * eases a multiplier toward 1/zoomFactor, and onMouseScroll changes the factor. All state sits in
 * static fields shared by these calls. init must run first to register the key; until it does,
 * isZoomActive returns false.
 */
package net.telnolix.hud.zoom;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * C 키를 누르고 있는 동안 부드럽게 확대한다. 마우스 휠로 배율을 조절하고, 확대 중에는 스무스 카메라를 사용한다.
 */
public final class ZoomManager {
    private static final float DEFAULT_ZOOM_FACTOR = 4.0f;
    private static final float MIN_ZOOM_FACTOR = 1.5f;
    private static final float MAX_ZOOM_FACTOR = 15.0f;
    /**
     * Rate for the exponential easing; a larger value reaches the target faster.
     */
    private static final float SMOOTH_SPEED = 22f;

    public static KeyMapping zoomKey;

    private static float currentZoomFactor = DEFAULT_ZOOM_FACTOR;
    private static float currentZoomMultiplier = 1.0f;
    /**
     * Zero means no frame has been seen yet, and the first update then assumes 16 ms.
     */
    private static long lastFrameNano = 0L;

    private static boolean wasZooming = false;
    private static boolean previousSmoothCamera = false;

    private ZoomManager() {}

    public static void init() {
        zoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.knglcraft.zoom",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_C,
                KnglCraftHudMod.HUD_KEY_CATEGORY
        ));
    }

    public static boolean isZoomActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.player.isDeadOrDying()) {
            return false;
        }
        if (mc.gui.screen() != null) {
            return false;
        }
        return zoomKey != null && zoomKey.isDown();
    }

    public static float updateAndGetZoomMultiplier() {
        long now = System.nanoTime();
        // dt is capped at 50 ms so that a stall does not jump the multiplier in one step.
        float dt = lastFrameNano == 0L ? 0.016f : (float)((now - lastFrameNano) / 1_000_000_000.0);
        lastFrameNano = now;
        if (dt > 0.05f) {
            dt = 0.05f;
        }

        boolean zooming = isZoomActive();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.options != null) {
            // When zoom starts, the user's smooth-camera setting is saved and smooth camera is
            // turned on. After release, that setting is restored and the factor reset to 4 only
            // once the multiplier has eased back to at least 0.98.
            if (zooming && !wasZooming) {
                wasZooming = true;
                previousSmoothCamera = mc.options.smoothCamera;
                mc.options.smoothCamera = true;
            } else if (!zooming && wasZooming && currentZoomMultiplier >= 0.98f) {
                wasZooming = false;
                mc.options.smoothCamera = previousSmoothCamera;
                currentZoomFactor = DEFAULT_ZOOM_FACTOR;
            }
        }

        float target = zooming ? (1.0f / currentZoomFactor) : 1.0f;
        // This easing does not depend on frame rate. At dt 0.016, alpha is about 0.30, so one
        // frame moves the multiplier from 1.0 toward 0.25 to about 0.78.
        float alpha = 1.0f - (float)Math.exp(-SMOOTH_SPEED * dt);
        currentZoomMultiplier += (target - currentZoomMultiplier) * alpha;

        // Snaps to the target within 0.001 so the value settles exactly.
        if (Math.abs(currentZoomMultiplier - target) < 0.001f) {
            currentZoomMultiplier = target;
        }

        return currentZoomMultiplier;
    }

    /**
     * Returns true while zoom is active, so the caller can consume the scroll. Each call moves the
     * factor by 0.6, clamped to 1.5–15, so 4.0 scrolled up becomes 4.6.
     */
    public static boolean onMouseScroll(double scrollAmount) {
        if (!isZoomActive()) {
            return false;
        }
        if (scrollAmount > 0.0) {
            currentZoomFactor = Math.min(MAX_ZOOM_FACTOR, currentZoomFactor + 0.6f);
        } else if (scrollAmount < 0.0) {
            currentZoomFactor = Math.max(MIN_ZOOM_FACTOR, currentZoomFactor - 0.6f);
        }
        return true;
    }
}
