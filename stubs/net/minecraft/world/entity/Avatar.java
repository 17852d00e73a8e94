// Stand-in for Minecraft's Avatar in this project: a living entity drawn with the player model (players).
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    protected Avatar(Component name) {
        super(name);
    }

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
