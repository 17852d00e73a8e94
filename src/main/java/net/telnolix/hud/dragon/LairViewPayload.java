/*
 * Server-to-client packet carrying the lair view as a UTF-8 JSON string, registered under its own
 * id beside the action packet.
 */
package net.telnolix.hud.dragon;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sunucudan panele giden ejderha yuvası görünümü; gövde UTF-8 JSON olarak taşınır.
 */
@Environment(EnvType.CLIENT)
public record LairViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LairViewPayload> ID =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "lair_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LairViewPayload> CODEC = StreamCodec.ofMember(
        (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
        (buf) -> {
            // As in the action codec, no length prefix is written, so decoding consumes every
            // remaining byte as the JSON text, and an empty body yields an empty string.
            byte[] b = new byte[buf.readableBytes()];
            buf.readBytes(b);
            return new LairViewPayload(new String(b, StandardCharsets.UTF_8));
        }
    );

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
