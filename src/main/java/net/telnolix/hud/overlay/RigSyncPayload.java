/*
 * Carries a text message on the knglcraft:rig channel; the codec writes the string's UTF-8 bytes
 * with no length prefix.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Custom payload on the "rig" channel; the text is sent as raw UTF-8 bytes
 * filling the whole payload.
 */
public record RigSyncPayload(String text) implements CustomPacketPayload
{
    public static final Type<RigSyncPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "rig"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RigSyncPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> buf.writeBytes(value.text().getBytes(StandardCharsets.UTF_8)),
        buf ->
        {
            // With nothing marking where the text ends, decoding takes every remaining readable
            // byte, so the text must be the buffer's only content; an empty buffer gives an empty
            // string.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new RigSyncPayload(new String(bytes, StandardCharsets.UTF_8));
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return ID;
    }
}
