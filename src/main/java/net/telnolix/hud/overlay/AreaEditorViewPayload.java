/*
 * Carries one editor view reply as a JSON string in a custom payload identified by ID, with the
 * same bare UTF-8 wire format as AreaEditorActionPayload.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Custom payload carrying a JSON view reply of the in-game area polygon editor.
 */
public record AreaEditorViewPayload(String json) implements CustomPacketPayload {
    public static final Type<AreaEditorViewPayload> ID =
        new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "area_editor_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AreaEditorViewPayload> CODEC = StreamCodec.ofMember(
        (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
        buf -> {
            // With no length prefix, the whole rest of the buffer is taken as the JSON, so nothing
            // can follow it in the same payload.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new AreaEditorViewPayload(new String(bytes, StandardCharsets.UTF_8));
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
