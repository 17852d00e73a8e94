/*
 * Wraps a JSON string as a custom packet payload under a fixed namespaced id, and is marked
 * client-only through the Fabric environment annotation. Encoding writes the raw UTF-8 bytes with
 * no length prefix. Decoding takes every remaining readable byte of the buffer, so nothing may
 * follow the payload in the same buffer.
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
 * Состояние окна производства; тело — JSON-строка в UTF-8.
 */
@Environment(EnvType.CLIENT)
public record ProcessingViewPayload(String json) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ProcessingViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "processing_view"));

    /**
     * Encode and decode are symmetric. The string is written as raw UTF-8 bytes and rebuilt from
     * all bytes left in the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads all remaining bytes. A buffer with nothing readable yields an
                        // empty string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new ProcessingViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
