/*
 * Sends an entity ID and an animation name as a custom network payload under
 * knglcraft:visage_anim. The wire layout is the ID, then the name's UTF-8 byte count, then the
 * bytes, decoded in the same order.
 */
package net.telnolix.hud.mobpack.visage;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Animation trigger payload for visage_of_war entities.
 */
@Environment(EnvType.CLIENT)
public record VisageOfWarAnimPayload(int entityId, String animName) implements CustomPacketPayload {

    public static final Type<VisageOfWarAnimPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "visage_anim")
    );

    /**
     * The name is length-prefixed. For example, "thrust" becomes the 4-byte ID, the int 6, then
     * six UTF-8 bytes. animName must not be null, because getBytes is called on it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VisageOfWarAnimPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeInt(payload.entityId());
                byte[] bytes = payload.animName().getBytes(StandardCharsets.UTF_8);
                buf.writeInt(bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int entityId = buf.readInt();
                // The buffer is sized from this count, so writer and reader must keep the count
                // immediately before the bytes. Changing one side alone misreads every later
                // field.
                int len = buf.readInt();
                byte[] bytes = new byte[len];
                buf.readBytes(bytes);
                String animName = new String(bytes, StandardCharsets.UTF_8);
                return new VisageOfWarAnimPayload(entityId, animName);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
