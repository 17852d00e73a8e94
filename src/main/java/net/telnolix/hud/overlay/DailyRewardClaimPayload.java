/*
 * A custom network payload that carries one string, identified as knglcraft:daily_reward_claim.
 * The codec writes the string's UTF-8 bytes with no length prefix.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DailyRewardClaimPayload(String payload) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DailyRewardClaimPayload> ID = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "daily_reward_claim"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DailyRewardClaimPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.payload().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // With no length prefix, decoding takes every remaining readable byte, so the
                // string must be the whole payload. Zero bytes decode to an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new DailyRewardClaimPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
