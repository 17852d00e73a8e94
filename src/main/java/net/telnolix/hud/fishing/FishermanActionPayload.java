/*
 * Defines the knglcraft:fisherman_action packet, which carries a single JSON string. The codec
 * writes the string's raw UTF-8 bytes with no length prefix. On decode, every readable byte in the
 * buffer is read back as that string, so nothing may follow it.
 */
package net.telnolix.hud.fishing;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Fabric's client environment marker, which restricts this record to client-side loading.
 */
@Environment(EnvType.CLIENT)
public record FishermanActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FishermanActionPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "fisherman_action"));
    /**
     * With no length field, the packet's size alone marks where the JSON ends. An empty buffer
     * decodes to an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishermanActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] bytes = new byte[buf.readableBytes()]; buf.readBytes(bytes); return new FishermanActionPayload(new String(bytes, StandardCharsets.UTF_8)); });

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
