// Stand-in for GeckoLib's DefaultedEntityGeoModel in this project: a model named by one identifier, from
// which its model, animation and texture files are found.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

import net.minecraft.resources.Identifier;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> {
    private final Identifier assetSubpath;

    public DefaultedEntityGeoModel(Identifier assetSubpath) {
        this.assetSubpath = assetSubpath;
    }
}
