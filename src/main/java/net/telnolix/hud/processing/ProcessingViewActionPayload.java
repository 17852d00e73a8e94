/*
 * Wraps one processing-screen action, sent from client to server, as JSON text. CODEC writes it as
 * UTF-8 bytes, and type() reports the ID channel so the networking layer can route it.
 */
package net.telnolix.hud.processing;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → sunucu: üretim ekrani eylemi (JSON). */
public record ProcessingViewActionPayload(String json) implements CustomPacketPayload {

    public static final Type<ProcessingViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "processing_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // The whole remaining buffer is the text because no length is stored; non-ASCII
                // letters take several bytes each, so the array size counts bytes, not characters.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new ProcessingViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
