/*
 * Carries a screen action to the server as a JSON string in a custom payload identified by ID. The
 * codec writes the raw UTF-8 bytes with no length prefix, and decoding takes every remaining
 * readable byte, so the JSON must be the only content in the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Takvim islemlerini sunucuya JSON olarak tasiyan paket. */
public record BossViewActionPayload(String json) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<BossViewActionPayload> ID = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("knglcraft", "boss_view_action"));

	public static final StreamCodec<RegistryFriendlyByteBuf, BossViewActionPayload> CODEC =
		StreamCodec.ofMember(
			(payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
			buf -> {
				// Sized from readableBytes, so the whole remaining buffer becomes the string.
				byte[] bytes = new byte[buf.readableBytes()];
				buf.readBytes(bytes);
				return new BossViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
			}
		);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
