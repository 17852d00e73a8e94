// Stand-in for Fabric API's ClientPlayNetworking in this project: records each payload the mod sends, and keeps
// the receiver registered per channel for the stand-in client to hand payloads to.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    public static final List<CustomPacketPayload> sent = new ArrayList<>();
    /** The receiver of each channel. */
    public static final Map<Identifier, PlayPayloadHandler<?>> receivers = new LinkedHashMap<>();

    /** Handles one received payload. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver is given besides the payload. */
    public interface Context {
        Minecraft client();
    }

    private ClientPlayNetworking() {
    }

    public static void send(CustomPacketPayload payload) {
        sent.add(payload);
    }

    /** Sets the channel's receiver; false (and no change) when the channel already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return receivers.putIfAbsent(type.id(), handler) == null;
    }
}
