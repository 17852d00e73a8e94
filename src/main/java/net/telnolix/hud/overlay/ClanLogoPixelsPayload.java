/*
 * Ships a raw byte array as a knglcraft:clan_logo_pixels packet, written as-is with no length or
 * format header.
 */
package net.telnolix.hud.overlay;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClanLogoPixelsPayload(byte[] pixelData) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClanLogoPixelsPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "clan_logo_pixels"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClanLogoPixelsPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.pixelData),
            buf -> {
                // The reader copies all remaining bytes, so the array is as long as what the
                // writer put in, and may be empty.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new ClanLogoPixelsPayload(bytes);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
