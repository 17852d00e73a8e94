/*
 * Carries the fisherman view as a single JSON string inside a client-side custom packet payload
 * with its own type id.
 */
package net.telnolix.hud.fishing;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record FishermanViewPayload(String json) implements CustomPacketPayload {
    public static final Type<FishermanViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "fisherman_view"));
    /**
     * Writes the string's UTF-8 bytes with no length prefix, and decoding reads every remaining
     * readable byte back as the JSON text, so the string must be the only content of the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishermanViewPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buffer) -> buffer.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buffer -> {
                        // Sized to all remaining bytes, so an empty buffer decodes to an empty
                        // string.
                        byte[] bytes = new byte[buffer.readableBytes()];
                        buffer.readBytes(bytes);
                        return new FishermanViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
