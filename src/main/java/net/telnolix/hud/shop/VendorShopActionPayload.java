/*
 * Sends one vendor shop action from client to server as a JSON string, written as bare UTF-8
 * bytes; the ID names the channel and the codec converts between the record and the packet buffer.
 */
package net.telnolix.hud.shop;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: one vendor shop action as a JSON string. */
@Environment(EnvType.CLIENT)
public record VendorShopActionPayload(String json) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VendorShopActionPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "vendor_shop_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VendorShopActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // With no length prefix, decoding reads all remaining bytes back as UTF-8; a
                // multi-byte letter such as ü survives because both directions use the same
                // charset.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new VendorShopActionPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
