// Stand-in for Minecraft's EntityRenderDispatcher in this project: hands out a renderer per entity kind.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity, EntityRenderState> plain = new EntityRenderer<>(EntityRenderState::new);
    private final EntityRenderer<Entity, LivingEntityRenderState> living = new EntityRenderer<>(LivingEntityRenderState::new);

    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return entity instanceof LivingEntity ? living : plain;
    }

    /** The stand-in world has no light levels: every entity is fully lit (sky 15, block 15). */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        return 15 << 20 | 15 << 4;
    }
}
