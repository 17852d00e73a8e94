/*
 * Carries one JSON string over a custom payload channel: the codec writes the string's UTF-8 bytes
 * with no length prefix and reads back every remaining byte, so the JSON must be the packet's
 * whole body.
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
 * Enhancement data payload: a JSON string sent as UTF-8 bytes filling the rest
 * of the packet.
 */
@Environment(EnvType.CLIENT)
public record EnhancementDataPayload(String json) implements CustomPacketPayload {
    public static final Type<EnhancementDataPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "enhancement_data"));
    /**
     * An empty string encodes to zero bytes and decodes back to an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnhancementDataPayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Sizing the array by readableBytes is what consumes the body to its end;
                        // bytes that aren't valid UTF-8 become replacement characters rather than
                        // an error.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new EnhancementDataPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
