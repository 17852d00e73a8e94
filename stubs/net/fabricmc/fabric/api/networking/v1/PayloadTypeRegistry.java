// Stand-in for Fabric API's PayloadTypeRegistry in this project: keeps each channel's codec, one registry per
// direction. A channel can be registered once per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B> {
    /** A registered channel: its payload type and codec. */
    public record Entry<B, T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
    }

    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>("clientbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>("serverbound");

    private final String direction;
    private final Map<Identifier, Entry<B, ?>> entries = new LinkedHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    /** Payloads the server sends to the client. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /** Payloads the client sends to the server. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public synchronized <T extends CustomPacketPayload> Entry<B, T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (entries.containsKey(type.id())) {
            throw new IllegalArgumentException(direction + " channel " + type.id() + " is already registered");
        }
        Entry<B, T> entry = new Entry<>(type, codec);
        entries.put(type.id(), entry);
        return entry;
    }

    /** The channel's entry, or null when nothing registered it. */
    public synchronized Entry<B, ?> get(Identifier id) {
        return entries.get(id);
    }
}
