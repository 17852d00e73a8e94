// Stand-in for GeckoLib's AnimatableInstanceCache in this project: the cache belonging to one animatable.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoAnimatable;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }
}
