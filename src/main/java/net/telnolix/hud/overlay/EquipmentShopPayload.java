/*
 * Carries an equipment shop action to the other side of the connection as one JSON string under a
 * fixed custom payload type. The codec writes the string as raw UTF-8 bytes with no length prefix,
 * and reading turns every remaining byte of the buffer back into the string.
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
 * Teçhizat dükkânı eylemini JSON olarak taşıyan paket.
 */
@Environment(EnvType.CLIENT)
public record EquipmentShopPayload(String json) implements CustomPacketPayload {
    public static final Type<EquipmentShopPayload> ID = new Type<>(Identifier.fromNamespaceAndPath(
            "knglcraft", "equipment_shop_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EquipmentShopPayload> CODEC = StreamCodec.ofMember(
            (p, b) -> b.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            b -> {
                // With no length prefix, the JSON ends at the end of the buffer, so this payload
                // must be the only data in it; an empty buffer gives an empty string.
                byte[] raw = new byte[b.readableBytes()];
                b.readBytes(raw);
                return new EquipmentShopPayload(new String(raw, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
