package net.telnolix.hud.clan;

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

/**
 * Klan logosu için dinamik doku yükleyicisi ve hex görseli ayrıştırıcı.
 * URL'den indirilen ve hex olarak gelen logoları destekler.
 */
@Environment(EnvType.CLIENT)
public class ClanLogoTextureManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(ClanLogoTextureManager.class);
	/**
	 * Keys are "url_<url>" or "hex_<tag>_<hash>". Entries are never removed.
	 */
	private static final Map<String, Identifier> LOGO_CACHE = new ConcurrentHashMap<>();
	/**
	 * URLs currently downloading. The mark is removed in finally, so a failed download is retried
	 * on a later call.
	 */
	private static final Set<String> PENDING_URLS = ConcurrentHashMap.newKeySet();

	/**
	 * Klan logosunu yükler veya önbellekten döndürür.
	 * Eğer logoUrl varsa, asenkron olarak indirir.
	 * Eğer logoHex varsa, hemen ayrıştırır.
	 */
	public static Identifier getOrLoadClanLogo(String clanTag, String logoUrl, String logoHex) {
		// A null or empty tag becomes "default", so such clans share one hex texture id.
		if (clanTag == null || clanTag.isEmpty()) {
			clanTag = "default";
		}

		// 1. URL desteği (öncelikli)
		if (logoUrl != null && !logoUrl.trim().isEmpty() && (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
			// The prefix is checked on the untrimmed value; the cache key and download use the
			// trimmed URL.
			final String url = logoUrl.trim();
			String cacheKey = "url_" + url;
			Identifier cached = LOGO_CACHE.get(cacheKey);
			if (cached != null) {
				return cached;
			}

			// Eğer URL zaten indiriliyorsa yeniden başlatma
			if (!PENDING_URLS.contains(url)) {
				// Marked before the task starts so calls during the download do not start another.
				PENDING_URLS.add(url);
				CompletableFuture.runAsync(() -> {
					try {
						java.net.URL imageUrl = new URI(url).toURL();
						HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
						// 6 s each for connecting and for reading.
						conn.setConnectTimeout(6000);
						conn.setReadTimeout(6000);
						conn.setRequestProperty("User-Agent", "KNGLCraft-HUD/2.0");
						try (InputStream is = conn.getInputStream()) {
							NativeImage image = NativeImage.read(is);
							if (image != null) {
								// Id comes from the URL's hash, so two URLs with equal hashes
								// share one texture id.
								Identifier textureId = Identifier.fromNamespaceAndPath("knglcraft", "clan_logo_url_" + Math.abs(url.hashCode()));
								
								// Dokuyu ana iş parçacığında kaydet ve önbelleğe al
								Minecraft.getInstance().execute(() -> {
									// Made and registered on the client thread. The cache is filled
									// only after registration, so a cached id is always registered.
									DynamicTexture texture = new DynamicTexture(() -> "knglcraft_clan_logo", image);
									Minecraft.getInstance().getTextureManager().register(textureId, texture);
									LOGO_CACHE.put(cacheKey, textureId);
								});
							}
						}
					} catch (Exception e) {
						LOGGER.warn("[ClanLogo] Failed to download clan logo from URL: {}", url, e);
					} finally {
						PENDING_URLS.remove(url);
					}
				});
			}

			// İndirme bitip önbelleğe alınana kadar, hex de varsa onu döndür, yoksa null
			if (logoHex == null || logoHex.trim().isEmpty()) {
				// With no hex fallback, null is returned until the download lands. Otherwise the
				// hex logo is shown meanwhile.
				return null;
			}
		}

		// 2. Hex desteği (URL yoksa veya URL logosu henüz önbellekte değilse)
		if (logoHex != null && !logoHex.trim().isEmpty()) {
			String trimmedHex = logoHex.trim();
			String cacheKey = "hex_" + clanTag + "_" + trimmedHex.hashCode();
			Identifier cached = LOGO_CACHE.get(cacheKey);
			if (cached != null) {
				return cached;
			}

			try {
				byte[] data = HexFormat.of().parseHex(trimmedHex);
				// Exactly 32*32*4 = 4096 bytes (8192 hex chars) is required; any other size
				// returns null and is not cached.
				if (data.length != 32 * 32 * 4) {
					return null;
				}
				NativeImage image = new NativeImage(32, 32, true);
				for (int y = 0; y < 32; y++) {
					for (int x = 0; x < 32; x++) {
						// Row-major offset, four bytes per pixel: x=2, y=1 gives (32+2)*4 = 136.
						int idx = (y * 32 + x) * 4;
						// Piksel başına dört bayt, ilk bayt en yüksek sırada olacak şekilde paketlenir
						int byte0 = data[idx] & 0xFF;
						int byte1 = data[idx + 1] & 0xFF;
						int byte2 = data[idx + 2] & 0xFF;
						int byte3 = data[idx + 3] & 0xFF;
						// Bytes 12 34 56 78 pack to 0x12345678.
						image.setPixel(x, y, (byte0 << 24) | (byte1 << 16) | (byte2 << 8) | byte3);
					}
				}
				DynamicTexture texture = new DynamicTexture(() -> "knglcraft_clan_logo", image);
				// Id depends on the tag and the hex's hash, so each image of a clan keeps its own
				// id. It is returned before the queued registration has run.
				Identifier textureId = Identifier.fromNamespaceAndPath("knglcraft", "clan_logo_hex_" + Math.abs(clanTag.hashCode()) + "_" + Math.abs(trimmedHex.hashCode()));
				Minecraft.getInstance().execute(() -> {
					Minecraft.getInstance().getTextureManager().register(textureId, texture);
					LOGO_CACHE.put(cacheKey, textureId);
				});
				return textureId;
			} catch (Exception e) {
				// Odd-length or non-hex strings end up here; logged at debug only.
				LOGGER.debug("[ClanLogo] Error parsing hex logo for clan {}", clanTag, e);
				return null;
			}
		}

		return null;
	}
}
