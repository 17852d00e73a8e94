/*
 * Client-only payload on the "knglcraft:fisherman_action" channel that carries a single JSON text.
 * Encoding writes the string's UTF-8 bytes directly. Decoding drains all readable bytes back into
 * a string, so nothing else may share the payload body. @Environment(CLIENT) keeps the type in the
 * client environment only.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Balıkçı eylem paketi; gövde ham UTF-8 JSON metnidir. */
@Environment(EnvType.CLIENT)
public record FishermanActionPayload(String json) implements CustomPacketPayload {
    public static final Type<FishermanActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "fisherman_action"));

    /**
     * With no length prefix, the payload boundary is the end of the buffer, so the codec cannot be
     * combined with other fields in the same payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishermanActionPayload> CODEC =
            StreamCodec.ofMember((payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> { byte[] bytes = new byte[buf.readableBytes()]; buf.readBytes(bytes); return new FishermanActionPayload(new String(bytes, StandardCharsets.UTF_8)); });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
