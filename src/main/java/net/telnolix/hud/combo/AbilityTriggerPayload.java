/*
 * A client-side custom payload that carries one combo string on channel knglcraft:ability_trigger.
 * The codec writes the string's raw UTF-8 bytes with no length prefix. When reading, it takes
 * every remaining byte, so the string must be the last thing in its buffer.
 */
package net.telnolix.hud.combo;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Combo dizisini taşıyan paket.
 * Format: UTF-8 kodlu ham byte dizisi.
 */
@Environment(EnvType.CLIENT)
public record AbilityTriggerPayload(String combo) implements CustomPacketPayload {
    public static final Type<AbilityTriggerPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "ability_trigger")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AbilityTriggerPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.combo().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads all readable bytes. An empty buffer yields an empty combo string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new AbilityTriggerPayload(new String(bytes, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
