// Stand-in for Minecraft's EntityDimensions in this project: an entity's box size and eye height; the size grows
// with the entity's scale.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height, float eyeHeight) {
    /** The eye sits at 85% of the height unless given. */
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight);
    }

    public EntityDimensions scale(float factor) {
        return factor == 1.0F ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor);
    }
}
