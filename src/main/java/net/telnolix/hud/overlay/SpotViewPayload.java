/*
 * Client-side payload that brings spot-screen view data from the server as one JSON string on the
 * knglcraft:spot_view channel. The string travels as raw UTF-8 bytes without a length prefix. On
 * decode every readable byte is taken as the text, so nothing may follow it in the payload.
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
 * Spot ekranının görünüm verisini sunucudan taşıyan JSON paketi.
 *
 * <p>Gövde, UTF-8 kodlu düz bir JSON metnidir.</p>
 */
@Environment(EnvType.CLIENT)
public record SpotViewPayload(String json) implements CustomPacketPayload {

    public static final Type<SpotViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "spot_view"));

    /**
     * Writing and reading are symmetric; the decoder recovers the text only because the whole
     * buffer belongs to this one string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpotViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The array takes every byte still readable in the buffer.
                        byte[] raw = new byte[buf.readableBytes()];
                        buf.readBytes(raw);
                        return new SpotViewPayload(new String(raw, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared ID, so the networking layer can match this payload to its channel.
        return ID;
    }
}
