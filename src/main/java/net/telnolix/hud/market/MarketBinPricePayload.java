/*
 * Network packet knglcraft:market_bin_prices that carries a BIN price index as one JSON string.
 * The codec writes the raw UTF-8 bytes with no length prefix, and the decoder reads all remaining
 * readable bytes back as the text.
 */
package net.telnolix.hud.market;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Carries the BIN price index as JSON.
 */
@Environment(EnvType.CLIENT)
public record MarketBinPricePayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MarketBinPricePayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "market_bin_prices")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketBinPricePayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                // json must be non-null, since getBytes is called on it directly.
                buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
            },
            buf -> {
                // The whole rest of the buffer is taken as the JSON, so nothing may follow it in
                // the packet.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new MarketBinPricePayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
