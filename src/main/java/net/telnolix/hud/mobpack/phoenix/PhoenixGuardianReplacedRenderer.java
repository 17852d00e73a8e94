/*
 * Draws Husk entities with the phoenix_guardian GeckoLib model in place of their vanilla look.
 * Each renderer builds one model and one animatable, and the animatable's controller picks the
 * animation for each Husk by its entity ID.
 */
package net.telnolix.hud.mobpack.phoenix;

import com.geckolib.renderer.GeoReplacedEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.monster.zombie.Husk;

public class PhoenixGuardianReplacedRenderer
        extends GeoReplacedEntityRenderer<PhoenixGuardianAnimatable, Husk, LivingEntityRenderState> {

    public PhoenixGuardianReplacedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PhoenixGuardianModel(), new PhoenixGuardianAnimatable());
        // A scale of 1 keeps the model at its authored size.
        withScale(1f);
    }

}
