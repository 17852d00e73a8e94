/*
 * Defines the payload for a /fiy screen action as one JSON string under the fairy_action id. CODEC
 * converts it to and from UTF-8 bytes, and type() reports that id so the payload can be routed.
 */
package net.telnolix.hud.fairy;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** /fiy ekranı eylemi. İçerik tek bir JSON dizgesi. */
@Environment(EnvType.CLIENT)
public record FairyActionPayload(String json) implements CustomPacketPayload {

    public static final Type<FairyActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "fairy_action")
    );

    /**
     * The string is written with no length prefix, and the decoder takes every readable byte. The
     * JSON must therefore fill the whole payload, and an empty buffer yields an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new FairyActionPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
