/*
 * Carries one zone name as a custom packet payload, written as raw UTF-8 bytes with no length
 * prefix, so the decoder takes every remaining readable byte as the name.
 */
package net.telnolix.hud.minimap;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ZoneUpdatePayload(String zoneName) implements CustomPacketPayload {
    public static final Type<ZoneUpdatePayload> ID = new Type<>(
        Identifier.fromNamespaceAndPath("knglcraft", "zone_update")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ZoneUpdatePayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> buf.writeBytes(value.zoneName().getBytes(StandardCharsets.UTF_8)),
        buf -> {
            // An empty buffer gives an empty name; invalid UTF-8 sequences decode to replacement
            // characters rather than failing.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new ZoneUpdatePayload(new String(bytes, StandardCharsets.UTF_8));
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
