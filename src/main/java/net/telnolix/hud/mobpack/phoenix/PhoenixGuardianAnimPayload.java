/*
 * Sends an entity ID and an animation name as a custom network payload under
 * knglcraft:phoenix_anim. The codec writes the ID, then the name's UTF-8 byte count, then the
 * bytes, and reads them back in the same order.
 */
package net.telnolix.hud.mobpack.phoenix;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Animation trigger payload for phoenix_guardian entities.
 */
@Environment(EnvType.CLIENT)
public record PhoenixGuardianAnimPayload(int entityId, String animName) implements CustomPacketPayload {

    public static final Type<PhoenixGuardianAnimPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "phoenix_anim")
    );

    /**
     * The name is length-prefixed. For example, "dash" becomes the 4-byte ID, the int 4, then the
     * four UTF-8 bytes. animName must be non-null, since getBytes is called on it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PhoenixGuardianAnimPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeInt(payload.entityId());
                byte[] bytes = payload.animName().getBytes(StandardCharsets.UTF_8);
                buf.writeInt(bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int entityId = buf.readInt();
                // The array is sized from the count just read, so the writer must keep the count
                // directly before the bytes. Changing either side alone breaks decoding.
                int len = buf.readInt();
                byte[] bytes = new byte[len];
                buf.readBytes(bytes);
                String animName = new String(bytes, StandardCharsets.UTF_8);
                return new PhoenixGuardianAnimPayload(entityId, animName);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
