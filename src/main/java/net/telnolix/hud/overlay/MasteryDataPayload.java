/*
 * Delivers mastery data as one JSON text in a custom payload. The byte count is not written, so
 * the decoder reads to the end of the buffer. type() returns the shared ID constant, which ties
 * each instance to this channel.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 숙련 데이터 JSON을 싣는 페이로드. */
public record MasteryDataPayload(String json) implements CustomPacketPayload {

    public static final Type<MasteryDataPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "mastery_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryDataPayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // When there are zero readable bytes, the array is empty, so the result is
                        // an empty string rather than null.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new MasteryDataPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
