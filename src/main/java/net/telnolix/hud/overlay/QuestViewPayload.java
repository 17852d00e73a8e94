/*
 * Wraps one JSON string as a client-only custom packet payload under a fixed namespaced id. The
 * codec writes just the UTF-8 bytes, without a length prefix. Decoding reads whatever is left in
 * the buffer, so no other data may follow it.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Состояние окна квестов; тело — JSON-строка в UTF-8.
 */
@Environment(EnvType.CLIENT)
public record QuestViewPayload(String json) implements CustomPacketPayload {

    public static final Type<QuestViewPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "quest_view"));

    /**
     * The string is written as raw UTF-8 bytes and rebuilt from every byte still readable.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads all remaining bytes. An empty buffer yields an empty string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new QuestViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
