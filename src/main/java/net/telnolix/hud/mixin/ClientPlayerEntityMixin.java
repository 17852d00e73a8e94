/*
 * Turns the drop key into ability and mount requests sent to the server, and opens the inventory
 * screen locally without running the vanilla inventory method.
 */
package net.telnolix.hud.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.overlay.AbilityTriggerPayload;
import net.telnolix.hud.overlay.MountActionPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(LocalPlayer.class)
public abstract class ClientPlayerEntityMixin {
    /**
     * No item is dropped: every branch sends one payload, then the call returns false. Riding
     * anything sends the headbutt mount action. Otherwise, sneaking (the entity's state or the
     * held sneak key) gives SHIFT_Q, holding forward gives W_Q, and anything else gives KEY_Q. The
     * boolean argument is ignored.
     */
    @Inject(method = "drop(Z)Z", at = @At("HEAD"), cancellable = true)
    private void cancelOrRedirectDrop(boolean drop, CallbackInfoReturnable<Boolean> cir) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        
        if (self.getVehicle() != null) {
            ClientPlayNetworking.send(new MountActionPayload("{\"action\":\"skill_headbutt\"}"));
        } else if (!self.isShiftKeyDown() && (Minecraft.getInstance().options == null || !Minecraft.getInstance().options.keyShift.isDown())) {
            boolean moving = Minecraft.getInstance().options != null && Minecraft.getInstance().options.keyUp.isDown();
            if (moving) {
                ClientPlayNetworking.send(new AbilityTriggerPayload("W_Q"));
            } else {
                ClientPlayNetworking.send(new AbilityTriggerPayload("KEY_Q"));
            }
        } else {
            ClientPlayNetworking.send(new AbilityTriggerPayload("SHIFT_Q"));
        }

        cir.setReturnValue(false);
        cir.cancel();
    }

    /**
     * Opens the inventory directly on the client and skips the vanilla method body. If getInstance
     * returns null, vanilla runs instead.
     */
    @Inject(method = "sendOpenInventory", at = @At("HEAD"), cancellable = true)
    private void openInventoryScreenInstead(CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            LocalPlayer self = (LocalPlayer) (Object) this;
            client.gui.setScreen(new InventoryScreen(self));
            ci.cancel();
        }
    }
}
