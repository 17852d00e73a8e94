/*
 * Wraps a clan update as a JSON string in a custom packet payload under a fixed type id. The codec
 * sends the string as raw UTF-8 bytes with no length prefix and decodes by taking every readable
 * byte, so nothing else may share the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClanUpdatePayload(String json) implements CustomPacketPayload {
    public static final Type<ClanUpdatePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "clan_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClanUpdatePayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new ClanUpdatePayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
