// Stand-in for Minecraft's ClientPacketListener in this project: the connection; records the commands the mod sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class ClientPacketListener {
    public final List<String> commands = new ArrayList<>();

    public void sendCommand(String command) {
        commands.add(command);
    }
}
