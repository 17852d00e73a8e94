/*
 * Defines the payload for an action from the /fiy view as one JSON string under the
 * fairy_view_action id. CODEC converts it to and from UTF-8 bytes, and type() returns that id.
 */
package net.telnolix.hud.fairy;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** /fiy görünümünden gelen eylem. İçerik tek bir JSON dizgesi. */
public record FairyViewActionPayload(String json) implements CustomPacketPayload {

    public static final Type<FairyViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "fairy_view_action")
    );

    /**
     * The bytes go out without a length prefix, and decoding consumes every readable byte. So the
     * JSON must be the whole payload, and an empty buffer gives an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new FairyViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
