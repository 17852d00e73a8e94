/*
 * Holds a mastery reset request as JSON text inside a custom payload. The payload is identified by
 * a fixed channel id and serialized by the codec below as bare UTF-8 bytes.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 숙련 리셋 JSON을 싣는 페이로드. */
public record MasteryResetPayload(String json) implements CustomPacketPayload {

    public static final Type<MasteryResetPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "mastery_reset"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryResetPayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The whole rest of the buffer becomes the string. A 12-byte body gives a
                        // 12-character string when it is all ASCII, and fewer characters when any
                        // are multi-byte.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new MasteryResetPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
