/*
 * Three independent client-side hooks into the multiplayer game mode, with no shared state. Throw
 * actions on container slots are cancelled before the original method body runs. The
 * server-controlled-inventory check is forced to report false. After item use returns, a held
 * potion has any ongoing use stopped and the hand swung.
 */
package net.telnolix.hud.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks throwing items out of container slots, keeps the inventory
 * client-controlled while mounted, and finishes potion use instantly.
 */
@Environment(EnvType.CLIENT)
@Mixin(MultiPlayerGameMode.class)
public abstract class ClientPlayerInteractionManagerMixin {

    /**
     * A HEAD injection with cancellable set, so cancelling skips the entire original method; every
     * other input type passes through unchanged.
     */
    @Inject(method = "handleContainerInput", at = @At("HEAD"), cancellable = true)
    private void cancelSlotThrow(int syncId, int slotId, int button, ContainerInput actionType, Player player, CallbackInfo ci) {
        if (actionType == ContainerInput.THROW) {
            ci.cancel();
        }
    }

    /**
     * setReturnValue on a cancellable callback also cancels the original, so its own check never
     * runs, whatever the riding state.
     */
    @Inject(method = "isServerControlledInventory", at = @At("HEAD"), cancellable = true)
    private void allowPlayerInventoryWhileRiding(CallbackInfoReturnable<Boolean> cir) {
        // Always report the inventory as client-controlled.
        cir.setReturnValue(false);
    }

    /**
     * Runs at RETURN, after the original useItem has finished; the InteractionResult it produced
     * is left as it is.
     */
    @Inject(method = "useItem", at = @At("RETURN"))
    private void handleInstantPotionUse(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (player == null) return;
        ItemStack stack = player.getItemInHand(hand);
        // Only the three potion item types qualify; an empty stack or any other item leaves the
        // player untouched.
        if (stack != null && !stack.isEmpty() && (stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION))) {
            // stopUsingItem is called only when a use is in progress, but the swing happens for
            // any held potion.
            if (player.isUsingItem()) {
                player.stopUsingItem();
            }
            player.swing(hand);
        }
    }
}
