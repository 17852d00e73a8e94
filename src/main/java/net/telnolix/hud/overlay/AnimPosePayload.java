/*
 * Wraps an opaque byte array as a custom network payload on its own channel. The codec writes the
 * bytes with no length prefix, and the reader takes every readable byte left, so the array must be
 * the whole packet body.
 */
package net.telnolix.hud.overlay;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AnimPosePayload(byte[] data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AnimPosePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "anim_pose"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AnimPosePayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.data()),
            buf -> {
                // The array is sized from readableBytes(), which matches a writer that adds
                // nothing before or after the data. An empty body gives a zero-length array.
                byte[] d = new byte[buf.readableBytes()];
                buf.readBytes(d);
                return new AnimPosePayload(d);
            });

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
