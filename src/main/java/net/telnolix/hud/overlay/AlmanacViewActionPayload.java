/*
 * Wraps one JSON text as a custom network payload on the "knglcraft:almanac_view_action" channel.
 * The codec writes the text's UTF-8 bytes with no length prefix, and decodes by taking every byte
 * still readable in the buffer, so the JSON must fill the whole payload body.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ansiklopedi ekranı eylem paketi; gövde ham UTF-8 JSON metnidir. */
public record AlmanacViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<AlmanacViewActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "almanac_view_action"));
    /**
     * Decoding uses readableBytes(), so an empty body becomes an empty string and any trailing
     * bytes become part of the JSON text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlmanacViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] bs = new byte[buf.readableBytes()]; buf.readBytes(bs); return new AlmanacViewActionPayload(new String(bs, StandardCharsets.UTF_8)); });
    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
