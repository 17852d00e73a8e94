// Stand-in for Minecraft's AbstractHorseRenderer in this project: the renderer of horse-like mounts, with an adult
// and a baby model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class AbstractHorseRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends LivingEntityRenderer<T, S, M> {
    protected final M babyModel;

    protected AbstractHorseRenderer(EntityRendererProvider.Context context, M model, M babyModel) {
        super(context, model);
        this.babyModel = babyModel;
    }
}
