/*
 * Defines a client-side custom packet payload whose body is only the UTF-8 bytes of one JSON
 * string, with no length prefix or other fields. The decoder consumes every remaining readable
 * byte, so the string must be the only data in the packet body.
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
 * Carries the boss view as JSON text; the whole packet body is the UTF-8 bytes of the string.
 */
@Environment(EnvType.CLIENT)
public record BossViewPayload(String json) implements CustomPacketPayload {
    public static final Type<BossViewPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "boss_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BossViewPayload> CODEC = StreamCodec.ofMember(
            BossViewPayload::encode, BossViewPayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static BossViewPayload decode(RegistryFriendlyByteBuf buf) {
        // Sizing the array to readableBytes takes everything left in the buffer; an empty body
        // decodes to an empty string.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new BossViewPayload(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void encode(BossViewPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
    }
}
