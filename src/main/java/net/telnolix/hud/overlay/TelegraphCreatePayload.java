/*
 * Client-side custom packet describing a telegraph to show: an id, a shape code, a world position,
 * a circle radius, a cone range, yaw and angle, and a lifetime in milliseconds. The body is a
 * fixed 40 bytes: ten four-byte values in declaration order with no tags or lengths, and both the
 * radius and the cone fields are sent whatever the shape.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record TelegraphCreatePayload(
        int id,
        int shapeType, // 0 = Circle, 1 = Cone
        float x, float y, float z,
        float radius,
        float range,
        float yaw,
        float angleDeg,
        int durationMs
) implements CustomPacketPayload {
    public static final Type<TelegraphCreatePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "telegraph_create"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TelegraphCreatePayload> CODEC = StreamCodec.ofMember(
            TelegraphCreatePayload::encode, TelegraphCreatePayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Read order must match encode exactly, because fields are positional; swapping two float
     * reads would silently swap values such as radius and range.
     */
    private static TelegraphCreatePayload decode(RegistryFriendlyByteBuf buf) {
        return new TelegraphCreatePayload(
                buf.readInt(),
                buf.readInt(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readInt()
        );
    }

    private static void encode(TelegraphCreatePayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeInt(payload.id());
        buf.writeInt(payload.shapeType());
        buf.writeFloat(payload.x());
        buf.writeFloat(payload.y());
        buf.writeFloat(payload.z());
        buf.writeFloat(payload.radius());
        buf.writeFloat(payload.range());
        buf.writeFloat(payload.yaw());
        buf.writeFloat(payload.angleDeg());
        buf.writeInt(payload.durationMs());
    }
}
