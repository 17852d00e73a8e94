/*
 * Gives GeckoLib fixed model, texture and animation identifiers for the wings animatable,
 * returning the same constant from each lookup whatever render state or animatable is passed.
 */
package net.telnolix.hud.mount;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

/** Resource locations for the wings. */
@Environment(EnvType.CLIENT)
public class ArduanatWingsGeoModel extends GeoModel<ArduanatWingsAnimatable> {

    private static final Identifier MODEL_RESOURCE =
            Identifier.fromNamespaceAndPath("knglcraft", "entity/arduanat_wings");

    /**
     * Same path as the renderer's WINGS_TEXTURE, which the renderer returns from its own
     * getTextureLocation, so both must change together.
     */
    private static final Identifier TEXTURE_RESOURCE =
            Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/wings_arduanatt.png");

    /**
     * Shares its path with MODEL_RESOURCE, but each lookup returns its own field, so changing one
     * leaves the other untouched.
     */
    private static final Identifier ANIMATION_RESOURCE =
            Identifier.fromNamespaceAndPath("knglcraft", "entity/arduanat_wings");

    @Override
    public Identifier getModelResource(GeoRenderState renderState) { return MODEL_RESOURCE; }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) { return TEXTURE_RESOURCE; }

    @Override
    public Identifier getAnimationResource(ArduanatWingsAnimatable animatable) { return ANIMATION_RESOURCE; }
}
