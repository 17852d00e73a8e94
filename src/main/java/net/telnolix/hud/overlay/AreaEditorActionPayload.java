/*
 * Wraps one editor action, given as a JSON string, in a custom payload identified by ID so it can
 * be sent over the play channel.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Custom payload carrying a JSON action object of the in-game area polygon editor
 * (save, create, delete, props, saveProps, refresh, closed).
 */
public record AreaEditorActionPayload(String json) implements CustomPacketPayload {
    public static final Type<AreaEditorActionPayload> ID =
        new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "area_editor_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AreaEditorActionPayload> CODEC = StreamCodec.ofMember(
        (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
        buf -> {
            // The JSON is written as bare UTF-8 bytes with no length prefix, so decoding takes
            // every byte still readable in the buffer; an empty string travels as zero bytes and
            // reads back as empty.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new AreaEditorActionPayload(new String(bytes, StandardCharsets.UTF_8));
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
