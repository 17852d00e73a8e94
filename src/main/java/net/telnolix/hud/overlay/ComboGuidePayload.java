/*
 * Carries a combo guide as a JSON string in a custom packet payload with its own type id. Encoding
 * writes only the UTF-8 bytes, and decoding reads all remaining readable bytes back into a string.
 * The payload must therefore fill the buffer, and an empty buffer gives an empty string.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ComboGuidePayload(String json) implements CustomPacketPayload {
    public static final Type<ComboGuidePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "combo_guide"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, ComboGuidePayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new ComboGuidePayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
