// Stand-in for Minecraft's TextureManager in this project: the textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    /**
     * Public here so callers can read what is registered; the game keeps this map private.
     */
    public final Map<Identifier, AbstractTexture> registered = new LinkedHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = registered.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture old = registered.remove(id);
        if (old != null) old.close();
    }
}
