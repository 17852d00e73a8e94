/*
 * Defines the network packet for one loot notification, with a hand-written binary codec. The
 * writer puts each string down as a 4-byte length followed by its UTF-8 bytes, with the int amount
 * between the name and the material. The reader consumes the same fields in the same order. A null
 * name or material is written with length zero, and a null color is sent as "#FFFFFF". A short
 * buffer is tolerated by falling back to defaults: empty name and material, amount 1, and color
 * "#FFFFFF".
 */
package net.telnolix.hud.loot;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Carries a single loot notification (item, amount, material and rarity color).
 */
public record LootNotificationPayload(String itemName, int amount, String materialName, String rarityColor) implements CustomPacketPayload {
    
    /**
     * The packet type knglcraft:loot_notify, which type() returns to tie this payload to its
     * codec.
     */
    public static final CustomPacketPayload.Type<LootNotificationPayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "loot_notify")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, LootNotificationPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                // The field order (name, amount, material, color) must match the reader's, since
                // nothing in the stream labels the fields.
                byte[] nameBytes = payload.itemName() != null ? payload.itemName().getBytes(StandardCharsets.UTF_8) : new byte[0];
                buf.writeInt(nameBytes.length);
                buf.writeBytes(nameBytes);
                buf.writeInt(payload.amount());
                byte[] matBytes = payload.materialName() != null ? payload.materialName().getBytes(StandardCharsets.UTF_8) : new byte[0];
                buf.writeInt(matBytes.length);
                buf.writeBytes(matBytes);
                byte[] colorBytes = payload.rarityColor() != null ? payload.rarityColor().getBytes(StandardCharsets.UTF_8) : "#FFFFFF".getBytes(StandardCharsets.UTF_8);
                buf.writeInt(colorBytes.length);
                buf.writeBytes(colorBytes);
            },
            buf -> {
                String name = "";
                // A length is read only when 4 bytes remain, and its body is read only when that
                // many bytes remain. A zero, negative or oversized length keeps the default
                // string.
                if (buf.readableBytes() >= 4) {
                    int nameLen = buf.readInt();
                    if (nameLen > 0 && buf.readableBytes() >= nameLen) {
                        byte[] nameBytes = new byte[nameLen];
                        buf.readBytes(nameBytes);
                        name = new String(nameBytes, StandardCharsets.UTF_8);
                    }
                }
                // The amount falls back to 1 when fewer than 4 bytes are left.
                int amount = buf.readableBytes() >= 4 ? buf.readInt() : 1;
                String material = "";
                if (buf.readableBytes() >= 4) {
                    int matLen = buf.readInt();
                    if (matLen > 0 && buf.readableBytes() >= matLen) {
                        byte[] matBytes = new byte[matLen];
                        buf.readBytes(matBytes);
                        material = new String(matBytes, StandardCharsets.UTF_8);
                    }
                }
                // White is the default, matching the color the writer substitutes for null.
                String rarity = "#FFFFFF";
                if (buf.readableBytes() >= 4) {
                    int rarityLen = buf.readInt();
                    if (rarityLen > 0 && buf.readableBytes() >= rarityLen) {
                        byte[] colorBytes = new byte[rarityLen];
                        buf.readBytes(colorBytes);
                        rarity = new String(colorBytes, StandardCharsets.UTF_8);
                    }
                }
                return new LootNotificationPayload(name, amount, material, rarity);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
