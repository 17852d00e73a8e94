package net.telnolix.hud.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.telnolix.hud.overlay.OutfitRenderer;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.EquipmentAsset;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws an armour layer as its outfit cubes when the layer's texture carries outfit data.
 */
@Mixin(EquipmentLayerRenderer.class)
public abstract class EquipmentRendererMixin {

    @Shadow @Final private EquipmentAssetManager equipmentAssets;

    /**
     * Runs before the plain layer is drawn. When outfits are enabled and the asset's texture of this
     * layer type carries an outfit, its cubes are submitted in place of the plain layer; otherwise the
     * game draws as before.
     */
    @Inject(method = "renderLayers(Lnet/minecraft/client/resources/model/EquipmentClientInfo$LayerType;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/client/model/Model;Ljava/lang/Object;Lnet/minecraft/world/item/ItemStack;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;II)V", at = @At("HEAD"), cancellable = true)
    private void renderOutfit(EquipmentClientInfo.LayerType layerType, ResourceKey<EquipmentAsset> equipmentAsset, Model<?> model,
            Object renderState, ItemStack item, PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int outlineColor,
            CallbackInfo ci) {
        if (OutfitRenderer.isEnabled() && OutfitRenderer.renderOutfit(layerType, equipmentAssets.get(equipmentAsset), model,
                renderState, poseStack, collector, packedLight)) {
            ci.cancel();
        }
    }
}
