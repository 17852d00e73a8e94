/*
 * Checks whether a skill icon texture exists among the loaded resources and builds a grayscale
 * copy of it, caching both results per skill id in concurrent maps. grayIcon first goes through
 * hasSkillIcon, so only ids that pass the character check and have a present resource reach
 * createGrayIcon. createGrayIcon reads the PNG, converts each pixel and registers the result as a
 * dynamic texture. clearCache empties both maps and releases the registered textures, so later
 * calls look up and rebuild again.
 */
package net.telnolix.hud.overlay;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Beceri simgesi varlık denetimi ve soluk (gri) varyant üretimi. Simgeler
 * "textures/font/ui_bronze/skills/<id>.png" yolundadır.
 */
@Environment(EnvType.CLIENT)
final class SkillIconCache {
    /**
     * Existence result per skill id, and a missing icon is cached as false, so the resource
     * manager is asked only once per id until clearCache.
     */
    private static final Map<String, Boolean> EXISTS = new ConcurrentHashMap<>();
    /** Beceri kimliğine göre üretilmiş gri dokular; üretilemeyenler boş Optional olarak tutulur. */
    private static final Map<String, Optional<Identifier>> GRAY = new ConcurrentHashMap<>();

    private SkillIconCache() {}

    static Identifier skillTexture(String id) {
        return Identifier.withDefaultNamespace("textures/font/ui_bronze/skills/" + id + ".png");
    }

    /** Geçerli bir kimlik için simge dokusu kaynaklarda varsa true (sonuç önbelleklenir). */
    static boolean hasSkillIcon(String id) {
        // The id becomes part of a resource path, so only lowercase letters, digits and
        // underscores are accepted; anything else counts as missing without a lookup.
        if (id == null || id.isEmpty() || !id.matches("[a-z0-9_]+")) return false;
        return EXISTS.computeIfAbsent(id, sid -> Minecraft.getInstance().getResourceManager()
            .getResource(skillTexture(sid)).isPresent());
    }

    /**
     * Simgenin luma ile gri tonlanmış dinamik dokusu (alfa korunur); simge yoksa ya da
     * üretilemezse null.
     */
    static Identifier grayIcon(String id) {
        if (!hasSkillIcon(id)) return null;
        // A failed build is stored as an empty Optional, so it is not retried until clearCache;
        // orElse turns it into null.
        return GRAY.computeIfAbsent(id, SkillIconCache::createGrayIcon).orElse(null);
    }

    private static Optional<Identifier> createGrayIcon(String id) {
        var res = Minecraft.getInstance().getResourceManager().getResource(skillTexture(id));
        if (res.isEmpty()) return Optional.empty();
        try (var stream = res.get().open(); var src = NativeImage.read(stream)) {
            int w = src.getWidth(), h = src.getHeight();
            var out = new NativeImage(w, h, true);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = src.getPixel(x, y);
                    // Weighted luma with integer weights 299/587/114, so pure red (255,0,0) gives
                    // 255*299/1000 = 76.
                    int g = (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
                    g = Math.min(255, g);
                    // The source alpha byte is kept, so transparent edges of the icon stay
                    // transparent.
                    out.setPixel(x, y, (argb & 0xFF000000) | (g << 16) | (g << 8) | g);
                }
            }
            // The texture id is derived from the skill id, so each skill registers one gray
            // texture under this namespace.
            Identifier tex = Identifier.fromNamespaceAndPath("knglcraft", "skillbar_gray/" + id);
            Minecraft.getInstance().getTextureManager()
                .register(tex, new DynamicTexture(() -> "skill bar grey " + id, out));
            return Optional.of(tex);
        } catch (Exception ignore) {
            return Optional.empty();
        }
    }

    /** Varlık önbelleğini temizler ve kayıtlı gri dokuları bırakır. */
    static void clearCache() {
        EXISTS.clear();
        // Releases each registered gray texture before the map is cleared, since after clearing
        // nothing refers to them.
        GRAY.values().forEach(o -> o.ifPresent(t -> Minecraft.getInstance().getTextureManager().release(t)));
        GRAY.clear();
    }
}
