/*
 * Server-to-client packet carrying the daily-reward state as a single JSON string. The JSON is
 * written as raw UTF-8 bytes with no length prefix. On receipt, every remaining readable byte is
 * decoded back into the string, so the JSON must fill the payload body exactly.
 */
package net.telnolix.hud.daily;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sunucudan güncel günlük ödül verisini JSON olarak taşıyan packet
 */
public record DailyRewardUpdatePayload(String json) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<DailyRewardUpdatePayload> ID =
			new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "daily_reward_update"));

	public static final StreamCodec<RegistryFriendlyByteBuf, DailyRewardUpdatePayload> CODEC =
			StreamCodec.ofMember(
					(payload, buf) -> {
						// Write JSON as UTF-8 strings
						byte[] jsonBytes = payload.json().getBytes(StandardCharsets.UTF_8);
						// With no length written, the JSON can be of any size the buffer allows,
						// but nothing else can follow it in this payload.
						buf.writeBytes(jsonBytes);
					},
					(buf) -> {
						// Read JSON back
						byte[] jsonBytes = new byte[buf.readableBytes()];
						buf.readBytes(jsonBytes);
						String json = new String(jsonBytes, StandardCharsets.UTF_8);
						return new DailyRewardUpdatePayload(json);
					});

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
