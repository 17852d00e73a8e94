/*
 * Carries a spot-screen action to the server as a single JSON string on the
 * knglcraft:spot_view_action channel. Encoding writes the string's UTF-8 bytes with no length
 * prefix. Decoding reads every remaining readable byte, so the text must fill the whole payload
 * body.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Spot ekranındaki eylemleri sunucuya taşır (JSON gövdesi).
 *
 * <p>Gövde, UTF-8 kodlu düz bir JSON metnidir.</p>
 */
public record SpotViewActionPayload(String json) implements CustomPacketPayload {

    public static final Type<SpotViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "spot_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpotViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Sized to all remaining bytes, since no length was written.
                        byte[] raw = new byte[buf.readableBytes()];
                        buf.readBytes(raw);
                        return new SpotViewActionPayload(new String(raw, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Always the shared ID, which ties this payload to its registered channel.
        return ID;
    }
}
