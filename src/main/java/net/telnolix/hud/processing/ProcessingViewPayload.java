/*
 * Carries the server's processing-screen description to the client as JSON text. It is marked
 * client-only for Fabric, and CODEC moves the string as raw UTF-8 bytes on the ID channel.
 */
package net.telnolix.hud.processing;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sunucu → client: üretim ekrani veri-odakli tanimi. */
@Environment(EnvType.CLIENT)
public record ProcessingViewPayload(String json) implements CustomPacketPayload {

    public static final Type<ProcessingViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "processing_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Sizing the array to readableBytes() takes the rest of the buffer as the text,
                // which matches the encoder writing no length prefix.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new ProcessingViewPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
