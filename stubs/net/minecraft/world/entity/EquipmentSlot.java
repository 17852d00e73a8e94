// Stand-in for Minecraft's EquipmentSlot in this project: the slots the mod reads and dresses.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
