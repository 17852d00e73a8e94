// Stand-in for Minecraft's BuiltInRegistries in this project: the item registry (filled by Items).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"));

    static {
        // Loading Items registers its entries.
        Items.AIR.getClass();
    }

    private BuiltInRegistries() {
    }
}
