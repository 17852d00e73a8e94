/*
 * Packs a trade action as one JSON string in a custom packet under the knglcraft trade_action ID;
 * the annotation tells Fabric the class is for the client side only.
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
public record TradeActionPayload(String json) implements CustomPacketPayload {
    public static final Type<TradeActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "trade_action"));
    /**
     * The encoder writes the raw UTF-8 bytes and the decoder reads all remaining bytes back into a
     * string. For example, the 3-byte body "[1]" decodes to "[1]".
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeActionPayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new TradeActionPayload(new String(b, StandardCharsets.UTF_8)); });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
