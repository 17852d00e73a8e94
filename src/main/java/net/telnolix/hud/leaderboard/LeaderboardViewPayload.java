/*
 * Server-to-client packet holding the leaderboard view as JSON text, marked client-only; here it
 * is only turned into a string, not parsed.
 */
package net.telnolix.hud.leaderboard;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record LeaderboardViewPayload(String json) implements CustomPacketPayload {
    public static final Type<LeaderboardViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "leaderboard_view"));
    /**
     * Same framing as the action payload: UTF-8 bytes with no length prefix, and decoding takes
     * all readable bytes, so the text must fill the rest of the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardViewPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new LeaderboardViewPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
