/*
 * Payload describing a new telegraph: an id, a shape type, a position, a circle radius, a cone
 * range, a facing yaw, a cone angle and a duration in milliseconds. The codec writes these as
 * fixed-width binary ints and floats in declaration order and reads them back in the same order,
 * so the record components, the writer and the reader must change together.
 */
package net.telnolix.hud.boss;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record TelegraphCreatePayload(
        int id, int shapeType, float x, float y, float z, float radius, float range, float yaw, float angleDeg, int durationMs
) implements CustomPacketPayload {
    public static final Type<TelegraphCreatePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "telegraph_create"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TelegraphCreatePayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> {
                buf.writeInt(p.id());
                buf.writeInt(p.shapeType());
                buf.writeFloat(p.x());
                buf.writeFloat(p.y());
                buf.writeFloat(p.z());
                buf.writeFloat(p.radius());
                buf.writeFloat(p.range());
                buf.writeFloat(p.yaw());
                buf.writeFloat(p.angleDeg());
                buf.writeInt(p.durationMs());
            },
            buf -> new TelegraphCreatePayload(
                    buf.readInt(), buf.readInt(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readInt()
            )
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
