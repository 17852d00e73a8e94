// Stand-in for Minecraft's EntitySelector in this project: the entity filters the mod uses.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    /** Entities a ray may pick: pickable and not spectating. */
    public static final Predicate<Entity> CAN_BE_PICKED = entity -> !entity.isSpectator() && entity.isPickable();

    private EntitySelector() {
    }
}
