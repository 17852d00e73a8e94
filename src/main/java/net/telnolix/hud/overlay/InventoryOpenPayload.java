/*
 * Declares an empty client payload under the knglcraft inventory_open id, used purely as a signal.
 * Its codec writes a single byte and reads one back only when one is present, so an empty body
 * still decodes.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload signalling that the inventory was opened. It carries no data beyond a single marker byte.
 */
@Environment(EnvType.CLIENT)
public record InventoryOpenPayload() implements CustomPacketPayload {
    public static final Type<InventoryOpenPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "inventory_open")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, InventoryOpenPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeByte(1),
                    buf -> {
                        // The byte's value is never checked, and a body with no bytes at all is
                        // accepted as well.
                        if (buf.readableBytes() > 0) { buf.readByte(); }
                        return new InventoryOpenPayload();
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
