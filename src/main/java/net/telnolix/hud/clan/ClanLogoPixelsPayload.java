/*
 * Carries clan logo pixels as a bare byte array with no length or dimension header. The writer
 * copies the array unchanged, and the reader takes every remaining readable byte, so the pixel
 * layout is left entirely to the code that builds and reads the array.
 */
package net.telnolix.hud.clan;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Klan logosu piksel verisi; ham bayt dizisi olarak taşınır. */
public record ClanLogoPixelsPayload(byte[] pixelData) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<ClanLogoPixelsPayload> ID = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("knglcraft", "clan_logo_pixels"));

	public static final StreamCodec<RegistryFriendlyByteBuf, ClanLogoPixelsPayload> CODEC = StreamCodec.ofMember(
		(payload, buf) -> buf.writeBytes(payload.pixelData),
		buf -> {
			// An empty buffer gives a zero-length array, not null.
			byte[] data = new byte[buf.readableBytes()];
			buf.readBytes(data);
			return new ClanLogoPixelsPayload(data);
		}
	);

	@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
