/*
 * Carries one JSON string on the player_nametag_sync channel as raw UTF-8 bytes, with no length
 * prefix.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record NametagSyncPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NametagSyncPayload> ID = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("knglcraft", "player_nametag_sync"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, NametagSyncPayload> CODEC = StreamCodec.ofMember(
        (payload, buf) -> {
            buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
        },
        buf -> {
            // The decoder reads every remaining readable byte as the string, so the JSON must be
            // the last thing in the buffer; an empty buffer yields an empty string.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new NametagSyncPayload(new String(bytes, StandardCharsets.UTF_8));
        }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
