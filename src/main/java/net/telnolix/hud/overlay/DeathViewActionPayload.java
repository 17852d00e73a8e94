/*
 * Carries a death screen action as one JSON string. The codec writes only the UTF-8 bytes, with no
 * length prefix, and the decoder turns every byte still readable in the buffer back into the
 * string. An empty string therefore travels as zero bytes, and type() returns the ID below.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Ölüm ekranı eylemi, JSON metni olarak.
 */
public record DeathViewActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeathViewActionPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "death_view_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeathViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (DeathViewActionPayload p, RegistryFriendlyByteBuf buf) ->
                            buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Because it reads all remaining bytes, nothing may follow this payload in
                        // the same buffer.
                        byte[] data = new byte[buf.readableBytes()];
                        buf.readBytes(data);
                        return new DeathViewActionPayload(new String(data, StandardCharsets.UTF_8));
                    });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
