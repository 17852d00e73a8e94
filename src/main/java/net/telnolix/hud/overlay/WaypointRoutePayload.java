/*
 * Carries one route string on its own channel, encoded like the enhancement JSON: UTF-8 bytes with
 * no length prefix, read back from every remaining byte.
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
 * Waypoint route payload. The route string is sent as UTF-8 bytes filling the
 * rest of the packet.
 */
@Environment(EnvType.CLIENT)
public record WaypointRoutePayload(String route) implements CustomPacketPayload {
    public static final Type<WaypointRoutePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "waypoint_route"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointRoutePayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> buf.writeBytes(value.route().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reading all readableBytes means the route must be the packet's whole
                        // body; an empty route round-trips as an empty string, and malformed UTF-8
                        // becomes replacement characters.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new WaypointRoutePayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
