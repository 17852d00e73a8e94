/*
 * Carries one JSON string as a custom network payload, encoded as the raw UTF-8 bytes of the
 * string.
 */
package net.telnolix.hud.nametag;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PlayerNametagSyncPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PlayerNametagSyncPayload> ID = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("knglcraft", "player_nametag_sync")
    );
    /**
     * No length prefix is written, so the decoder treats every readable byte left in the buffer as
     * the string; the payload must be the only content of the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerNametagSyncPayload> CODEC = StreamCodec.ofMember(
        (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
        buf -> {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new PlayerNametagSyncPayload(new String(bytes, StandardCharsets.UTF_8));
        }
    );

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
