/*
 * Turns a clan logo given as an http(s) URL or as hex pixel text into a registered texture
 * Identifier, caching ids in a map keyed by source. A URL wins when present: it is downloaded on a
 * background thread, registered on the client thread, and later calls find it in the cache.
 * Otherwise, or while a download runs and hex exists, the hex pixels become a 32×32 texture; null
 * means nothing to draw yet.
 */
package net.telnolix.hud.overlay;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class ClanLogoCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClanLogoCache.class);

    /**
     * Maps "url_" plus the URL, or "hex_" plus clan key and hex hash, to texture ids; the shown
     * code only ever adds entries.
     */
    private static final Map<String, Identifier> LOGO_CACHE = new ConcurrentHashMap<>();
    /**
     * URLs with a download in flight, so repeated calls start no second download; each is removed
     * when its attempt ends, so a failed URL is tried again later.
     */
    private static final Set<String> PENDING_URLS = ConcurrentHashMap.newKeySet();

    public static Identifier getLogo(String clanKey, String url, String hex) {
        if (clanKey == null || clanKey.isEmpty()) {
            // A missing clan key is replaced so the hex cache key and texture path can still be
            // built.
            clanKey = "default";
        }

        // Priority 1: URL
        if (url != null && !url.trim().isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
            String trimmedUrl = url.trim();
            String cacheKey = "url_" + trimmedUrl;
            Identifier cached = LOGO_CACHE.get(cacheKey);
            if (cached != null) {
                return cached;
            }

            if (!PENDING_URLS.contains(trimmedUrl)) {
                PENDING_URLS.add(trimmedUrl);
                CompletableFuture.runAsync(() -> {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URI(trimmedUrl).toURL().openConnection();
                        // Connecting and reading each give up after 6 seconds; any failure is
                        // logged and leaves no cache entry for this URL.
                        conn.setConnectTimeout(6000);
                        conn.setReadTimeout(6000);
                        conn.setRequestProperty("User-Agent", "KNGLCraft-HUD/2.0");
                        try (InputStream is = conn.getInputStream()) {
                            NativeImage image = NativeImage.read(is);
                            if (image != null) {
                                // The texture path is built from the absolute URL hash, so the
                                // same URL always maps to the same id.
                                Identifier logoId = Identifier.fromNamespaceAndPath("knglcraft", "clan_logo_url_" + Math.abs(trimmedUrl.hashCode()));
                                // The texture is made, registered and cached on the client thread.
                                // Until then, calls still see no cached URL logo.
                                Minecraft.getInstance().execute(() -> {
                                    DynamicTexture texture = new DynamicTexture(() -> "knglcraft_clan_logo", image);
                                    Minecraft.getInstance().getTextureManager().register(logoId, texture);
                                    LOGO_CACHE.put(cacheKey, logoId);
                                });
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.warn("[ClanLogo] Failed to download clan logo from URL: {}", trimmedUrl, e);
                    } finally {
                        PENDING_URLS.remove(trimmedUrl);
                    }
                });
            }
            // Nothing to show until the download finishes unless a hex logo is available
            if (hex == null || hex.trim().isEmpty()) {
                return null;
            }
        }

        // Priority 2: Hex
        if (hex != null && !hex.trim().isEmpty()) {
            String trimmedHex = hex.trim();
            String cacheKey = "hex_" + clanKey + "_" + trimmedHex.hashCode();
            Identifier cached = LOGO_CACHE.get(cacheKey);
            if (cached != null) {
                return cached;
            }

            try {
                byte[] pixels = HexFormat.of().parseHex(trimmedHex);
                // Exactly 4096 bytes are required, four per pixel for 32 × 32 pixels; any other
                // length yields no logo.
                if (pixels.length != 4096) {
                    return null;
                }

                NativeImage image = new NativeImage(32, 32, true);
                for (int y = 0; y < 32; y++) {
                    for (int x = 0; x < 32; x++) {
                        // Pixels are row-major with bytes in A, R, G, B order: pixel x=2, y=1
                        // starts at byte (1×32+2)×4 = 136 and is packed as 0xAARRGGBB.
                        int idx = (y * 32 + x) * 4;
                        int a = pixels[idx] & 0xFF;
                        int r = pixels[idx + 1] & 0xFF;
                        int g = pixels[idx + 2] & 0xFF;
                        int b = pixels[idx + 3] & 0xFF;
                        image.setPixel(x, y, (a << 24) | (r << 16) | (g << 8) | b);
                    }
                }

                DynamicTexture texture = new DynamicTexture(() -> "knglcraft_clan_logo", image);
                Identifier logoId = Identifier.fromNamespaceAndPath("knglcraft", "clan_logo_hex_" + Math.abs(clanKey.hashCode()) + "_" + Math.abs(trimmedHex.hashCode()));
                // Registration and caching are queued for the client thread, while the id is
                // returned at once, before that queued work has run.
                Minecraft.getInstance().execute(() -> {
                    Minecraft.getInstance().getTextureManager().register(logoId, texture);
                    LOGO_CACHE.put(cacheKey, logoId);
                });
                return logoId;
            } catch (Exception e) {
                LOGGER.debug("[ClanLogo] Error parsing hex logo for clan {}", clanKey, e);
                return null;
            }
        }

        return null;
    }
}
