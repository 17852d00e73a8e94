/*
 * Carries one wardrobe action as JSON text on the knglcraft:wardrobe_action channel, on the client
 * only. Encoding writes the raw UTF-8 bytes of the text with no length field. Decoding turns all
 * remaining readable bytes back into a string, so the payload must fill the rest of the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Dolap eylemi için JSON metin paketi (knglcraft:wardrobe_action). */
@Environment(EnvType.CLIENT)
public record WardrobeActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WardrobeActionPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "wardrobe_action"));

    /**
     * A null json goes out as zero bytes and is decoded as an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobeActionPayload> CODEC = StreamCodec.ofMember(
            (v, b) -> b.writeBytes((v.json() != null ? v.json() : "").getBytes(StandardCharsets.UTF_8)),
            b -> {
                // The array is sized to everything still readable, because the text carries no
                // length of its own.
                byte[] a = new byte[b.readableBytes()];
                b.readBytes(a);
                return new WardrobeActionPayload(new String(a, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
