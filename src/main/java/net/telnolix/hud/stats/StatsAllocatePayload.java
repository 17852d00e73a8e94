/*
 * Wraps a single string as a custom packet on the knglcraft:stats_allocate channel, encoded as raw
 * UTF-8 bytes.
 */
package net.telnolix.hud.stats;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StatsAllocatePayload(String payload) implements CustomPacketPayload {
    public static final Type<StatsAllocatePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "stats_allocate"));
    /**
     * No length prefix is written, so decoding takes every remaining readable byte as the string.
     * The payload must therefore be the last data in its buffer, and an empty buffer yields "".
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StatsAllocatePayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.payload().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new StatsAllocatePayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
