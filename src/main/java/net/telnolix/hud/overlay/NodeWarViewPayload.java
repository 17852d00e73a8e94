/*
 * Carries one JSON string as a custom packet payload on its own channel. Its bytes are written as
 * UTF-8 with no length prefix and read back by taking everything left readable, so nothing else
 * may share the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A JSON payload on the {@code knglcraft:nodewar_view} channel, written as raw
 * UTF-8 bytes.
 */
public record NodeWarViewPayload(String json) implements CustomPacketPayload
{
    /**
     * The type key that type() returns for routing.
     */
    public static final CustomPacketPayload.Type<NodeWarViewPayload> ID =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "nodewar_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, NodeWarViewPayload> CODEC =
        StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Takes every remaining readable byte, because the encoder writes no length. Zero
                // bytes decode to an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new NodeWarViewPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type()
    {
        return ID;
    }
}
