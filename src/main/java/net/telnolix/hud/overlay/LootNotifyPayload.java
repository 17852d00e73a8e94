/*
 * Carries one loot-drop notification (item name, amount, material name, rarity color) under the
 * fixed "knglcraft:loot_notify" type. The codec writes each string as a 4-byte int length followed
 * by its UTF-8 bytes, with the amount as a plain int between the name and the material. Null
 * strings are sent as "" or, for the color, "#FFFFFF". The reader checks the remaining bytes
 * before every field, so a short buffer gives defaults: empty strings, amount 1 and white. Both
 * lambdas must keep the same field order.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Eşya düşürme bildirimini (ad, adet, malzeme, nadirlik rengi) taşıyan paket.
 * Okurken eksik alanlar varsayılan değerlerle doldurulur.
 */
public record LootNotifyPayload(String itemName, int amount, String materialName, String rarityColor) implements CustomPacketPayload {

    /**
     * The namespace/path pair is the channel identity both sides register and match on.
     */
    public static final CustomPacketPayload.Type<LootNotifyPayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "loot_notify")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, LootNotifyPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // A null name is encoded as an empty string, so its length prefix is 0.
                byte[] nameBytes = (value.itemName() != null ? value.itemName() : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(nameBytes.length);
                buf.writeBytes(nameBytes);
                buf.writeInt(value.amount());

                byte[] matBytes = (value.materialName() != null ? value.materialName() : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(matBytes.length);
                buf.writeBytes(matBytes);

                // The null fallback for the color is the same value the reader uses as its
                // default.
                byte[] colorBytes = (value.rarityColor() != null ? value.rarityColor() : "#FFFFFF").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(colorBytes.length);
                buf.writeBytes(colorBytes);
            },
            buf -> {
                String name = "";
                // Four bytes are needed for the length prefix; with fewer, the name stays "".
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    // A zero or negative length, or one larger than what is left, keeps the
                    // default. The length int is already consumed, and the string bytes stay in
                    // the buffer for the following reads.
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] b = new byte[len];
                        buf.readBytes(b);
                        name = new String(b, StandardCharsets.UTF_8);
                    }
                }

                // The amount defaults to 1 when fewer than 4 bytes remain.
                int amount = buf.readableBytes() >= 4 ? buf.readInt() : 1;

                String mat = "";
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] b = new byte[len];
                        buf.readBytes(b);
                        mat = new String(b, StandardCharsets.UTF_8);
                    }
                }

                String color = "#FFFFFF";
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] b = new byte[len];
                        buf.readBytes(b);
                        color = new String(b, StandardCharsets.UTF_8);
                    }
                }
                return new LootNotifyPayload(name, amount, mat, color);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returning ID is what routes this payload to the codec and handler registered for that
        // type.
        return ID;
    }
}
