/*
 * Carries a vendor shop action as one UTF-8 JSON string on the "knglcraft:vendor_shop_action"
 * channel. The codec writes the bytes with no length prefix or framing, so decoding depends on the
 * whole buffer being this payload.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Satıcı dükkânı eylem yükü — UTF-8 JSON metni olarak taşınır.
 */
@Environment(EnvType.CLIENT)
public record VendorActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VendorActionPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "vendor_shop_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VendorActionPayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Reads all remaining readable bytes, so any other data written into the same
                // buffer would become part of the decoded text.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new VendorActionPayload(new String(b, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
