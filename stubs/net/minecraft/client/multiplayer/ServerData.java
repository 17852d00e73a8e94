// Stand-in for Minecraft's ServerData in this project: one entry of the multiplayer server list.
package net.minecraft.client.multiplayer;

public class ServerData {
    /** Whether the server's resource pack is used: asked for, or always. */
    public enum ServerPackStatus { ENABLED, PROMPT }

    public enum Type { OTHER }

    public String name;
    public String ip;
    private final Type type;
    private ServerPackStatus packStatus = ServerPackStatus.PROMPT;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public Type type() {
        return type;
    }

    public ServerPackStatus getResourcePackStatus() {
        return packStatus;
    }

    public void setResourcePackStatus(ServerPackStatus packStatus) {
        this.packStatus = packStatus;
    }

    @Override
    public String toString() {
        return name + " " + ip + " " + packStatus;
    }
}
