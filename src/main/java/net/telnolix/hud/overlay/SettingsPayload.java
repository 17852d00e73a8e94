/*
 * Carries the client's settings commands to the server. HudSettings.send wraps each JSON command
 * string in this record, and CODEC writes its UTF-8 bytes as the whole packet body with no length
 * prefix.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client-to-server settings_action payload carrying a JSON string. */
@Environment(EnvType.CLIENT)
public record SettingsPayload(String json) implements CustomPacketPayload {
    /**
     * The knglcraft:settings_action channel, which type() returns so the networking layer can
     * match this payload to CODEC.
     */
    public static final Type<SettingsPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "settings_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SettingsPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Decoding reads every remaining byte, so the JSON must be the only content in the
                // buffer.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new SettingsPayload(new String(data, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
