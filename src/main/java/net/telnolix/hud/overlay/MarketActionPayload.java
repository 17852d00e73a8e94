/*
 * Carries a market action as one JSON string under the "knglcraft:market_action" type. The writer
 * emits the raw UTF-8 bytes with no length prefix, and the reader turns every remaining readable
 * byte back into the string. The JSON therefore has to be the buffer's whole content.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Pazar işlemini JSON metni olarak ileten paket */
@Environment(EnvType.CLIENT)
public record MarketActionPayload(String json) implements CustomPacketPayload {

    public static final Type<MarketActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "market_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketActionPayload> CODEC = StreamCodec.ofMember(
            (v, b) -> b.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            b -> {
                // All readable bytes are taken, so an empty buffer decodes to "".
                byte[] arr = new byte[b.readableBytes()];
                b.readBytes(arr);
                return new MarketActionPayload(new String(arr, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
