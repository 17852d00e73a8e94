// Stand-in for Minecraft's Item in this project: an item type known by its id.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;

    public Item(Identifier id) {
        this.id = id;
    }

    /** What a tooltip is built in; nothing the mod reads. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The item's name: its id path (no language files in the stand-ins). */
    public Component getName(ItemStack stack) {
        return Component.literal(id.getPath());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
