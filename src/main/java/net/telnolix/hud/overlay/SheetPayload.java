/*
 * Carries the combine-screen sheet from the server as a UTF-8 JSON string on its own channel. The
 * codec writes raw bytes without a length prefix, and the reader decodes every remaining readable
 * byte, so the JSON must be the whole packet body.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Payload carrying the Scroll Combine Screen sheet as UTF-8 JSON. */
@Environment(EnvType.CLIENT)
public record SheetPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SheetPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "scroll_combine_sheet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SheetPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Sizing the array from readableBytes() keeps the reader in step with a writer
                // that adds no length field. An empty body decodes to an empty string.
                byte[] d = new byte[buf.readableBytes()];
                buf.readBytes(d);
                return new SheetPayload(new String(d, StandardCharsets.UTF_8));
            });

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
