/*
 * Carries a daily reward update as a UTF-8 JSON string inside a custom packet. The codec writes
 * the raw bytes with no length prefix, so decoding takes every remaining readable byte of the
 * buffer as the string.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DailyRewardPayload(String json) implements CustomPacketPayload {
    public static final Type<DailyRewardPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "daily_reward_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DailyRewardPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // No length is written, so the whole rest of the buffer is read as the JSON text.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new DailyRewardPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
