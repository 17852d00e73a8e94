/*
 * Wraps the wallet JSON text in a custom payload of type knglcraft:wallet, and the codec turns
 * that text into bytes and back.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sunucudan istemciye cüzdan verisi: {@code knglcraft:wallet}. Gövde, UTF-8 kodlu JSON metnidir.
 */
@Environment(EnvType.CLIENT)
public record WalletPayload(String json) implements CustomPacketPayload {
	public static final Type<WalletPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "wallet"));
	/**
	 * No length prefix is written, so the decoder reads every remaining readable byte as the JSON
	 * text.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WalletPayload> CODEC = StreamCodec.ofMember(
		(WalletPayload p, RegistryFriendlyByteBuf b) -> b.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
		b -> {
			byte[] data = new byte[b.readableBytes()];
			b.readBytes(data);
			return new WalletPayload(new String(data, StandardCharsets.UTF_8));
		});

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
