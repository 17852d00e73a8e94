/*
 * Sends an adventure GUI action as a custom payload whose entire body is the JSON text in UTF-8,
 * with no length prefix. CODEC writes and reads those raw bytes, and type() links the record to
 * its channel id.
 */
package net.telnolix.hud.adventure;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** An adventure GUI action, carried as UTF-8 JSON. */
public record AdventureViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<AdventureViewActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "adventure_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdventureViewActionPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // No length is stored, so the decoder takes all readable bytes; an empty string
                // travels as zero bytes and reads back as an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new AdventureViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
