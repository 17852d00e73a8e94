// Stand-in for Minecraft's Frustum in this project: the view volume, given as a box by the stand-in client.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final AABB bounds;

    public Frustum(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean isVisible(AABB box) {
        return bounds.intersects(box);
    }
}
