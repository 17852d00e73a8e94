/*
 * Client-side custom packet that carries one JSON string under the knglcraft:trade_view id. CODEC
 * writes the string as bare UTF-8 bytes and reads it back the same way.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Takas penceresi verisini JSON olarak taşıyan paket. */
@Environment(EnvType.CLIENT)
public record TradePayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TradePayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "trade_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TradePayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                byte[] bytes = payload.json().getBytes(StandardCharsets.UTF_8);
                // No length prefix is written, so the string must be the last thing in the buffer.
                buf.writeBytes(bytes);
            },
            buf -> {
                // Decoding takes every remaining readable byte as the text, which matches the
                // unprefixed write; an empty buffer gives an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new TradePayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
