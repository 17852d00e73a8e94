// Stand-in for Minecraft's Inventory in this project: which of the nine hotbar slots is selected.
package net.minecraft.world.entity.player;

public class Inventory {
    private int selected;

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        this.selected = slot;
    }
}
