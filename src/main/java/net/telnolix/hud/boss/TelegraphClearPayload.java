/*
 * Network payload naming one telegraph to remove by id; the codec writes and reads only that id as
 * a four-byte int.
 */
package net.telnolix.hud.boss;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Clears a client telegraph by id. */
@Environment(EnvType.CLIENT)
public record TelegraphClearPayload(int id) implements CustomPacketPayload {
    /**
     * Type id knglcraft:telegraph_clear; the sender must use the same namespace and path for the
     * receiver to match this payload.
     */
    public static final Type<TelegraphClearPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "telegraph_clear"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TelegraphClearPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeInt(p.id()),
            buf -> new TelegraphClearPayload(buf.readInt())
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
