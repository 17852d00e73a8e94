package net.telnolix.hud.overlay;

import com.geckolib.renderer.GeoObjectRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Geckolib renderer for the Arduanat Wings model.
 *
 * Animation state lookup is keyed by entity ID, so the current entity ID must be
 * set via {@link #setCurrentEntityId(long)} before each render call. The animatable
 * singleton then reads animation state from its per-entity registry.
 */
@Environment(EnvType.CLIENT)
public class WingsRenderer extends GeoObjectRenderer<WingsAnimatable, Void, GeoRenderState> {
    /**
     * Same path as the model's texture resource. This renderer returns its own copy rather than
     * asking the model.
     */
    private static final Identifier WINGS_TEXTURE =
            Identifier.fromNamespaceAndPath("knglcraft", "textures/entity/horse/wings_arduanatt.png");

    /** Current entity ID — set before each render cycle. */
    private long currentEntityId = 0L;

    public WingsRenderer() {
        super(new WingsModel());
    }

    /**
     * Called before rendering each entity.
     * The animation controller reads this to look up per-entity state.
     */
    public void setCurrentEntityId(long entityId) {
        this.currentEntityId = entityId;
        WingsAnimatable.CURRENT_ENTITY_ID.set(entityId);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        // No pose adjustment.
    }

    /**
     * The last id set becomes the instance id, so each entity keeps its own animation state.
     */
    public long currentInstanceId(WingsAnimatable animatable, Void rendererData) {
        // Return the entity ID so each entity gets its own animation state cache entry.
        return this.currentEntityId;
    }

    @Override
    public Identifier getTextureLocation(GeoRenderState state) {
        return WINGS_TEXTURE;
    }

    @Override
    public RenderType getRenderType(GeoRenderState animatable, Identifier texture) {
        // Cutout discards transparent pixels instead of blending them.
        return RenderTypes.entityCutout(texture);
    }

    @Override
    public long getInstanceId(WingsAnimatable animatable, Void rendererData) {
        return currentInstanceId(animatable, rendererData);
    }
}
