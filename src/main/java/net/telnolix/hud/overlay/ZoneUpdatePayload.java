/*
 * Carries one string in a custom packet identified by its own namespaced id. The codec writes the
 * string's UTF-8 bytes with no length prefix, and decoding reads every remaining readable byte
 * back into the string, so the string must be the only content of its buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ZoneUpdatePayload(String zoneName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ZoneUpdatePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "zone_update"));
            
    public static final StreamCodec<RegistryFriendlyByteBuf, ZoneUpdatePayload> CODEC = StreamCodec.ofMember(
            (val, buf) -> buf.writeBytes(val.zoneName().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // An empty buffer yields an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new ZoneUpdatePayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
