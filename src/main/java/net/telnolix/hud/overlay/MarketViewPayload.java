/*
 * Wraps a whole market screen, as one JSON string, in a custom payload marked for the client
 * environment only. Encoding writes the UTF-8 bytes without a length, so decoding relies on the
 * buffer ending where the string ends.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 마켓 화면 JSON 한 덩이를 싣는 페이로드. */
@Environment(EnvType.CLIENT)
public record MarketViewPayload(String json) implements CustomPacketPayload {

    public static final Type<MarketViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "market_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketViewPayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        // Malformed UTF-8 is not rejected here, because the String constructor
                        // replaces bad byte sequences with U+FFFD.
                        return new MarketViewPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
