/*
 * Carries a JSON string as a custom packet payload on the knglcraft:mount_trade_view_action
 * channel, encoded as bare UTF-8 bytes with no length prefix.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MountTradeViewActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MountTradeViewActionPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_trade_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MountTradeViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Decoding treats every remaining readable byte as the string, so this
                        // payload must be the only data in its buffer; an empty buffer yields an
                        // empty string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new MountTradeViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
