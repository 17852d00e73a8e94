/*
 * Custom packet payload that carries a character-stage JSON document as plain UTF-8 text. The
 * codec writes the raw bytes with no length prefix or framing.
 */
package net.telnolix.hud.character;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CharacterStagePayload(String json) implements CustomPacketPayload {
    public static final Type<CharacterStagePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "character_stage"));
    /**
     * Because no length is written, the decoder takes every remaining readable byte. The string
     * must therefore be the only content in the buffer, and an empty buffer decodes to an empty
     * string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CharacterStagePayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.json.getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new CharacterStagePayload(new String(bytes, StandardCharsets.UTF_8));
            });

    /**
     * Returns the fixed identifier so the payload is matched to this codec's registration.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
