// Stand-in for Fabric API's ClientPlayNetworking in this project: records each payload the mod sends.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    public static final List<CustomPacketPayload> sent = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    public static void send(CustomPacketPayload payload) {
        sent.add(payload);
    }
}
