/*
 * Carries one adventure-view action as a JSON string over a custom packet channel. The codec
 * writes the string's UTF-8 bytes with no length prefix, and the decoder takes every remaining
 * readable byte, so this payload must be the only content of its buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 모험 화면 액션 JSON을 싣는 페이로드. */
public record AdventureViewActionPayload(String json) implements CustomPacketPayload {

    public static final Type<AdventureViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "adventure_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdventureViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The array is sized from readableBytes, so an empty string round-trips as
                        // zero bytes, and a Hangul syllable takes three bytes.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new AdventureViewActionPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
