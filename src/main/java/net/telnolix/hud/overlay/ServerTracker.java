package net.telnolix.hud.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

public class ServerTracker {

    public static final String DEFAULT_SERVER_NAME = "Example Server";
    public static final String DEFAULT_SERVER_ADDRESS = "203.0.113.10:25565";

    private static ServerData lastConnectedServer = null;

    /**
     * A null argument is ignored, so the previously stored server is kept.
     */
    public static void setLastConnectedServer(ServerData server) {
        if (server != null) lastConnectedServer = server;
    }

    /**
     * Возвращает последний зафиксированный сервер. Если ни одного ещё
     * не было — отдаёт дефолтный.
     */
    public static ServerData getLastConnectedServer(Minecraft mc) {
        // Запоминаем текущий сервер, если он есть.
        if (mc != null && mc.getCurrentServer() != null) lastConnectedServer = mc.getCurrentServer();
        // Если еще ни одного подключения — показываем дефолтный.
        if (lastConnectedServer == null) {
            // The default is built once and cached. Later calls return this same instance until a
            // current server replaces it.
            lastConnectedServer = new ServerData(DEFAULT_SERVER_NAME, DEFAULT_SERVER_ADDRESS, ServerData.Type.OTHER);
            lastConnectedServer.setResourcePackStatus(ServerData.ServerPackStatus.ENABLED);
        }
        return lastConnectedServer;
    }
}
