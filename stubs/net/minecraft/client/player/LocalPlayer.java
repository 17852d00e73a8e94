// Stand-in for Minecraft's LocalPlayer in this project: the client's own player, named by the stand-in client.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(String name) {
        super(Component.literal(name));
    }

    /** The action-bar messages shown to the player, in order. */
    public final List<Component> overlayMessages = new ArrayList<>();

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** Plays at the player: goes to the client's sound manager, which records it. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** The connection; the stand-in client sets it at join (the game gives it to the constructor). */
    public ClientPacketListener connection;

    /** What the camera entity's crosshair is on, with the survival reach: 4.5 blocks for blocks, 3 for entities. */
    public HitResult raycastHitResult(float partialTick, Entity camera) {
        return pick(camera, 4.5, 3.0, partialTick);
    }

    /**
     * Casts the look ray from the eyes, as long as the longer reach: an entity it meets before any block and
     * within entity reach is picked, then a block within block reach; otherwise a miss at the ray's end.
     */
    private static HitResult pick(Entity camera, double blockRange, double entityRange, float partialTick) {
        double range = Math.max(blockRange, entityRange);
        Vec3 eye = camera.getEyePosition(partialTick);
        Vec3 look = camera.getViewVector(partialTick);
        Vec3 end = eye.add(look.scale(range));
        HitResult block = Minecraft.getInstance().level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double blockDistanceSqr = block.getType() != HitResult.Type.MISS ? eye.distanceToSqr(block.getLocation()) : range * range;
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(camera, eye, end,
                camera.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0), EntitySelector.CAN_BE_PICKED, blockDistanceSqr);
        if (entity != null && eye.distanceToSqr(entity.getLocation()) <= entityRange * entityRange) return entity;
        if (block.getType() != HitResult.Type.MISS && blockDistanceSqr <= blockRange * blockRange) return block;
        return BlockHitResult.miss(end, Direction.getApproximateNearest(look.x, look.y, look.z), BlockPos.containing(end));
    }

    /** Drops one of the held items, or the whole stack; false when the hand is empty. */
    public boolean drop(boolean fullStack) {
        ItemStack held = getMainHandItem();
        if (held.isEmpty()) return false;
        connection.send(fullStack ? "drop_all_items" : "drop_item");
        if (fullStack) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        } else {
            held.shrink(1);
        }
        return true;
    }

    /** Swings the arm; the server is told ("swing <hand>"). */
    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
        connection.send("swing " + hand);
    }

    /** Asks the server to open the inventory (of the ridden mount). */
    public void sendOpenInventory() {
        connection.send("open_inventory");
    }
}
