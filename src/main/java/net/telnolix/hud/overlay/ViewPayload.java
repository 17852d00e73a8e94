/*
 * Carries the library screen data as one JSON string, encoded as raw UTF-8 bytes with no length
 * prefix; the decoder takes every remaining readable byte. The type is marked client-only.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sunucudan gelen bilgi ekranı verisini JSON olarak taşıyan payload. */
@Environment(EnvType.CLIENT)
public record ViewPayload(String json) implements CustomPacketPayload {

    /**
     * Channel identifier under which the data is received.
     */
    public static final CustomPacketPayload.Type<ViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "knowledge_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // All remaining readable bytes are copied and decoded as UTF-8, so the
                        // JSON must be the buffer's only content.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new ViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
