/*
 * Holds one JSON string and its codec; type() returns ID so the networking layer can match this
 * packet to CODEC when it is sent or received.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 칭호 화면 동작 페이로드. JSON 문자열을 길이 접두 없이 UTF-8 바이트 그대로 싣는다. */
public record TitleViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<TitleViewActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "title_view_action"));
    /**
     * The decoder copies all readable bytes, so this payload must be the buffer's only content; an
     * empty string encodes to zero bytes and decodes back to an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TitleViewActionPayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new TitleViewActionPayload(new String(b, StandardCharsets.UTF_8)); });
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
