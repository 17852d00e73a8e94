/*
 * Carries one JSON action string from the boss screen to the server on the channel identified by
 * this namespace and path. The encoder writes the string as raw UTF-8 bytes with no length prefix.
 */
package net.telnolix.hud.boss;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BossViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<BossViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "boss_view_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BossViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json.getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Sizes the array from every readable byte, so this string must be the only
                // content in the buffer.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new BossViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
