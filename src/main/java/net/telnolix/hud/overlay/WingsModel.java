/*
 * Supplies GeckoLib with fixed model, texture and animation identifiers for the wings. Each lookup
 * ignores its render state or animatable argument, so every instance shares one set of resources.
 */
package net.telnolix.hud.overlay;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public class WingsModel extends GeoModel<WingsAnimatable> {

    private static final Identifier MODEL_RESOURCE =
            Identifier.fromNamespaceAndPath("knglcraft", "entity/arduanat_wings");
    private static final Identifier TEXTURE_RESOURCE =
            Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/wings_arduanatt.png");
    /**
     * Uses the same path as the model resource. getAnimationResource delegates to
     * animationResourceFor, so that method is the single place where the animation lookup can be
     * changed.
     */
    private static final Identifier ANIMATION_RESOURCE =
            Identifier.fromNamespaceAndPath("knglcraft", "entity/arduanat_wings");

    @Override
    public Identifier getModelResource(GeoRenderState state) {
        return MODEL_RESOURCE;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState state) {
        return TEXTURE_RESOURCE;
    }

    public Identifier animationResourceFor(WingsAnimatable animatable) {
        return ANIMATION_RESOURCE;
    }

    @Override
    public Identifier getAnimationResource(WingsAnimatable animatable) {
        return animationResourceFor(animatable);
    }

}
