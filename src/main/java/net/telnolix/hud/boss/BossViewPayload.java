/*
 * Carries a boss view as one JSON string: the codec writes the string's UTF-8 bytes with no length
 * prefix, and the decoder turns every byte still readable in the buffer back into the text.
 */
package net.telnolix.hud.boss;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client boss status view, sent as raw UTF-8 JSON. */
@Environment(EnvType.CLIENT)
public record BossViewPayload(String json) implements CustomPacketPayload {
    public static final Type<BossViewPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "boss_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BossViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // With no length on the wire, this relies on the JSON being the last thing in the
                // buffer; any bytes after it would become part of the string.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new BossViewPayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
