// Stand-in for Minecraft's Breeze in this project: the breeze, an entity the mod's mob renderers and sizes name.
package net.minecraft.world.entity.monster.breeze;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Breeze extends LivingEntity {
    public Breeze(EntityType<? extends Breeze> type, Level level) {
        super(type, level);
    }
}
