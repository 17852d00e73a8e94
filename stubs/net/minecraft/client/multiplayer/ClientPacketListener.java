// Stand-in for Minecraft's ClientPacketListener in this project: the connection; records the commands the mod sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.core.RegistryAccess;

public class ClientPacketListener {
    public final List<String> commands = new ArrayList<>();

    /** Fabric API's ALLOW_COMMAND listeners may stop a command before it is sent. */
    public void sendCommand(String command) {
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        commands.add(command);
    }

    /** Tab-list entries by player id. */
    public final Map<UUID, PlayerInfo> playerInfo = new HashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess() {};

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfo.get(id);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Chat lines and other packets sent (by name: open_inventory, drop_item, drop_all_items), in order. */
    public final List<String> chats = new ArrayList<>();
    public final List<String> packets = new ArrayList<>();

    /** Fabric API's ALLOW_CHAT listeners may stop a chat line before it is sent. */
    public void sendChat(String message) {
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) return;
        chats.add(message);
    }

    public void send(String packet) {
        packets.add(packet);
    }
}
