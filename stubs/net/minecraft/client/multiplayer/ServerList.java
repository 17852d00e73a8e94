// Stand-in for Minecraft's ServerList in this project: the saved multiplayer servers, one "name<TAB>ip<TAB>pack
// status" line each in a text file (the game keeps them in servers.dat).
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ServerList {
    private final Path file;
    private final List<ServerData> serverList = new ArrayList<>();

    public ServerList(Path file) {
        this.file = file;
    }

    /** Reads the saved entries; a missing file is an empty list. */
    public void load() {
        serverList.clear();
        try {
            List<String> lines = Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
            for (String line : lines) {
                String[] f = line.split("\t");
                if (f.length < 2) continue;
                ServerData data = new ServerData(f[0], f[1], ServerData.Type.OTHER);
                if (f.length > 2) data.setResourcePackStatus(ServerData.ServerPackStatus.valueOf(f[2]));
                serverList.add(data);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (ServerData data : serverList) lines.add(data.name + "\t" + data.ip + "\t" + data.getResourcePackStatus());
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerData get(int index) {
        return serverList.get(index);
    }

    public int size() {
        return serverList.size();
    }
}
