/*
 * Sends a title view JSON string as a custom packet; the codec only moves bytes and does not parse
 * or check the JSON.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record TitleViewPayload(String json) implements CustomPacketPayload {
    public static final Type<TitleViewPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "title_view"));
    /**
     * UTF-8 bytes are written with no length prefix and read back by taking every readable byte,
     * so nothing else may follow this payload in the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TitleViewPayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new TitleViewPayload(new String(b, StandardCharsets.UTF_8)); });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
