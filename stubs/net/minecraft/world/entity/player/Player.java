// Stand-in for Minecraft's Player in this project.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    protected Player(Component name) {
        super(name);
    }
}
