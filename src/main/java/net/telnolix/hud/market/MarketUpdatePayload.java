/*
 * Carries a market update as a JSON string: the codec writes the string's UTF-8 bytes with no
 * length prefix, and on decode it takes every byte still readable in the buffer as the text.
 * Nothing marks where the text ends, so this payload has to be the only content of its buffer.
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
 * Borsa güncelleme paketi; JSON metni UTF-8 ham bayt olarak taşınır.
 */
@Environment(EnvType.CLIENT)
public record MarketUpdatePayload(String json) implements CustomPacketPayload {

    /**
     * The path "market_update" keeps this channel apart from "market_view", which uses the same
     * byte layout.
     */
    public static final CustomPacketPayload.Type<MarketUpdatePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "market_update"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketUpdatePayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Sizing the array by readableBytes takes the whole remainder, so an empty buffer
                // decodes to an empty string.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new MarketUpdatePayload(new String(b, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
