/*
 * Defines the knglcraft:almanac_view packet, which carries a single JSON string. The codec writes
 * the raw UTF-8 bytes with no length prefix. Decoding consumes all remaining readable bytes, so
 * the string must be the whole body of its buffer.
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
 * Fabric's client environment marker, so this record is meant for client-side loading only.
 */
@Environment(EnvType.CLIENT)
public record AlmanacViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AlmanacViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "almanac_view"));
    /**
     * Reading back the entire readable region relies on nothing following the JSON in the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlmanacViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] bytes = new byte[buf.readableBytes()]; buf.readBytes(bytes); return new AlmanacViewPayload(new String(bytes, StandardCharsets.UTF_8)); });
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
