/*
 * A client-side packet payload carries one JSON string on the knglcraft:wardrobe_action channel.
 * CODEC writes the string as UTF-8 bytes and rebuilds it from whatever bytes remain, and type()
 * returns the registered ID.
 */
package net.telnolix.hud.wardrobe;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record WardrobeActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WardrobeActionPayload> ID =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "wardrobe_action"));
    // The body is the raw UTF-8 JSON with no length prefix; decoding consumes all remaining bytes.
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobeActionPayload> CODEC =
        StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes((value.json() != null ? value.json() : "").getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // With no length prefix, the payload must end the buffer. A null json is sent as
                // an empty body and decodes as an empty string.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new WardrobeActionPayload(new String(data, StandardCharsets.UTF_8));
            }
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
