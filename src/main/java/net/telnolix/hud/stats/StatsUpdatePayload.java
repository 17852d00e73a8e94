/*
 * Carries a single string on the knglcraft:stats_update channel as raw UTF-8 bytes. The field is
 * named json but is not parsed here.
 */
package net.telnolix.hud.stats;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StatsUpdatePayload(String json) implements CustomPacketPayload {
    public static final Type<StatsUpdatePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "stats_update"));
    /**
     * Since no length is sent, the decoder reads all remaining bytes as the string, and nothing
     * may follow it in the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StatsUpdatePayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new StatsUpdatePayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
