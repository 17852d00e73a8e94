/*
 * Client-only custom payload carrying a waypoint's name and coordinates through a hand-written
 * codec: the name is written as an int byte count followed by its UTF-8 bytes, then x, y and z as
 * doubles. The reader checks that the count fits in the remaining bytes before allocating.
 */
package net.telnolix.hud.waypoint;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Ad ve koordinat taşıyan waypoint paketi.
 */
@Environment(EnvType.CLIENT)
public record WaypointSetPayload(String name, double x, double y, double z) implements CustomPacketPayload {
    /**
     * Channel id; both sides must register the same namespace and path for the packet to match.
     */
    public static final Type<WaypointSetPayload> ID = new Type<>(
        Identifier.fromNamespaceAndPath("knglcraft", "set_waypoint")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointSetPayload> CODEC =
        StreamCodec.ofMember(
            (WaypointSetPayload value, RegistryFriendlyByteBuf buf) -> {
                byte[] nameBytes = value.name().getBytes(StandardCharsets.UTF_8);
                buf.writeInt(nameBytes.length);
                buf.writeBytes(nameBytes);
                buf.writeDouble(value.x());
                buf.writeDouble(value.y());
                buf.writeDouble(value.z());
            },
            (RegistryFriendlyByteBuf buf) -> {
                int nameLen = buf.readInt();
                // A negative or oversized count throws here, so a corrupt packet never allocates a
                // huge array.
                if (nameLen < 0 || nameLen > buf.readableBytes()) {
                    throw new IndexOutOfBoundsException("Invalid waypoint name length: " + nameLen);
                }
                byte[] raw = new byte[nameLen];
                buf.readBytes(raw);
                String name = new String(raw, StandardCharsets.UTF_8);
                // Reads must follow the writer's order: name, then x, y and z.
                double x = buf.readDouble();
                double y = buf.readDouble();
                double z = buf.readDouble();
                return new WaypointSetPayload(name, x, y, z);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

}
