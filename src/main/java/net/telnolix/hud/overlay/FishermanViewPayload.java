/*
 * Carries the fisherman view as a single JSON string in a custom packet identified by
 * knglcraft:fisherman_view, whose JSON travels as raw UTF-8 bytes.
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
 * Usta Balıkçı görünümünü JSON olarak taşıyan paket (ham UTF-8 baytlar).
 */
@Environment(EnvType.CLIENT)
public record FishermanViewPayload(String json) implements CustomPacketPayload {

    public static final Type<FishermanViewPayload> ID = new Type<>(
        Identifier.fromNamespaceAndPath("knglcraft", "fisherman_view"));

    /**
     * No length prefix is written; decoding reads every remaining readable byte, so the JSON must
     * be the buffer's only content, and an empty buffer yields an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishermanViewPayload> CODEC =
        StreamCodec.ofMember(
            (payload, buffer) -> buffer.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buffer -> {
                byte[] bytes = new byte[buffer.readableBytes()];
                buffer.readBytes(bytes);
                return new FishermanViewPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
