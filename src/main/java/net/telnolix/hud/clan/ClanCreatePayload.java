/*
 * Carries a clan creation request as bare UTF-8 JSON text. The writer adds no length prefix, so
 * the reader treats all readable bytes as the string; no other field can follow it in the same
 * buffer.
 */
package net.telnolix.hud.clan;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Klan oluşturma isteği; ham JSON metni olarak taşınır. */
public record ClanCreatePayload(String json) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<ClanCreatePayload> ID = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("knglcraft", "clan_create"));

	public static final StreamCodec<RegistryFriendlyByteBuf, ClanCreatePayload> CODEC = StreamCodec.ofMember(
		(payload, buf) -> buf.writeBytes(payload.json.getBytes(StandardCharsets.UTF_8)),
		buf -> {
			// The array matches whatever remains; zero readable bytes produce an empty JSON
			// string.
			byte[] bytes = new byte[buf.readableBytes()];
			buf.readBytes(bytes);
			return new ClanCreatePayload(new String(bytes, StandardCharsets.UTF_8));
		}
	);

	@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
