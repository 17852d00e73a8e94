/*
 * Client-to-server packet that names a daily-reward action as a plain string. The encoder writes
 * the string's UTF-8 bytes with no length prefix. The decoder rebuilds the string from every byte
 * left in the buffer, so the string has to be the whole payload body.
 */
package net.telnolix.hud.daily;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Günlük ödülünü almak için sunucuya gönderilen packet
 */
public record DailyRewardClaimPayload(String payload) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<DailyRewardClaimPayload> ID =
			new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "daily_reward_claim"));

	public static final StreamCodec<RegistryFriendlyByteBuf, DailyRewardClaimPayload> CODEC =
			StreamCodec.ofMember(
					(payload, buf) -> {
						// Just send action name
						byte[] bytes = payload.payload().getBytes(StandardCharsets.UTF_8);
						buf.writeBytes(bytes);
					},
					(buf) -> {
						// The read size comes from readableBytes, not a stored length, so any
						// extra bytes after the action would be decoded as part of it.
						byte[] bytes = new byte[buf.readableBytes()];
						buf.readBytes(bytes);
						String action = new String(bytes, StandardCharsets.UTF_8);
						return new DailyRewardClaimPayload(action);
					});

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
