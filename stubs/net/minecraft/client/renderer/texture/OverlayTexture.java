// Stand-in for Minecraft's OverlayTexture in this project: the "no overlay" packed value.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
