/*
 * Defines the payload that carries /fiy screen data as one JSON string under the fairy_data id.
 * CODEC converts it to and from UTF-8 bytes, and type() reports that id.
 */
package net.telnolix.hud.fairy;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** /fiy ekranı verisi. İçerik tek bir JSON dizgesi. */
@Environment(EnvType.CLIENT)
public record FairyDataPayload(String json) implements CustomPacketPayload {

    public static final Type<FairyDataPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "fairy_data")
    );

    /**
     * No length prefix is written, and decoding reads all remaining bytes. The JSON must be the
     * entire payload; an empty buffer decodes to an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyDataPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new FairyDataPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
