/*
 * Carries a mount action as a JSON string in a custom packet whose codec writes the string's UTF-8
 * bytes with no length prefix, and decodes by taking every readable byte left in the buffer, so
 * the payload must be the buffer's only content.
 */
package net.telnolix.hud.mount;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Packet carrying a mount action as raw UTF-8 JSON. */
@Environment(EnvType.CLIENT)
public record MountActionPayload(String json) implements CustomPacketPayload {
    /**
     * Returned by type(); the "knglcraft:mount_action" identifier selects this codec.
     */
    public static final Type<MountActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MountActionPayload> CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf b, MountActionPayload p) { b.writeBytes(p.json.getBytes(StandardCharsets.UTF_8)); }
        @Override
        public MountActionPayload decode(RegistryFriendlyByteBuf b) {
            // An empty buffer gives an empty string; "{}" travels as exactly 2 bytes.
            byte[] bytes = new byte[b.readableBytes()]; b.readBytes(bytes);
            return new MountActionPayload(new String(bytes, StandardCharsets.UTF_8));
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
