/*
 * Carries a trade close message as one JSON string; type() returns ID so the packet is routed to
 * CODEC, which converts the string to UTF-8 and back.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record TradeClosePayload(String json) implements CustomPacketPayload {
    public static final Type<TradeClosePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "trade_close"));
    /**
     * With no length field, decoding consumes the whole readable buffer; a body of zero bytes
     * yields an empty JSON string rather than an error.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeClosePayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new TradeClosePayload(new String(b, StandardCharsets.UTF_8)); });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
