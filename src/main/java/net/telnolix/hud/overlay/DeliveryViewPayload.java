/*
 * Carries the delivery box view as JSON text, and its @Environment annotation limits the record to
 * the client side. Encoding emits the bare UTF-8 bytes, and decoding turns every remaining
 * readable byte back into a string, so no other data may follow it in the buffer. type() reports
 * the ID declared here.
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
 * Teslimat kutusu verisi, JSON metni olarak.
 */
@Environment(EnvType.CLIENT)
public record DeliveryViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeliveryViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "delivery_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeliveryViewPayload> CODEC =
            StreamCodec.ofMember(
                    (DeliveryViewPayload p, RegistryFriendlyByteBuf buf) ->
                            buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Reads up to the end of the buffer; zero readable bytes give an empty
                        // string.
                        byte[] data = new byte[buf.readableBytes()];
                        buf.readBytes(data);
                        return new DeliveryViewPayload(new String(data, StandardCharsets.UTF_8));
                    });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
