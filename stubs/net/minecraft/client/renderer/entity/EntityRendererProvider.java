// Stand-in for Minecraft's EntityRendererProvider in this project: makes a renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are made with; nothing the mod reads. */
    class Context {
    }
}
