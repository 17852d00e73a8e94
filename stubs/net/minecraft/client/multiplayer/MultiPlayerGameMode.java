// Stand-in for Minecraft's MultiPlayerGameMode in this project: records the attacks the mod makes.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    public final List<Entity> attacked = new ArrayList<>();

    public void attack(Player player, Entity target) {
        attacked.add(target);
    }
}
