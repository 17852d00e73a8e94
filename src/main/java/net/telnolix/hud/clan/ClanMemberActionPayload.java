/*
 * Moves a clan member action as raw UTF-8 JSON with no length prefix. Encoding writes the string's
 * bytes, and decoding rebuilds the string from every byte still readable, so the JSON must be the
 * buffer's only content.
 */
package net.telnolix.hud.clan;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Bir klan üyesi eylemi; ham JSON metni olarak taşınır.
 */
public record ClanMemberActionPayload(String json) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ClanMemberActionPayload> ID = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("knglcraft", "clan_member_action")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, ClanMemberActionPayload> CODEC = StreamCodec.ofMember(
		(payload, buf) -> buf.writeBytes(payload.json.getBytes(StandardCharsets.UTF_8)),
		buf -> {
			// Reading everything left means trailing bytes would become part of the JSON text.
			byte[] bytes = new byte[buf.readableBytes()];
			buf.readBytes(bytes);
			return new ClanMemberActionPayload(new String(bytes, StandardCharsets.UTF_8));
		}
	);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
