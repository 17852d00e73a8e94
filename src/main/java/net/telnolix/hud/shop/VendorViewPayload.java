/*
 * Carries a JSON string as a client-only custom packet payload, encoding it as UTF-8 bytes with no
 * length prefix and decoding whatever bytes remain.
 */
package net.telnolix.hud.shop;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The whole Vendor menu's render state as one JSON object, sent as raw UTF-8 bytes.
 */
@Environment(EnvType.CLIENT)
public record VendorViewPayload(String json) implements CustomPacketPayload {

    /**
     * type() returns this, so the payload is identified by knglcraft:vendor_view.
     */
    public static final CustomPacketPayload.Type<VendorViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "vendor_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VendorViewPayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // No length is written, so decoding takes every remaining readable byte; for
                // example, a 12-byte UTF-8 body gives readableBytes 12.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new VendorViewPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
