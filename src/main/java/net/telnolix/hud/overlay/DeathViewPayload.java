/*
 * Holds the death screen data as JSON text. Encoding writes the string's UTF-8 bytes bare, and
 * decoding reads whatever is left in the buffer, so the payload's length is the buffer's length.
 * type() hands out the ID declared here.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Ölüm ekranı verisi, JSON metni olarak.
 */
public record DeathViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeathViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "death_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeathViewPayload> CODEC =
            StreamCodec.ofMember(
                    (DeathViewPayload p, RegistryFriendlyByteBuf buf) ->
                            buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Sized from readableBytes, so any trailing bytes would become part of the
                        // text.
                        byte[] data = new byte[buf.readableBytes()];
                        buf.readBytes(data);
                        return new DeathViewPayload(new String(data, StandardCharsets.UTF_8));
                    });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
