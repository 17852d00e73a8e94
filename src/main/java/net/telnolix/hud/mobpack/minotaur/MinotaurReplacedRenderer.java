/*
 * Draws piglin brutes with the minotaur GeckoLib model in place of their vanilla look, at normal
 * scale.
 */
package net.telnolix.hud.mobpack.minotaur;

import com.geckolib.renderer.GeoReplacedEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;

public class MinotaurReplacedRenderer extends GeoReplacedEntityRenderer<MinotaurAnimatable, PiglinBrute, LivingEntityRenderState> {
    public MinotaurReplacedRenderer(EntityRendererProvider.Context context) {
        // One MinotaurAnimatable serves every rendered brute; per-entity animation state lives in
        // its static maps, keyed by entity id.
        super(context, new MinotaurModel(), new MinotaurAnimatable());
        withScale(1.0f);
    }
}
