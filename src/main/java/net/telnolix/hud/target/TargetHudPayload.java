/*
 * Network payload for one target snapshot, carrying the same six values that
 * ClientTargetData.update takes. The codec writes the fixed-width fields in declaration order,
 * then a length-prefixed UTF-8 name. The reader must consume them in exactly that order.
 */
package net.telnolix.hud.target;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TargetHudPayload(
        int entityId,
        int level,
        float currentHp,
        float maxHp,
        boolean nightBuffed,
        String name
) implements CustomPacketPayload {

    /**
     * Binds this payload to the channel knglcraft:target_hp; sender and receiver must register the
     * same id.
     */
    public static final CustomPacketPayload.Type<TargetHudPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "target_hp"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TargetHudPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeInt(payload.entityId());
                buf.writeInt(payload.level());
                buf.writeFloat(payload.currentHp());
                buf.writeFloat(payload.maxHp());
                buf.writeBoolean(payload.nightBuffed());
                // A null name is sent as empty, so the length field is 0 and no name bytes follow.
                byte[] nameBytes = (payload.name() != null ? payload.name() : "").getBytes(StandardCharsets.UTF_8);
                // The length counts bytes, not characters; two characters that each take 3 UTF-8
                // bytes send 6.
                buf.writeInt(nameBytes.length);
                buf.writeBytes(nameBytes);
            },
            buf -> {
                int entityId = buf.readInt();
                int level = buf.readInt();
                float currentHp = buf.readFloat();
                float maxHp = buf.readFloat();
                boolean nightBuffed = buf.readBoolean();
                String name = "";
                // The name is read only when a 4-byte length and that many bytes remain.
                // Otherwise, including a zero or negative length, the name stays empty and any
                // leftover bytes are left unread.
                if (buf.readableBytes() >= 4) {
                    int nameLen = buf.readInt();
                    if (nameLen > 0 && buf.readableBytes() >= nameLen) {
                        byte[] nameBytes = new byte[nameLen];
                        buf.readBytes(nameBytes);
                        name = new String(nameBytes, StandardCharsets.UTF_8);
                    }
                }
                return new TargetHudPayload(entityId, level, currentHp, maxHp, nightBuffed, name);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
