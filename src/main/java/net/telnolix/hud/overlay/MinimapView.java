package net.telnolix.hud.overlay;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Tile haritası görünüm durumu: dünya-blok merkezi, zoom ve ekran dikdörtgeni.
 *
 * <p>Zoom değeri = blok başına ekran pikseli.
 * Bir tile görüntüsü 512 dünya bloğunu kaplar.
 */
public final class MinimapView {

    /** Tile olmayan yerlerde zemin dolgusu (deniz mavisi). */
    public static final int SEA = 0xFF3565C3;
    /** Boş alan rengi. */
    public static final int VOID = 0xFF0E0B08;

    public static final double MIN_ZOOM = 0.025;
    /**
     * Varsayılan yakınlaşma sınırı; görünüm başına sınır için bkz. {@link #getMaxZoom()}.
     */
    public static final double MAX_ZOOM = 2.0;
    /** Tile haritası olan dünya. */
    public static final String MAPPED_WORLD = "spawn";

    /** Dünya-blok x'i ekran merkezinde (anlık). */
    public double centerX;
    /** Dünya-blok z'si ekran ortasında (anlık). */
    public double centerZ;
    /** Blok başına ekran px (anlık). */
    public double zoom;
    /** Hedef zoom; {@link #animateZoom} zoom'u kademeli olarak buna yaklaştırır. */
    public double targetZoom;

    /** Yakınlaşma çapası (ekran); NaN ise görünüm merkezi. */
    private double zoomAnchorX = Double.NaN;
    private double zoomAnchorY;

    private int left;
    private int top;
    private int right;
    private int bottom;

    private final double maxZoom;

    /** Tile dokularını bir kez çözümler; olmayanlar da (null) önbelleğe alınır. */
    private final Map<Long, Identifier> tiles = new HashMap<>();

    public MinimapView(double initialZoom) {
        this(initialZoom, MAX_ZOOM);
    }

    public MinimapView(double initialZoom, double maxZoom) {
        zoom = initialZoom;
        targetZoom = initialZoom;
        this.maxZoom = maxZoom;
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player the center stays at (0, 0).
        if (player != null) setCenter(player.getX(), player.getZ());
    }

    /** Bu görünüm için geçerli yakınlaşma sınırı. */
    public double getMaxZoom() {
        return maxZoom;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getRight() { return right; }
    public int getBottom() { return bottom; }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
    }

    // --- dünya <-> ekran dönüşümleri -------------------------------------------

    public double centerScreenX() {
        return (left + right) / 2.0;
    }

    public double centerScreenY() {
        return (top + bottom) / 2.0;
    }

    public double toScreenX(double worldX) {
        return centerScreenX() + (worldX - centerX) * zoom;
    }

    public double toScreenY(double worldZ) {
        return centerScreenY() + (worldZ - centerZ) * zoom;
    }

    public double toWorldX(double screenX) {
        return centerX + (screenX - centerScreenX()) / zoom;
    }

    public double toWorldZ(double screenY) {
        return centerZ + (screenY - centerScreenY()) / zoom;
    }

    public void setCenter(double worldX, double worldZ) {
        centerX = worldX;
        centerZ = worldZ;
    }

    public void pan(double deltaScreenX, double deltaScreenY) {
        centerX -= deltaScreenX / zoom;
        centerZ -= deltaScreenY / zoom;
    }

    /** Altındaki dünya bloğunu sabit tutarak (artımlı) zoom. */
    public void zoomAt(double factor, double screenX, double screenY) {
        // The clamp applies to the target, so repeated wheel steps compound: 1.0 × 1.25 × 1.25 =
        // 1.5625, capped at maxZoom.
        targetZoom = Mth.clamp(targetZoom * factor, MIN_ZOOM, maxZoom);
        zoomAnchorX = screenX;
        zoomAnchorY = screenY;
    }

    /** Görünüm merkezine göre (artımlı) zoom. */
    public void zoomBy(double factor) {
        targetZoom = Mth.clamp(targetZoom * factor, MIN_ZOOM, maxZoom);
        zoomAnchorX = Double.NaN; // görünüm merkezine yakınlaş
    }

    /** Zoom'u kare süresiyle orantılı olarak hedefe yaklaştırır; çapa noktası sabit kalır. */
    public void animateZoom(double deltaSeconds) {
        // The exponential approach never lands exactly on target, so stop once within 1e-5.
        if (Math.abs(targetZoom - zoom) <= 1.0E-5) return;
        double anchorX = Double.isNaN(zoomAnchorX) ? centerScreenX() : zoomAnchorX;
        // Both axes test zoomAnchorX for NaN; zoomAnchorY is only set together with a non-NaN X.
        double anchorY = Double.isNaN(zoomAnchorX) ? centerScreenY() : zoomAnchorY;
        // Capture the world point under the anchor before zoom changes. The center is then solved
        // so that the same point stays under the anchor.
        double worldX = toWorldX(anchorX);
        double worldZ = toWorldZ(anchorY);
        // üstel yaklaşım: hedefe yaklaştıkça yavaşlar
        zoom += (targetZoom - zoom) * Math.min(1.0, deltaSeconds * 14.0);
        centerX = worldX - (anchorX - centerScreenX()) / zoom;
        centerZ = worldZ - (anchorY - centerScreenY()) / zoom;
    }

    public static boolean isSpawnMap() {
        String instance = MarkerState.getCurrentInstanceName();
        // A null or blank instance name counts as the mapped world.
        return instance == null || instance.isBlank() || MAPPED_WORLD.equalsIgnoreCase(instance);
    }

    // --- çizim ------------------------------------------------------------------

    private Identifier tileTexture(int tileX, int tileZ) {
        // Packs tileX into the high 32 bits and tileZ into the low 32. The mask stops a negative
        // tileZ from sign-extending over the x bits: (-1, -1) becomes 0xFFFFFFFF_FFFFFFFF rather
        // than just -1 from z alone.
        long key = ((long) tileX << 32) ^ (tileZ & 0xFFFFFFFFL);
        Identifier found = tiles.get(key);
        // containsKey tells a tile already found missing (stored as null) from one never looked
        // up, so the resource manager is asked only once per tile.
        if (found == null && !tiles.containsKey(key)) {
            Identifier candidate = Identifier.fromNamespaceAndPath("minecraft",
                    "textures/font/minimap/tiles/r." + tileX + "." + tileZ + ".png");
            found = Minecraft.getInstance().getResourceManager().getResource(candidate).isPresent()
                    ? candidate : null;
            tiles.put(key, found);
        }
        return found;
    }

    /** Deniz mavisi zemin üzerine görünümün tile ızgarasını çizer (tile başına 512 blok). */
    public void drawTiles(GuiGraphicsExtractor g) {
        g.fill(left, top, right, bottom, SEA);
        // Floor, not truncation, so negative world coordinates land in negative tiles: x = -1 is
        // in tile -1.
        int firstTileX = Mth.floor(toWorldX(left) / 512.0);
        int lastTileX = Mth.floor(toWorldX(right) / 512.0);
        int firstTileZ = Mth.floor(toWorldZ(top) / 512.0);
        int lastTileZ = Mth.floor(toWorldZ(bottom) / 512.0);
        for (int tileX = firstTileX; tileX <= lastTileX; tileX++) {
            for (int tileZ = firstTileZ; tileZ <= lastTileZ; tileZ++) {
                Identifier texture = tileTexture(tileX, tileZ);
                if (texture == null) continue; // deniz zemini kalır
                // Each edge comes from a floored world boundary that the neighbouring tile shares,
                // so adjacent tiles meet without gaps or overlap.
                int x0 = (int) Math.floor(toScreenX(tileX * 512.0));
                int y0 = (int) Math.floor(toScreenY(tileZ * 512.0));
                int x1 = (int) Math.floor(toScreenX((tileX + 1) * 512.0));
                int y1 = (int) Math.floor(toScreenY((tileZ + 1) * 512.0));
                // The 128×128 texture is stretched to the tile's on-screen size; at zoom 0.25 a
                // tile is exactly 128 px.
                g.blit(RenderPipelines.GUI_TEXTURED, texture, x0, y0, 0, 0,
                        x1 - x0, y1 - y0, 128, 128, 128, 128);
            }
        }
    }

    /** Oyuncu oku; yaw'a göre 16 yönden biri seçilir. */
    public void drawPlayerArrow(GuiGraphicsExtractor g) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        int arrowX = (int) Math.round(toScreenX(player.getX()));
        int arrowY = (int) Math.round(toScreenY(player.getZ()));
        // Minecraft'ta yaw=0 güneye (+z) bakar.
        double degrees = Math.toDegrees(Math.atan2(
                -Math.sin(Math.toRadians(player.getYRot())),
                -Math.cos(Math.toRadians(player.getYRot()))));
        // 16 sprites of 22.5° each. floorMod wraps negative angles: -90° gives -4, which becomes
        // sprite 12. Yaw 0 gives 180°, which is sprite 8.
        int sprite = Math.floorMod((int) Math.round(degrees / 22.5), 16);
        Identifier arrow = Identifier.fromNamespaceAndPath("minecraft",
                String.format(Locale.ROOT, "textures/font/minimap/arrow_%02d.png", sprite));
        // A 13×13 texture is drawn at 14×14, offset by 7 so its center sits on the player.
        g.blit(RenderPipelines.GUI_TEXTURED, arrow, arrowX - 7, arrowY - 7,
                0, 0, 14, 14, 13, 13, 13, 13);
    }
}
