/*
 * Carries order-book data as a single JSON string under "knglcraft:market_orderbook". The writer
 * puts only the UTF-8 bytes on the wire, and the reader treats the rest of the buffer as the text.
 * The payload must not share its buffer with other fields.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Pazar emir defteri verisini JSON metni olarak ileten paket */
@Environment(EnvType.CLIENT)
public record MarketOrderbookPayload(String json) implements CustomPacketPayload {

    public static final Type<MarketOrderbookPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "market_orderbook")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketOrderbookPayload> CODEC = StreamCodec.ofMember(
            (v, b) -> b.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            b -> {
                // Reads until the buffer is exhausted; with no bytes left the JSON is "".
                byte[] arr = new byte[b.readableBytes()];
                b.readBytes(arr);
                return new MarketOrderbookPayload(new String(arr, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
