// Stand-in for Minecraft's AbstractClientPlayer in this project.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Component name) {
        super(name);
    }

    public boolean isLocalPlayer() {
        return false;
    }
}
