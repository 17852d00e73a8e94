// Stand-in for GeckoLib's GeoReplacedEntityRenderer in this project: draws an entity type (E) with a
// GeckoLib model and one shared animatable instead of its own model.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.DefaultedEntityGeoModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class GeoReplacedEntityRenderer<T extends GeoAnimatable, E, R> {
    private final EntityRendererProvider.Context context;
    private final DefaultedEntityGeoModel<T> model;
    private final T animatable;
    private float scale = 1f;

    public GeoReplacedEntityRenderer(EntityRendererProvider.Context context, DefaultedEntityGeoModel<T> model, T animatable) {
        this.context = context;
        this.model = model;
        this.animatable = animatable;
    }

    public GeoReplacedEntityRenderer<T, E, R> withScale(float scale) {
        this.scale = scale;
        return this;
    }
}
