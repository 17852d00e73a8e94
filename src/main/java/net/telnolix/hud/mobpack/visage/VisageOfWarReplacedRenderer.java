/*
 * Renders Breeze entities with the visage_of_war GeckoLib model instead of their vanilla
 * appearance. Each renderer owns one model and one animatable, and the animatable chooses each
 * Breeze's animation by its entity ID.
 */
package net.telnolix.hud.mobpack.visage;

import com.geckolib.renderer.GeoReplacedEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.monster.breeze.Breeze;

public class VisageOfWarReplacedRenderer
        extends GeoReplacedEntityRenderer<VisageOfWarAnimatable, Breeze, LivingEntityRenderState> {

    public VisageOfWarReplacedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VisageOfWarModel(), new VisageOfWarAnimatable());
        // Scale 1 leaves the model at the size it was built.
        withScale(1f);
    }

}
