// Stand-in for Minecraft's MultiPlayerGameMode in this project: records the attacks, container clicks and item uses
// the client makes.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    public final List<Entity> attacked = new ArrayList<>();

    public void attack(Player player, Entity target) {
        attacked.add(target);
    }

    /** The container clicks sent ("container slot button input") and the hands items were used with. */
    public final List<String> containerClicks = new ArrayList<>();
    public final List<InteractionHand> used = new ArrayList<>();

    /** A click on a slot of the open container: applied to the player's menu and sent. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        if (containerId != player.containerMenu.containerId) return;
        player.containerMenu.clicked(slotId, button, input, player);
        containerClicks.add(containerId + " " + slotId + " " + button + " " + input);
    }

    /** The blocks the player started breaking. */
    public final List<BlockPos> destroying = new ArrayList<>();

    /** Starts breaking a block, unless one of Fabric API's AttackBlockCallback listeners takes the click. */
    public boolean startDestroyBlock(BlockPos pos, Direction direction) {
        Minecraft minecraft = Minecraft.getInstance();
        InteractionResult result = AttackBlockCallback.EVENT.invoker().interact(minecraft.player, minecraft.level,
                InteractionHand.MAIN_HAND, pos, direction);
        if (result != InteractionResult.PASS) return false;
        destroying.add(pos);
        return true;
    }

    /** Whether the server opens the inventory: while riding a mount that has its own (a horse). */
    public boolean isServerControlledInventory() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getVehicle() instanceof Horse;
    }

    /** Uses the item in the hand: the use is sent and the player starts using it (the stand-in does not tell usable items apart). */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (player.getItemInHand(hand).isEmpty()) return InteractionResult.PASS;
        used.add(hand);
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }
}
