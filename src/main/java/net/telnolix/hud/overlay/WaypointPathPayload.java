/*
 * Carries a route string over a custom packet channel. The codec writes the route as raw UTF-8
 * bytes with no length prefix, and decoding turns every remaining readable byte into the string,
 * so the route must be the last and only content of the buffer.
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
 * {@code knglcraft:waypoint_path} kanalının yükü; rota metni ham UTF-8 bayt olarak yazılır.
 */
@Environment(EnvType.CLIENT)
public record WaypointPathPayload(String route) implements CustomPacketPayload {

    /**
     * The channel is identified by this namespace and path.
     */
    public static final CustomPacketPayload.Type<WaypointPathPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "waypoint_path"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointPathPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.route().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Reads all remaining bytes, because the encoder writes no length.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new WaypointPathPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
