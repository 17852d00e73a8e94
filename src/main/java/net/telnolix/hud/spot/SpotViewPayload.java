/*
 * Carries the grind spot screen's view state from server to client as one JSON string on
 * knglcraft:spot_view. Encoding writes raw UTF-8 bytes without a length, and decoding reads every
 * remaining readable byte back into a string, so the JSON must fill the rest of the buffer.
 */
package net.telnolix.hud.spot;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → Client: Grind Spot ekranı için görünüm durumu, tek JSON olarak.
 */
@Environment(EnvType.CLIENT)
public record SpotViewPayload(String json) implements CustomPacketPayload {

    public static final Type<SpotViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "spot_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpotViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(
                            payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // An empty buffer gives a zero-length array and so an empty string, not an
                        // error.
                        byte[] raw = new byte[buf.readableBytes()];
                        buf.readBytes(raw);
                        return new SpotViewPayload(new String(raw, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
