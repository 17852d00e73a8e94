/*
 * Client-only payload on the "knglcraft:almanac_view" channel that carries one JSON text. Its
 * codec writes the raw UTF-8 bytes with no length prefix and reads back every remaining byte, so
 * the JSON must be the entire payload body. The @Environment(CLIENT) marker limits the type to the
 * client environment.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Ansiklopedi ekranı görünüm paketi; gövde ham UTF-8 JSON metnidir. */
@Environment(EnvType.CLIENT)
public record AlmanacViewPayload(String json) implements CustomPacketPayload {
    public static final Type<AlmanacViewPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "almanac_view"));
    /**
     * The reader allocates exactly readableBytes() bytes, so zero readable bytes yield an empty
     * JSON string rather than an error.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlmanacViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] bs = new byte[buf.readableBytes()]; buf.readBytes(bs); return new AlmanacViewPayload(new String(bs, StandardCharsets.UTF_8)); });
    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
