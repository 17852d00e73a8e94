// Stand-in for Minecraft's ChestMenu in this project: a chest's rows of nine slots.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, int rows) {
        super(containerId);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(slots.size(), 8 + col * 18, 18 + row * 18));
        }
    }
}
