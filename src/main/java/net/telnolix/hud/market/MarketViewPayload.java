/*
 * Carries the market screen's view as a JSON string. Encoding writes the raw UTF-8 bytes of the
 * text, and decoding reads back everything still readable, so no length is sent. The payload
 * therefore has to fill its packet alone, and nothing here turns the text into MarketViewData.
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
 * Borsa görünüm paketi; JSON metni UTF-8 ham bayt olarak taşınır.
 */
@Environment(EnvType.CLIENT)
public record MarketViewPayload(String json) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MarketViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "market_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketViewPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // The String constructor decodes the whole copied remainder. It replaces malformed
                // UTF-8 sequences with replacement characters instead of throwing.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new MarketViewPayload(new String(b, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
