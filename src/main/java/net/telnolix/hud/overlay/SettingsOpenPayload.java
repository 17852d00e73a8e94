/*
 * Wraps a JSON string for the knglcraft:settings custom payload, encoding it as raw UTF-8 bytes
 * with no length prefix.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Settings payload carrying a JSON string. */
@Environment(EnvType.CLIENT)
public record SettingsOpenPayload(String json) implements CustomPacketPayload {
    /**
     * Uses the same namespace as the boss bar payload, so only the path tells the two channels
     * apart.
     */
    public static final Type<SettingsOpenPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "settings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SettingsOpenPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Reads every readable byte, so the JSON must be the body's only content; an empty
                // body decodes to an empty string.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new SettingsOpenPayload(new String(data, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
