// Stand-in for Minecraft's WalkAnimationState in this project: how fast a living entity's limbs swing. Nothing
// sets or animates it here.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    public float speed() {
        return speed;
    }

    /** Moving while the limbs swing at all. */
    public boolean isMoving() {
        return speed > 0.0F;
    }

    /** The swing speed for a frame; nothing animates it, so it is the same at every partial tick. */
    public float speed(float partialTick) {
        return speed;
    }
}
