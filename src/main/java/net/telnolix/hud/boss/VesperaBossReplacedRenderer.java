/*
 * Draws a wither skeleton through GeckoLib's replaced-entity renderer, using the Vespera model and
 * a new Vespera animatable at scale 1.
 */
package net.telnolix.hud.boss;

import com.geckolib.renderer.GeoReplacedEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;

public class VesperaBossReplacedRenderer extends GeoReplacedEntityRenderer<VesperaBossAnimatable, WitherSkeleton, LivingEntityRenderState> {
    public VesperaBossReplacedRenderer(EntityRendererProvider.Context context) {
        super(context, new VesperaBossModel(), new VesperaBossAnimatable());
        withScale(1.0f);
    }
}
