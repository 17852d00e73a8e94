/*
 * Defines the payload for /fiy view data as one JSON string under the fairy_view id. CODEC
 * converts it to and from UTF-8 bytes, and type() returns that id.
 */
package net.telnolix.hud.fairy;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * /fiy görünüm verisi. İçerik tek bir JSON dizgesi.
 */
@Environment(EnvType.CLIENT)
public record FairyViewPayload(String json) implements CustomPacketPayload {

    public static final Type<FairyViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "fairy_view")
    );

    /**
     * The string is written raw, with no length prefix, and the decoder reads every remaining
     * byte. The JSON must fill the payload, and an empty buffer decodes to an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new FairyViewPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
