/*
 * Carries a JSON string on the knglcraft:mount_trade_view channel in the same wire format as
 * MountTradeViewActionPayload: bare UTF-8 bytes on write, all remaining bytes on read.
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
 * The client environment annotation means this type is present only on the client, so server-side
 * code cannot refer to it.
 */
@Environment(EnvType.CLIENT)
public record MountTradeViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MountTradeViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_trade_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MountTradeViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // No length is read first, so the buffer must hold exactly one complete
                        // string for multibyte characters to decode whole.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new MountTradeViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
