// Stand-in for Minecraft's EquipmentLayerRenderer in this project: draws the texture layers an equipment asset has for
// one layer type; each layer drawn is recorded as armor with its layer type and texture.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.EquipmentAsset;

import org.joml.Vector3f;

public class EquipmentLayerRenderer {
    private final EquipmentAssetManager equipmentAssets;

    public EquipmentLayerRenderer(EquipmentAssetManager equipmentAssets) {
        this.equipmentAssets = equipmentAssets;
    }

    public <S> void renderLayers(EquipmentClientInfo.LayerType layerType, ResourceKey<EquipmentAsset> equipmentAsset,
            Model<? super S> model, S renderState, ItemStack item, PoseStack poseStack, SubmitNodeCollector collector,
            int packedLight, int outlineColor) {
        Vector3f at = poseStack.last().pose().transformPosition(new Vector3f());
        for (EquipmentClientInfo.Layer layer : equipmentAssets.get(equipmentAsset).getLayers(layerType)) {
            collector.submitted.add(new SubmitNodeCollector.Submitted("armor", at,
                    layerType.folder() + " " + layer.getTextureLocation(layerType)));
        }
    }
}
