/*
 * Carries an opaque byte array on the knglcraft:wardrobe_look channel, on the client only. The
 * bytes are written as they are, with no length field, and reading takes every remaining byte.
 * Because of that, the array has to be the last content in the buffer.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Dolap görünümü için ham bayt paketi (knglcraft:wardrobe_look). */
@Environment(EnvType.CLIENT)
public record WardrobeLookPayload(byte[] data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WardrobeLookPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "wardrobe_look"));

    /**
     * A null array is written as zero bytes, so the receiver gets an empty array, never null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobeLookPayload> CODEC = StreamCodec.ofMember(
            (v, b) -> b.writeBytes(v.data() != null ? v.data() : new byte[0]),
            b -> {
                byte[] a = new byte[b.readableBytes()];
                b.readBytes(a);
                return new WardrobeLookPayload(a);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
