/*
 * Carries the cast-bar state from server to client as a single JSON string; CODEC moves it as raw
 * UTF-8 bytes, and ID is the channel that CastBarHud registers the type and its receiver under.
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
 * Sunucudan gelen büyü çubuğu durumunu UTF-8 JSON metni olarak taşır.
 */
@Environment(EnvType.CLIENT)
public record CastBarPayload(String json) implements CustomPacketPayload {
    public static final Type<CastBarPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "cast_bar"));

    /**
     * The encoder writes the bytes with no length prefix, so the decoder treats every readable
     * byte left in the buffer as the text. Nothing else may follow the JSON in the same buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CastBarPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Kalan tüm baytlar JSON metnidir.
                        final byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new CastBarPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
