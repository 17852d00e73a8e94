// Stand-in for Minecraft's ItemStack in this project: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return item == other;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T set(DataComponentType<T> type, T value) {
        @SuppressWarnings("unchecked")
        T old = (T) components.put(type, value);
        return old;
    }

    /** The custom name if the stack has one, else the item's id path. */
    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        return customName != null ? customName : Component.literal(BuiltInRegistries.ITEM.getKey(item).getPath());
    }

    /** A separate stack with the same item, count and components. */
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @Override
    public String toString() {
        return count + " " + item + (components.isEmpty() ? "" : " " + components.values());
    }

    /**
     * A stack on the wire, as the stand-ins write it: int count (0 = empty stack, nothing follows),
     * then the item id as int-length-prefixed UTF-8. Data components are not carried.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeInt(stack.isEmpty() ? 0 : stack.count);
                if (stack.isEmpty()) return;
                byte[] id = BuiltInRegistries.ITEM.getKey(stack.item).toString().getBytes(StandardCharsets.UTF_8);
                buf.writeInt(id.length);
                buf.writeBytes(id);
            },
            buf -> {
                int count = buf.readInt();
                if (count <= 0) return EMPTY;
                byte[] id = new byte[buf.readInt()];
                buf.readBytes(id);
                return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(new String(id, StandardCharsets.UTF_8))), count);
            });
}
