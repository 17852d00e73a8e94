// Stand-in for Minecraft's Husk in this project: the husk, an entity the mod's mob renderers and sizes name.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Husk extends LivingEntity {
    public Husk(EntityType<? extends Husk> type, Level level) {
        super(type, level);
    }
}
