/*
 * Carries one client-to-server JSON action string for the mount trade view, on its own channel id,
 * separate from both mount panel channels.
 */
package net.telnolix.hud.mount;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server: an action on the mount trade view, as JSON. */
public record MountTradeViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<MountTradeViewActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_trade_view_action"));
    /**
     * Encodes the bare UTF-8 bytes without a length prefix and decodes all remaining readable
     * bytes, so no other data may follow in the same buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MountTradeViewActionPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json.getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new MountTradeViewActionPayload(new String(b, StandardCharsets.UTF_8)); }
    );
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
