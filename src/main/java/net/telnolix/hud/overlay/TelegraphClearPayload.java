/*
 * Client-side custom packet whose whole body is a single telegraph id, written as one four-byte
 * int under its own channel identifier.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record TelegraphClearPayload(int id) implements CustomPacketPayload {
    /**
     * Receivers pick this payload's codec by this identifier, so it is kept distinct from the
     * create and boss-view channels.
     */
    public static final Type<TelegraphClearPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "telegraph_clear"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TelegraphClearPayload> CODEC = StreamCodec.ofMember(
            TelegraphClearPayload::encode, TelegraphClearPayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Reads exactly one int, matching encode; any extra bytes in the body are left unread.
     */
    private static TelegraphClearPayload decode(RegistryFriendlyByteBuf buf) {
        return new TelegraphClearPayload(buf.readInt());
    }

    private static void encode(TelegraphClearPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeInt(payload.id());
    }
}
