/*
 * Wraps one JSON string as a custom packet of type knglcraft:character_stage, and type() returns
 * that same ID so the payload and its codec are matched.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CharacterStagePayload(String json) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CharacterStagePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "character_stage"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CharacterStagePayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json.getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // No length prefix is written, so decoding takes every byte left in the buffer as
                // the UTF-8 text, and an empty buffer gives an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new CharacterStagePayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
