/*
 * Carries wardrobe data as JSON text on the knglcraft:wardrobe_data channel, on the client only.
 * The codec writes the text's UTF-8 bytes with no length prefix. When reading it consumes every
 * readable byte as the string, so the payload has to be the last content in the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Dolap verisi için JSON metin paketi (knglcraft:wardrobe_data). */
@Environment(EnvType.CLIENT)
public record WardrobeDataPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WardrobeDataPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "wardrobe_data"));

    /**
     * A null json is encoded as nothing and comes back as an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobeDataPayload> CODEC = StreamCodec.ofMember(
            (v, b) -> b.writeBytes((v.json() != null ? v.json() : "").getBytes(StandardCharsets.UTF_8)),
            b -> {
                byte[] a = new byte[b.readableBytes()];
                b.readBytes(a);
                return new WardrobeDataPayload(new String(a, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
