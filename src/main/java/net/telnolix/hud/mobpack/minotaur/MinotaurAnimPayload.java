/*
 * Tells the client which animation an entity should play, by entity id and animation name. It is
 * encoded as an int id, a four-byte byte count, and then the name's UTF-8 bytes.
 */
package net.telnolix.hud.mobpack.minotaur;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record MinotaurAnimPayload(int entityId, String animName) implements CustomPacketPayload {
    public static final Type<MinotaurAnimPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "minotaur_anim"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, MinotaurAnimPayload> CODEC = StreamCodec.ofMember(
        (p, buf) -> {
            buf.writeInt(p.entityId());
            // animName must be non-null here, because unlike the debug payload there is no
            // empty-string substitution.
            byte[] bytes = p.animName().getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        },
        buf -> {
            int entityId = buf.readInt();
            int len = buf.readInt();
            // Rejecting a negative or oversized count before allocating keeps a bad prefix from
            // creating a huge array or reading beyond this payload. For example, len 10 with only
            // 6 readable bytes throws.
            if (len < 0 || len > buf.readableBytes()) {
                throw new IndexOutOfBoundsException("Invalid string length " + len + " with " + buf.readableBytes() + " readable bytes");
            }
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            return new MinotaurAnimPayload(entityId, new String(bytes, StandardCharsets.UTF_8));
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
