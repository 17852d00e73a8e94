/*
 * Carries a HUD update as one JSON string under the knglcraft:hud_update channel id. The codec
 * writes the string as raw UTF-8 bytes with no length prefix, and the decoder takes every
 * remaining readable byte as the string.
 */
package net.telnolix.hud;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HudUpdatePayload(String json) implements CustomPacketPayload {
    public static final Type<HudUpdatePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "hud_update"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HudUpdatePayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> {
                        byte[] bytes = payload.json().getBytes(StandardCharsets.UTF_8);
                        buf.writeBytes(bytes);
                    },
                    buf -> {
                        // Without a length prefix, anything else left in the buffer would be read
                        // into the JSON text.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new HudUpdatePayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
