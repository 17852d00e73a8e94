package net.telnolix.hud.anim;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A packed binary pose record: {@code [playerId:int][flags:byte]}, followed, when flag bit 0 is set, by
 * {@code [yaw:float]} and 24 pose floats. Flag bit 1 = the item sits in the left hand.
 */
public record AnimPosePayload(byte[] data) implements CustomPacketPayload {
    public static final Type<AnimPosePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "anim_pose"));

    /**
     * Bytes pass through unchanged. All parsing and length checks happen in AnimPoses.accept,
     * which drops records shorter than 5 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnimPosePayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.data()),
            buf -> {
                // The array is sized from readableBytes, so the record must fill the payload.
                byte[] out = new byte[buf.readableBytes()];
                buf.readBytes(out);
                return new AnimPosePayload(out);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
