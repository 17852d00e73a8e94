// Stand-in for Minecraft's Equippable item data in this project: the slot an item is worn in and, when it is drawn as
// armour, its equipment asset.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Optional<ResourceKey<EquipmentAsset>> assetId) {
}
