/*
 * Network packet knglcraft:market_action that carries one JSON string. The codec writes the raw
 * UTF-8 bytes with no length prefix. The decoder therefore treats every remaining readable byte as
 * the text, which works only because the string is the whole packet body.
 */
package net.telnolix.hud.market;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record MarketActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MarketActionPayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "market_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                // json must be non-null, because getBytes is called on it directly.
                byte[] bytes = payload.json().getBytes(StandardCharsets.UTF_8);
                buf.writeBytes(bytes);
            },
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new MarketActionPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
