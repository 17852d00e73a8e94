/*
 * A custom payload that carries combo guide JSON as text on channel knglcraft:combo_guide. The
 * codec writes the string as raw UTF-8 bytes with no length prefix. When reading, it consumes
 * every remaining byte, so the JSON must fill the rest of the buffer. No parsing happens here; the
 * text passes through unchanged.
 */
package net.telnolix.hud.combo;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Combo rehber verisini JSON metni olarak taşıyan custom payload.
 * Format: UTF-8 kodlu ham byte dizisi.
 */
public record ComboGuidePayload(String json) implements CustomPacketPayload {
    public static final Type<ComboGuidePayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "combo_guide")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ComboGuidePayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads all readable bytes. An empty buffer gives an empty json string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new ComboGuidePayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
