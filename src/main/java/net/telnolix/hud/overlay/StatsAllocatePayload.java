/*
 * Wraps one string as a custom packet payload on the stats_allocate channel. The codec writes the
 * string's UTF-8 bytes with no length prefix, and decoding treats every readable byte left in the
 * buffer as that string, so the text must be the whole content of its buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StatsAllocatePayload(String payload) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StatsAllocatePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "stats_allocate"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StatsAllocatePayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBytes(p.payload().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The size comes from whatever is still readable because no length was
                        // written; an empty string encodes as zero bytes and decodes back to an
                        // empty string.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new StatsAllocatePayload(new String(b, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

}
