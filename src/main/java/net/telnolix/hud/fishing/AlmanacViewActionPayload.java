/*
 * Defines the knglcraft:almanac_view_action packet, which carries a single JSON string. The codec
 * writes the string's UTF-8 bytes with no length prefix. Decoding reads every readable byte, so
 * the JSON must be the only content of the packet buffer.
 */
package net.telnolix.hud.fishing;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AlmanacViewActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AlmanacViewActionPayload> ID = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "almanac_view_action"));
    /**
     * Round trip: a payload holding {"page":2} is written as its raw UTF-8 bytes, and those same
     * bytes are read back into the string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlmanacViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new AlmanacViewActionPayload(new String(b, StandardCharsets.UTF_8)); });

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
