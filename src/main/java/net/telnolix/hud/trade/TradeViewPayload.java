/*
 * Carries a snapshot of the open trade window from the server as raw JSON text. The codec writes
 * the string's UTF-8 bytes with no length prefix, and decoding reads back every remaining byte, so
 * the JSON has to be the only content of the packet.
 */
package net.telnolix.hud.trade;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server to client: state snapshot of the open trade window. The payload is UTF-8 JSON text
 * filling the whole buffer.
 */
@Environment(EnvType.CLIENT)
public record TradeViewPayload(String json) implements CustomPacketPayload {
    /**
     * Channel identifier that `type()` returns, so networking routes this payload by it.
     */
    public static final CustomPacketPayload.Type<TradeViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "trade_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeViewPayload> CODEC =
            StreamCodec.ofMember(
                    (TradeViewPayload payload, RegistryFriendlyByteBuf buf) ->
                            buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    (RegistryFriendlyByteBuf buf) -> {
                        // Sized by `readableBytes()`, so everything left in the buffer becomes
                        // part of the JSON string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new TradeViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
