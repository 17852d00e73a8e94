/*
 * Carries one client-to-server action from the grind spot screen as a JSON string on the
 * knglcraft:spot_view_action channel. The codec writes the string's UTF-8 bytes with no length
 * prefix. Decoding takes every byte left in the buffer, so the payload must be the last thing
 * written.
 */
package net.telnolix.hud.spot;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → Server: Grind Spot ekranındaki etkileşim, tek JSON olarak.
 */
public record SpotViewActionPayload(String json) implements CustomPacketPayload {

    public static final Type<SpotViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "spot_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpotViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(
                            payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads to the end of the buffer, so 12 readable bytes become one 12-byte
                        // UTF-8 string and nothing is left afterwards.
                        byte[] raw = new byte[buf.readableBytes()];
                        buf.readBytes(raw);
                        return new SpotViewActionPayload(new String(raw, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
