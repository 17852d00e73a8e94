/*
 * Carries the server's leaderboard view as JSON text under the "leaderboard_view" id. The codec
 * writes the string's UTF-8 bytes without a length prefix, and the decoder reads every remaining
 * readable byte as the string.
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
 * Leaderboard change-of-state (in-leg): the server's full {@link LeaderboardView} as JSON text.
 */
@Environment(EnvType.CLIENT)
public record LeaderboardViewPayload(String json) implements CustomPacketPayload {

    public static final Type<LeaderboardViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "leaderboard_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Without a prefix, any bytes left in the buffer after the JSON would become part
                // of the decoded string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new LeaderboardViewPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
