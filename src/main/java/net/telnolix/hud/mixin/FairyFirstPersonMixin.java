package net.telnolix.hud.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides the local player's own {@link Display.ItemDisplay} fairy while
 * they are in first-person view.
 */
@Environment(EnvType.CLIENT)
@Mixin(EntityRenderDispatcher.class)
public abstract class FairyFirstPersonMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void knglcraft$hideOwnFairyInFirstPerson(
            E entity, Frustum frustum, double cameraX, double cameraY, double cameraZ,
            CallbackInfoReturnable<Boolean> cir) {
        // Only item displays are candidates; every other entity keeps vanilla culling.
        if (!(entity instanceof Display.ItemDisplay display)) return;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        // Only suppress rendering of the local player's own mounted fairy.
        if (entity.getVehicle() != client.player) return;

        // Only enforce while the local camera is actually the player's own
        // first-person body. This leaves third-person modes untouched and
        // never blocks other players' fairies.
        if (client.getCameraEntity() != client.player) return;
        // Both checks are needed, so that spectating another entity or using a third-person view
        // still renders the fairy.
        if (!client.options.getCameraType().isFirstPerson()) return;

        Identifier modelId = display.getItemStack().get(DataComponents.ITEM_MODEL);
        if (modelId == null) return;
        // Only displays whose item model lies under knglcraft:fairy/ are hidden. Displays without
        // an item model are left alone.
        if (!"knglcraft".equals(modelId.getNamespace()) || !modelId.getPath().startsWith("fairy/")) return;

        // Returning false at the head skips the vanilla frustum check for this entity entirely.
        cir.setReturnValue(false);
    }
}
