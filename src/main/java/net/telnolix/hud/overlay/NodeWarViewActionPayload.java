/*
 * Wraps one JSON string as a custom packet payload. The encoder writes the string's UTF-8 bytes
 * with no length prefix, and the decoder turns every remaining readable byte back into the string,
 * so the payload must fill the buffer on its own.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A JSON payload on the {@code knglcraft:nodewar_view_action} channel, written
 * as raw UTF-8 bytes.
 */
public record NodeWarViewActionPayload(String json) implements CustomPacketPayload
{
    /**
     * The channel identity, returned by type() for routing.
     */
    public static final CustomPacketPayload.Type<NodeWarViewActionPayload> ID =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "nodewar_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, NodeWarViewActionPayload> CODEC =
        StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // With no length prefix, the whole readable remainder is the JSON text. An empty
                // buffer yields an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new NodeWarViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type()
    {
        return ID;
    }
}
