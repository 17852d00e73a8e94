/*
 * Carries one string, held in the json field, as a custom packet payload on the stats_update
 * channel. The codec sends it as raw UTF-8 with no length prefix and does not parse or check the
 * text.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StatsUpdatePayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<StatsUpdatePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "stats_update"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StatsUpdatePayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Decoding takes every remaining readable byte, matching the unprefixed
                        // write, so any bytes after the text would become part of the string.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new StatsUpdatePayload(new String(b, StandardCharsets.UTF_8));
                    }
            );
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
