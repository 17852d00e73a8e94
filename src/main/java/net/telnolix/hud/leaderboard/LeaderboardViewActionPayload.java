/*
 * Client-to-server action packet carrying the JSON text that LeaderboardScreen.send builds, under
 * its own payload type id.
 */
package net.telnolix.hud.leaderboard;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LeaderboardViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<LeaderboardViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "leaderboard_view_action"));
    /**
     * The text is written as raw UTF-8 bytes with no length prefix, and the decoder reads every
     * remaining byte, so anything after it in the buffer would end up in the string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardViewActionPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new LeaderboardViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
