/*
 * Sends a named waypoint position: the codec writes a 4-byte length, the UTF-8 name bytes, then x,
 * y and z as 8-byte doubles, and reads them back in the same order.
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
 * Waypoint target: a length-prefixed UTF-8 name followed by x, y and z.
 */
@Environment(EnvType.CLIENT)
public record SetWaypointPayload(String name, double x, double y, double z) implements CustomPacketPayload {
    public static final Type<SetWaypointPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "set_waypoint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetWaypointPayload> CODEC = StreamCodec.ofMember(
            (val, buf) -> {
                byte[] n = val.name().getBytes(StandardCharsets.UTF_8);
                // Example: the name "Home" gives a length of 4, four name bytes and 24 bytes of
                // coordinates, 32 bytes in all.
                buf.writeInt(n.length);
                buf.writeBytes(n);
                buf.writeDouble(val.x());
                buf.writeDouble(val.y());
                buf.writeDouble(val.z());
            },
            buf -> {
                int len = buf.readInt();
                // Checking the length before allocating stops a bad prefix from causing a negative
                // array size or a huge buffer; a length that leaves fewer than 24 bytes still
                // passes, and the readDouble calls then throw.
                if (len < 0 || len > buf.readableBytes()) {
                    throw new IndexOutOfBoundsException("Waypoint name length " + len
                            + " exceeds readable bytes " + buf.readableBytes());
                }
                byte[] n = new byte[len];
                buf.readBytes(n);
                // Arguments are evaluated left to right, so the three reads fill x, y and z in the
                // order they were written.
                return new SetWaypointPayload(new String(n, StandardCharsets.UTF_8),
                        buf.readDouble(), buf.readDouble(), buf.readDouble());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
