/*
 * Carries the viewed player's adventure progress as a client-only custom payload. The JSON text
 * travels in UTF-8 as the entire body with no length prefix, and CODEC plus type() bind it to its
 * channel id.
 */
package net.telnolix.hud.adventure;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The viewed player's adventure progress, carried as UTF-8 JSON. */
@Environment(EnvType.CLIENT)
public record AdventureViewPayload(String json) implements CustomPacketPayload {
    public static final Type<AdventureViewPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "adventure_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdventureViewPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Decoding consumes every readable byte, so nothing may follow the JSON in the
                // payload buffer; malformed UTF-8 sequences become replacement characters in the
                // decoded string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new AdventureViewPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
