package net.telnolix.hud.mount;

import com.geckolib.renderer.GeoObjectRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the wings model. Each render is tied to an entity id so that
 * every horse keeps its own animation state.
 */
@Environment(EnvType.CLIENT)
public class ArduanatWingsGeoRenderer extends GeoObjectRenderer<ArduanatWingsAnimatable, Void, GeoRenderState> {

    private static final Identifier WINGS_TEXTURE =
            Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/wings_arduanatt.png");

    /** per-render entity id — feeds getInstanceId(), keeping horses in separate states */
    private long currentEntityId = 0L;

    public ArduanatWingsGeoRenderer() {
        super(new ArduanatWingsGeoModel());
    }

    /** Leaves the render pose unchanged. */
    @Override
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        // intentionally empty
    }

    /** set the current entity before rendering it */
    public void setEntityContext(long entityId) {
        // Set both. The field picks the GeckoLib instance and animation manager, and the
        // thread-local picks which state the controller reads.
        this.currentEntityId = entityId;
        ArduanatWingsAnimatable.CURRENT_ENTITY_ID.set(entityId);
    }

    @Override
    public long getInstanceId(ArduanatWingsAnimatable animatable, Void relatedObject) {
        // Stays 0 until setEntityContext is called, so renders without a context share one
        // instance.
        return this.currentEntityId;
    }

    /** Alpha-cutout entity render type. */
    @Override
    public RenderType getRenderType(GeoRenderState renderState, Identifier texture) {
        // Cutout drops transparent texels without blending.
        return RenderTypes.entityCutout(texture);
    }

    @Override
    public Identifier getTextureLocation(GeoRenderState renderState) {
        return WINGS_TEXTURE;
    }
}
