// Stand-in for Minecraft's ContainerInput in this project: the kinds of click on a container slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, THROW
}
