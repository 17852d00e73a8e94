// Stand-in for Minecraft's RenderTypes in this project: the render types the mod draws world geometry with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Each factory makes only a name-and-texture record with no draw state, where the game's render
 * types carry full pipeline settings.
 */
public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType debugQuads() {
        return new RenderType("debug_quads", null);
    }

    public static RenderType lines() {
        return new RenderType("lines", null);
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return new RenderType("entity_cutout_cull", texture);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return new RenderType("armor_cutout_no_cull", texture);
    }

    public static RenderType text(Identifier texture) {
        return new RenderType("text", texture);
    }

    public static RenderType textSeeThrough(Identifier texture) {
        return new RenderType("text_see_through", texture);
    }
}
