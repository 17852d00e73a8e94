/*
 * Declares an empty client-side payload that marks an inventory-open message on the knglcraft
 * inventory_open channel. Its type() returns the shared ID so networking can pair it with CODEC.
 */
package net.telnolix.hud.inventory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record InventoryOpenPayload() implements CustomPacketPayload {
    public static final Type<InventoryOpenPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "inventory_open"));
    // Writes a single marker byte; decoding accepts an empty body as well.
    public static final StreamCodec<RegistryFriendlyByteBuf, InventoryOpenPayload> CODEC =
            StreamCodec.ofMember((p, b) -> b.writeByte(1), b -> {
                // The decoder consumes the byte when one is present, so the buffer is left
                // drained, and it ignores the byte's value.
                if (b.readableBytes() > 0) b.readByte();
                return new InventoryOpenPayload();
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
