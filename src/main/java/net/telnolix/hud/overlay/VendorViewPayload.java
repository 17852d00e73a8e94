/*
 * Client-side custom payload that carries a JSON string as raw UTF-8 bytes. No length prefix is
 * written, and the decoder takes every remaining readable byte, so the JSON has to be the entire
 * body. type() returns ID so the networking layer can route it.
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
 * Satıcı görünümü payload'u: `knglcraft:vendor_view`, gövdesi ham UTF-8 JSON metni.
 */
@Environment(EnvType.CLIENT)
public record VendorViewPayload(String json) implements CustomPacketPayload {

    public static final Type<VendorViewPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "vendor_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VendorViewPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Sized to all remaining readable bytes, since no length prefix marks
                        // where the text ends.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new VendorViewPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
