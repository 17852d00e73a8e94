// Stand-in for Minecraft's EquipmentAsset in this project: the kind an equipment asset's key names.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
