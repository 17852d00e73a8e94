/*
 * Carries the wardrobe panel's JSON text from server to client under the wardrobe_data channel id.
 * The encoder writes the string's UTF-8 bytes with no length prefix, and writes nothing for a null
 * string.
 */
package net.telnolix.hud.wardrobe;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: gardırop panelinin JSON verisi. */
@Environment(EnvType.CLIENT)
public record WardrobeDataPayload(String json) implements CustomPacketPayload {
    public static final Type<WardrobeDataPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "wardrobe_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobeDataPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes((p.json() != null ? p.json() : "").getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Decoding takes every remaining byte as the JSON, so nothing else may follow it
                // in the buffer.
                int r = buf.readableBytes();
                byte[] b = new byte[r];
                buf.readBytes(b);
                return new WardrobeDataPayload(new String(b, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
