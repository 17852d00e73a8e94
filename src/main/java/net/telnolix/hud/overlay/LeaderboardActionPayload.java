package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client→server action in the leaderboard conversation (out-leg), sent as JSON with
 * {@code op} and {@code arg}; the open request rides as {@code op:"open"} with an empty {@code arg}.
 */
public record LeaderboardActionPayload(String json) implements CustomPacketPayload {

    /**
     * Channel id. Both sides must register the same namespace and path.
     */
    public static final Type<LeaderboardActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "leaderboard_view_action"));

    /**
     * Raw UTF-8 with no length prefix. Decoding takes every remaining readable byte, so the JSON
     * must be the only content of its buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new LeaderboardActionPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
