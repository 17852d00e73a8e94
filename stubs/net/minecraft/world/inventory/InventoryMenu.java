// Stand-in for Minecraft's InventoryMenu in this project: the player's own inventory (27 slots and the hotbar).
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(0);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(slots.size(), 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(slots.size(), 8 + col * 18, 142));
    }
}
