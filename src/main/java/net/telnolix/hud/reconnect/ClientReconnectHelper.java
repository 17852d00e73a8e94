/*
 * Remembers which server the client should reconnect to, in one static field shared by both
 * methods. The getter first replaces it with the client's current server, if there is one. When no
 * server was ever seen, it builds a default entry once and keeps it, with resource packs enabled.
 */
package net.telnolix.hud.reconnect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

public class ClientReconnectHelper {
    public static final String DEFAULT_SERVER_NAME = "ExampleServer";
    public static final String DEFAULT_SERVER_ADDRESS = "203.0.113.10:25565";
    
    private static ServerData lastConnectedServer = null;
    
    public static void setLastConnectedServer(ServerData server) {
        // A null argument is ignored, so a server already remembered is never cleared through this
        // setter.
        if (server != null) {
            lastConnectedServer = server;
        }
    }
    
    public static ServerData getLastConnectedServer(Minecraft mc) {
        if (mc != null && mc.getCurrentServer() != null) {
            lastConnectedServer = mc.getCurrentServer();
        }
        
        // Son sunucu yoksa default sunucuyu kullan
        if (lastConnectedServer == null) {
            // The new entry is stored in the field, so later calls return this same default
            // object.
            lastConnectedServer = new ServerData(
                DEFAULT_SERVER_NAME,
                DEFAULT_SERVER_ADDRESS,
                ServerData.Type.OTHER
            );
            lastConnectedServer.setResourcePackStatus(ServerData.ServerPackStatus.ENABLED);
        }
        
        return lastConnectedServer;
    }
}
