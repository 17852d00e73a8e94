// Stand-in for Fabric API's ClientPlayNetworking in this project: keeps the receiver registered per channel for the
// stand-in client to hand received payloads to, and encodes each payload the mod sends with its registered
// serverbound codec, handing the bytes to the client's connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    /** The receiver of each channel. */
    public static final Map<Identifier, PlayPayloadHandler<?>> receivers = new LinkedHashMap<>();
    /** Where encoded payloads go (channel, bytes): the stand-in client's connection sets it. */
    public static BiConsumer<Identifier, byte[]> outlet;

    /** Handles one received payload. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver is given besides the payload. */
    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }

    private ClientPlayNetworking() {
    }

    /** Encodes the payload with the codec registered for its channel and sends the bytes; only while connected. */
    public static void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        PayloadTypeRegistry.Entry<RegistryFriendlyByteBuf, ?> entry = PayloadTypeRegistry.serverboundPlay().get(id);
        if (entry == null) {
            throw new IllegalArgumentException("payload " + id + " is not registered serverbound");
        }
        if (Minecraft.getInstance().getConnection() == null || outlet == null) {
            throw new IllegalStateException("cannot send payload " + id + " when not in game");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        encode(entry.codec(), buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        outlet.accept(id, bytes);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void encode(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
        codec.encode(buf, (T) payload);
    }

    /** Sets the channel's receiver; false (and no change) when the channel already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return receivers.putIfAbsent(type.id(), handler) == null;
    }
}
