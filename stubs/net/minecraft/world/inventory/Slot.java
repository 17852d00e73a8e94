// Stand-in for Minecraft's Slot in this project: one slot of a container, at its place in the container's image.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public final int index;
    public final int x;
    public final int y;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean hasItem() {
        return !item.isEmpty();
    }

    public void set(ItemStack item) {
        this.item = item;
    }
}
