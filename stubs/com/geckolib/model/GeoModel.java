// Stand-in for GeckoLib's GeoModel in this project: names the model, texture and animation files of an animatable.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract Identifier getModelResource(GeoRenderState state);

    public abstract Identifier getTextureResource(GeoRenderState state);

    public abstract Identifier getAnimationResource(T animatable);
}
