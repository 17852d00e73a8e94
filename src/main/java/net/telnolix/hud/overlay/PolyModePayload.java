/*
 * Carries a single on/off flag, sent as the text "1" or "0" rather than as a boolean byte, and
 * read from whatever bytes remain in the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record PolyModePayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<PolyModePayload> ID =
        new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "poly_mode"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PolyModePayload> CODEC = StreamCodec.ofMember(
        PolyModePayload::write,
        PolyModePayload::read
    );

    private static void write(PolyModePayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBytes((payload.enabled() ? "1" : "0").getBytes(StandardCharsets.UTF_8));
    }

    private static PolyModePayload read(RegistryFriendlyByteBuf buf) {
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        String val = new String(bytes, StandardCharsets.UTF_8);
        // Write only ever produces "1" or "0", but read also accepts "true" in any case; any other
        // text, an empty payload included, reads as false.
        return new PolyModePayload("1".equals(val) || "true".equalsIgnoreCase(val));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
