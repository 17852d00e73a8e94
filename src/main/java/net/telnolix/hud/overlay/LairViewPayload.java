/*
 * Carries a lair view as a JSON string from server to client on the knglcraft:lair_view channel.
 * CODEC encodes it as raw UTF-8 bytes with nothing around them.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sunucu → istemci: yuva görünümü (JSON). */
@Environment(EnvType.CLIENT)
public record LairViewPayload(String json) implements CustomPacketPayload {

    public static final Type<LairViewPayload> ID = new Type<>(
        Identifier.fromNamespaceAndPath("knglcraft", "lair_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LairViewPayload> CODEC =
        StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // The array is sized from readableBytes, so the whole remaining buffer is read as
                // the JSON text; an empty body yields an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new LairViewPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
