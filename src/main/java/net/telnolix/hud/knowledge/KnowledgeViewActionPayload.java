/*
 * Carries one client action as JSON text, built by KnowledgeScreen.send with op and arg fields.
 * The codec writes the string's UTF-8 bytes with no length prefix. Decoding takes every byte still
 * readable in the buffer, so the JSON must be the payload's only content.
 */
package net.telnolix.hud.knowledge;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server actions for the server-driven Monster Knowledge GUI. */
public record KnowledgeViewActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<KnowledgeViewActionPayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "knowledge_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, KnowledgeViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // The array is sized to all remaining bytes, which makes up the whole message.
                byte[] raw = new byte[buf.readableBytes()];
                buf.readBytes(raw);
                return new KnowledgeViewActionPayload(new String(raw, StandardCharsets.UTF_8));
            }
    );
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
