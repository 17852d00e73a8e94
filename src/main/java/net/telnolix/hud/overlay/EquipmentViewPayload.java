/*
 * Carries the equipment view as a single UTF-8 JSON string on the "knglcraft:equipment_view"
 * channel. The codec writes the raw bytes with no length prefix, and on reading it takes every
 * remaining readable byte.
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
 * Ekipman satıcısı görünümü yükü — UTF-8 JSON metni olarak taşınır.
 */
@Environment(EnvType.CLIENT)
public record EquipmentViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EquipmentViewPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "equipment_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EquipmentViewPayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Everything left in the buffer is treated as this payload's text, so the JSON
                // must be the buffer's only remaining content.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new EquipmentViewPayload(new String(b, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
