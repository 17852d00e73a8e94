// Stand-in for Minecraft's SkinManager in this project: every profile gets the default skin of its id (no download).
package net.minecraft.client.resources;

import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        PlayerSkin skin = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/default/" + profile.id()));
        return () -> skin;
    }
}
