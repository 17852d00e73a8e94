/*
 * Carries one target health sample as a custom packet payload on the target_hp channel: entity id,
 * level, current and max hp, a night flag and a name. The codec writes the fixed-width fields in
 * order, followed by a length-prefixed UTF-8 name. It reads them back in the same order, which
 * keeps both sides aligned. Only the name is read with bounds checks.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TargetHpPayload(int entityId, int level, float currentHp, float maxHp, boolean nightBuffed, String name) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TargetHpPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "target_hp"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TargetHpPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeInt(p.entityId());
                        buf.writeInt(p.level());
                        buf.writeFloat(p.currentHp());
                        buf.writeFloat(p.maxHp());
                        buf.writeBoolean(p.nightBuffed());
                        // A null name is sent as an empty string, so the length prefix is 0 and no
                        // name bytes follow.
                        byte[] nameBytes = (p.name() != null ? p.name() : "").getBytes(StandardCharsets.UTF_8);
                        buf.writeInt(nameBytes.length);
                        buf.writeBytes(nameBytes);
                    },
                    buf -> {
                        // Reads in exactly the write order (int, int, float, float, boolean).
                        // Changing the order on either side would misread every later field.
                        int eid = buf.readInt();
                        int lvl = buf.readInt();
                        float cur = buf.readFloat();
                        float max = buf.readFloat();
                        boolean night = buf.readBoolean();
                        String nm = "";
                        // The name block is optional on read. If fewer than 4 bytes remain, or the
                        // length is zero, negative or larger than what remains, the name stays
                        // empty and decoding does not fail.
                        if (buf.readableBytes() >= 4) {
                            int len = buf.readInt();
                            if (len > 0 && buf.readableBytes() >= len) {
                                byte[] b = new byte[len];
                                buf.readBytes(b);
                                nm = new String(b, StandardCharsets.UTF_8);
                            }
                        }
                        return new TargetHpPayload(eid, lvl, cur, max, night, nm);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
