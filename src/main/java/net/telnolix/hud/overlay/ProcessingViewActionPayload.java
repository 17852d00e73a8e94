/*
 * Wraps a single JSON string as a custom packet payload under a fixed namespaced id. The codec
 * writes the string's UTF-8 bytes with no length prefix. The decoder reads every remaining
 * readable byte, so this payload must be the only content of its buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Действие с окном производства; тело — JSON-строка в UTF-8.
 */
public record ProcessingViewActionPayload(String json) implements CustomPacketPayload {

    /**
     * Packet type id. The sender and receiver must register the same id for the codec to be used.
     */
    public static final Type<ProcessingViewActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "processing_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads all remaining bytes. An empty buffer gives an empty string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new ProcessingViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
