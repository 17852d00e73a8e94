/*
 * Carries one JSON text on the knglcraft:own_wing custom channel, on the client only. The codec
 * writes the text's UTF-8 bytes with no length prefix. On decode it takes every readable byte as
 * the string, so the text has to be the last thing in the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Oyuncunun kendi kanadını taşıyan JSON metin paketi (knglcraft:own_wing). */
@Environment(EnvType.CLIENT)
public record OwnWingPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OwnWingPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "own_wing"));

    /**
     * A null json is written as zero bytes, so after a round trip it comes back as an empty
     * string, not null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OwnWingPayload> CODEC = StreamCodec.ofMember(
            (v, b) -> b.writeBytes((v.json() != null ? v.json() : "").getBytes(StandardCharsets.UTF_8)),
            b -> {
                // Nothing marks where the text ends, so the whole readable remainder is treated as
                // this payload's text.
                byte[] a = new byte[b.readableBytes()];
                b.readBytes(a);
                return new OwnWingPayload(new String(a, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
