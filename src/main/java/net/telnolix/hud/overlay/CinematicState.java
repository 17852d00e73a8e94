package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/**
 * Sinematik kamera durumu: oyunun sinematik (yumuşak) kamerası açıkken HUD çubukları çizilmez.
 */
@Environment(EnvType.CLIENT)
public final class CinematicState {
    private CinematicState() {}

    /** True while the game's cinematic (smooth) camera is on; ZoomController turns it on while zooming too. */
    public static boolean isActive() {
        Options options = Minecraft.getInstance().options;
        return options != null && options.smoothCamera;
    }
}
