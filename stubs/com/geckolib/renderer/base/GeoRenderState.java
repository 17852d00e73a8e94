// Stand-in for GeckoLib's GeoRenderState in this project: what one render pass draws from (the instance and the
// partial tick).
package com.geckolib.renderer.base;

public class GeoRenderState {
    public final long instanceId;
    public final float partialTick;

    public GeoRenderState(long instanceId, float partialTick) {
        this.instanceId = instanceId;
        this.partialTick = partialTick;
    }
}
