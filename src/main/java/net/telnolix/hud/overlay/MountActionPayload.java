/*
 * Carries one JSON string as a custom payload on the knglcraft:mount_action channel, marked for
 * the client environment and encoded as bare UTF-8 bytes.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Binek eylemi paketi (JSON). */
@Environment(EnvType.CLIENT)
public record MountActionPayload(String json) implements CustomPacketPayload {
    public static final Type<MountActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_action"));
    /**
     * The encoder writes the UTF-8 bytes with no length field, and the decoder copies every
     * remaining readable byte back into a string. The JSON text must therefore be the only data in
     * the packet; an empty string round-trips as zero bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MountActionPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b);
                     return new MountActionPayload(new String(b, StandardCharsets.UTF_8)); });
    /**
     * Returning ID is what ties a received payload to this channel's codec.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
