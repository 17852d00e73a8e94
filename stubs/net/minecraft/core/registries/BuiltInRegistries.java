// Stand-in for Minecraft's BuiltInRegistries in this project: the item registry (filled by Items).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"));

    static {
        // Loading Items registers its entries; while Items itself is loading (it got here through its own
        // register calls) this returns at once instead of reading a field that is not set yet.
        try {
            Class.forName(Items.class.getName(), true, Items.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private BuiltInRegistries() {
    }
}
