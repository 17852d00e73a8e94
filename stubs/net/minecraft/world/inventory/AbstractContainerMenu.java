// Stand-in for Minecraft's AbstractContainerMenu in this project: a container's slots and the stack on the cursor.
// A pickup click swaps the cursor stack with the slot's; a throw click drops one item of the slot (all with
// button 1) when the cursor is empty.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (input == ContainerInput.PICKUP) {
            ItemStack inSlot = slot.getItem();
            slot.set(carried);
            carried = inSlot;
        } else if (input == ContainerInput.THROW && carried.isEmpty() && slot.hasItem()) {
            if (button == 1) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.getItem().shrink(1);
                if (slot.getItem().isEmpty()) slot.set(ItemStack.EMPTY);
            }
        }
    }
}
