/*
 * Carries one JSON string as a custom packet payload of type "knglcraft:blacksmith_view". The
 * string is written as raw UTF-8 bytes with no length prefix, and decoding reads every remaining
 * byte, so the payload must fill the whole buffer.
 */
package net.telnolix.hud.blacksmith;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record BlacksmithViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BlacksmithViewPayload> ID = 
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "blacksmith_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BlacksmithViewPayload> CODEC = 
        StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(java.nio.charset.StandardCharsets.UTF_8)),
            (buf) -> {
                // All readable bytes are consumed, so trailing data would join the string and an
                // empty buffer decodes to an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new BlacksmithViewPayload(new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
            }
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
