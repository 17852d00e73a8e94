/*
 * Carries market price data as a single JSON string under "knglcraft:market_bin_prices". Encoding
 * is just the string's UTF-8 bytes with no length field. Decoding consumes everything left in the
 * buffer, so nothing else may follow the JSON.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Pazar fiyatlarını JSON metni olarak ileten paket */
@Environment(EnvType.CLIENT)
public record MarketBinPricesPayload(String json) implements CustomPacketPayload {

    public static final Type<MarketBinPricesPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "market_bin_prices")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketBinPricesPayload> CODEC = StreamCodec.ofMember(
            (v, b) -> b.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            b -> {
                // The array is sized to the remaining bytes; zero bytes produce an empty string.
                byte[] arr = new byte[b.readableBytes()];
                b.readBytes(arr);
                return new MarketBinPricesPayload(new String(arr, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
