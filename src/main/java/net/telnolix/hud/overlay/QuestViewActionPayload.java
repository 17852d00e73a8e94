/*
 * Wraps one JSON string as a custom packet payload under a fixed namespaced id. The codec writes
 * only the string's UTF-8 bytes, with no length prefix. The decoder consumes everything still
 * readable, so the payload must occupy its buffer alone.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Действие с экраном квестов; тело — JSON-строка в UTF-8.
 */
public record QuestViewActionPayload(String json) implements CustomPacketPayload {

    /**
     * Packet type id. Both ends must register this same id.
     */
    public static final Type<QuestViewActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "quest_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QuestViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads all remaining bytes. An empty buffer decodes to an empty string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new QuestViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
