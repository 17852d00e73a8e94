// Stand-in for Minecraft's EntityTypes in this project: the entity kinds the mod creates itself.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.equine.Horse;

public final class EntityTypes {
    public static final EntityType<Horse> HORSE = new EntityType<>("horse");

    private EntityTypes() {
    }
}
