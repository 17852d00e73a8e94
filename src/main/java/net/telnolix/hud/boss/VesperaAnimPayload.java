/*
 * Payload asking the client to play a named animation on one entity: the encoder writes the entity
 * id, then a four-byte length and the UTF-8 bytes of the name, and the decoder reads them back in
 * that order.
 */
package net.telnolix.hud.boss;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client GeckoLib animation trigger for Vespera. */
@Environment(EnvType.CLIENT)
public record VesperaAnimPayload(int entityId, String animName) implements CustomPacketPayload {
    public static final Type<VesperaAnimPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "vespera_anim"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VesperaAnimPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeInt(payload.entityId());
                byte[] strBytes = payload.animName().getBytes(StandardCharsets.UTF_8);
                // The length is a byte count, not a character count, so names with multi-byte
                // UTF-8 characters are read back whole.
                buf.writeInt(strBytes.length);
                buf.writeBytes(strBytes);
            },
            buf -> {
                int id = buf.readInt();
                int len = buf.readInt();
                // A negative length, or one larger than the bytes left, is rejected before
                // allocation, so a bad prefix fails at once instead of creating a huge array or
                // reading past the end.
                if (len < 0 || len > buf.readableBytes()) {
                    throw new IndexOutOfBoundsException("Animation name length " + len
                            + " out of range, readable bytes: " + buf.readableBytes());
                }
                byte[] strBytes = new byte[len];
                buf.readBytes(strBytes);
                String str = new String(strBytes, StandardCharsets.UTF_8);
                return new VesperaAnimPayload(id, str);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
