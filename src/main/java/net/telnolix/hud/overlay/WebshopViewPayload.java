/*
 * Carries the server's current shop page to the client as one JSON string on the
 * knglcraft:webshop_view channel. The string's UTF-8 bytes are written without a length prefix.
 * The reader treats every remaining readable byte as the JSON.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: the current webshop page as JSON. */
@Environment(EnvType.CLIENT)
public record WebshopViewPayload(String json) implements CustomPacketPayload {
    public static final Type<WebshopViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "webshop_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WebshopViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The whole remainder of the buffer is read because no length was written
                        // ahead of the bytes.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new WebshopViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
