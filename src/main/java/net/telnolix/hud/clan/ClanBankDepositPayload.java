/*
 * Sends a clan bank deposit request as a JSON string with no length prefix. The writer emits the
 * string's UTF-8 bytes, and the reader turns every remaining readable byte back into the string,
 * so this payload must fill the buffer alone.
 */
package net.telnolix.hud.clan;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Klan bankası yatırma isteği; ham JSON metni olarak taşınır. */
public record ClanBankDepositPayload(String json) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<ClanBankDepositPayload> ID = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("knglcraft", "clan_bank_deposit"));

	public static final StreamCodec<RegistryFriendlyByteBuf, ClanBankDepositPayload> CODEC = StreamCodec.ofMember(
		(payload, buf) -> buf.writeBytes(payload.json.getBytes(StandardCharsets.UTF_8)),
		buf -> {
			// Sized from readableBytes, so an empty buffer yields an empty string rather than a
			// read error.
			byte[] bytes = new byte[buf.readableBytes()];
			buf.readBytes(bytes);
			return new ClanBankDepositPayload(new String(bytes, StandardCharsets.UTF_8));
		}
	);

	@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
