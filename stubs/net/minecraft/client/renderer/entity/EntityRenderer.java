// Stand-in for Minecraft's EntityRenderer in this project: makes a fresh render state for an entity; draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    private final Supplier<S> stateFactory;

    public EntityRenderer(Supplier<S> stateFactory) {
        this.stateFactory = stateFactory;
    }

    public final S createRenderState(T entity, float partialTick) {
        return stateFactory.get();
    }
}
