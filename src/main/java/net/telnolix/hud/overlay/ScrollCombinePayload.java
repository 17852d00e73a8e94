package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload carrying the id of a scroll-combine action. The id is written as a
 * length-prefixed UTF-8 string; a null id is written as empty.
 */
public record ScrollCombinePayload(String scrollId) implements CustomPacketPayload {

	public static final Type<ScrollCombinePayload> ID = new Type<>(
			Identifier.fromNamespaceAndPath("knglcraft", "scroll_combine_action"));

	public static final StreamCodec<RegistryFriendlyByteBuf, ScrollCombinePayload> CODEC = StreamCodec.ofMember(
			(value, buf) -> {
				String s = value.scrollId() != null ? value.scrollId() : "";
				byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
				buf.writeInt(bytes.length);
				buf.writeBytes(bytes);
			},
			buf -> {
				int len = buf.readInt();
				// A negative length, or one larger than what remains, throws before any array is
				// allocated.
				if (len < 0 || len > buf.readableBytes()) {
					throw new IndexOutOfBoundsException("length " + len + " exceeds readable bytes " + buf.readableBytes());
				}
				byte[] bytes = new byte[len];
				buf.readBytes(bytes);
				return new ScrollCombinePayload(new String(bytes, StandardCharsets.UTF_8));
			});

	@Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
