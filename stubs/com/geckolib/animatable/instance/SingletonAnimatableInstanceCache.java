// Stand-in for GeckoLib's SingletonAnimatableInstanceCache in this project: the cache of an animatable that is one
// shared object (its instances are told apart by id).
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoAnimatable;

public class SingletonAnimatableInstanceCache extends AnimatableInstanceCache {
    public SingletonAnimatableInstanceCache(GeoAnimatable animatable) {
        super(animatable);
    }
}
