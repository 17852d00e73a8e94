// Stand-in for Minecraft's HitResult in this project: what the crosshair points at.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    /** What the ray ended on. */
    public enum Type { MISS, BLOCK, ENTITY }

    public abstract Type getType();
}
