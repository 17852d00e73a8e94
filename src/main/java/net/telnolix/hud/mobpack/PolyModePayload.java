/*
 * Sends a single on/off flag as a client-side custom payload, written as the text "1" or "0" with
 * no length prefix.
 */
package net.telnolix.hud.mobpack;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record PolyModePayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<PolyModePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "poly_mode"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PolyModePayload> CODEC = StreamCodec.ofMember(
        (p, buf) -> {
            byte[] b = (p.enabled() ? "1" : "0").getBytes(StandardCharsets.UTF_8);
            buf.writeBytes(b);
        },
        buf -> {
            // With no length prefix, everything left in the buffer is taken as the text.
            byte[] b = new byte[buf.readableBytes()];
            buf.readBytes(b);
            String s = new String(b, StandardCharsets.UTF_8);
            // Only "1" or "true" in any casing gives true; "0", an empty body or any other text
            // gives false.
            return new PolyModePayload("1".equals(s) || "true".equalsIgnoreCase(s));
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
