/*
 * Delivers a clan state update as a UTF-8 JSON string without a length prefix. The writer outputs
 * the bytes directly, and the reader converts every remaining readable byte into the string,
 * making this payload the buffer's sole content.
 */
package net.telnolix.hud.clan;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Klan durumu güncellemesi; ham JSON metni olarak taşınır.
 */
public record ClanUpdatePayload(String json) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ClanUpdatePayload> ID = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("knglcraft", "clan_update")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, ClanUpdatePayload> CODEC = StreamCodec.ofMember(
		(payload, buf) -> buf.writeBytes(payload.json.getBytes(StandardCharsets.UTF_8)),
		buf -> {
			// Zero readable bytes yield an empty string instead of an exception.
			byte[] bytes = new byte[buf.readableBytes()];
			buf.readBytes(bytes);
			return new ClanUpdatePayload(new String(bytes, StandardCharsets.UTF_8));
		}
	);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
