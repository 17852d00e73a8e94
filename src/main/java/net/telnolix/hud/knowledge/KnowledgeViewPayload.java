/*
 * Carries the panel from server to client as one JSON string. It uses the same raw framing as
 * KnowledgeViewActionPayload: the encoder writes UTF-8 bytes with no length prefix. The decoder
 * consumes everything left in the buffer, so nothing may follow the JSON. The type is marked
 * client-side through the Fabric environment annotation.
 */
package net.telnolix.hud.knowledge;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> client payload carrying the Monster Knowledge panel as a JSON string.
 */
@Environment(EnvType.CLIENT)
public record KnowledgeViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<KnowledgeViewPayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "knowledge_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, KnowledgeViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Sizing by readableBytes reads to the end of the buffer.
                byte[] raw = new byte[buf.readableBytes()];
                buf.readBytes(raw);
                return new KnowledgeViewPayload(new String(raw, StandardCharsets.UTF_8));
            }
    );

    /**
     * Returns the shared ID, which pairs this payload with its codec.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
