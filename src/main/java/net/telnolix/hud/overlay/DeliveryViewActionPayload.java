/*
 * Wraps the JSON text that DeliveryScreen.sendAction builds, so the delivery box's requests travel
 * as one string. The codec writes that string's UTF-8 bytes with no length in front, and the
 * decoder rebuilds it from all bytes still readable. An empty string therefore becomes an empty
 * buffer. type() returns the ID declared below.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * İstemciden kutuya: {@code {op:claim, id}}, {@code {op:all}},
 * {@code {op:refresh}}, {@code {op:closed}}.
 */
public record DeliveryViewActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeliveryViewActionPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "delivery_view_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeliveryViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (DeliveryViewActionPayload p, RegistryFriendlyByteBuf buf) ->
                            buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The array is sized to everything left in the buffer, so this payload
                        // must be the buffer's only content.
                        byte[] data = new byte[buf.readableBytes()];
                        buf.readBytes(data);
                        return new DeliveryViewActionPayload(new String(data, StandardCharsets.UTF_8));
                    });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
