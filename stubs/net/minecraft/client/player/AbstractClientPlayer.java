// Stand-in for Minecraft's AbstractClientPlayer in this project.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Component name) {
        super(name);
    }

    public boolean isLocalPlayer() {
        return false;
    }

    /** The player's skin, from the client's skin manager. */
    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().createLookup(new GameProfile(getUUID(), getName().getString()), false).get();
    }
}
