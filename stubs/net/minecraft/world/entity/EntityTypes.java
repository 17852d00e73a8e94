// Stand-in for Minecraft's EntityTypes in this project: the entity kinds the mod creates or compares with.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Horse> HORSE = new EntityType<>("horse");
    public static final EntityType<Player> PLAYER = new EntityType<>("player");
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>("item_display");

    private EntityTypes() {
    }
}
