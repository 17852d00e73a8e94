package net.telnolix.hud;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;

import standin.launch.Launcher;

/**
 * Plays session lines through the stand-in client: the mod is loaded from fabric.mod.json with its
 * mixins woven, in a fresh class loader for each session.
 */
public final class ClientSession {
    private final Launcher.Client client = Launcher.start();

    /** A session that has joined the server (the join hellos are already sent). */
    public static ClientSession joined() {
        ClientSession session = new ClientSession();
        session.play("join");
        return session;
    }

    /** Plays the lines and returns what they printed. */
    public List<String> play(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(client.play(line));
        return out;
    }

    /** Renders a frame and clicks the middle of the first drawn text that contains the label. */
    public List<String> clickText(String label) {
        List<String> frame = play("render");
        for (String line : frame) {
            int at = line.indexOf(' ', 5);
            if (!line.startsWith("text ") || at < 0 || !line.substring(at + 1).contains(label)) continue;
            String[] xy = line.substring(5, at).split(",");
            return play("click " + (Integer.parseInt(xy[0]) + 3) + " " + (Integer.parseInt(xy[1]) + 4));
        }
        return fail("no text '" + label + "' in " + frame);
    }

    /** The first printed line that starts with the prefix and contains the text; fails if none does. */
    public static String find(List<String> out, String prefix, String text) {
        for (String line : out) if (line.startsWith(prefix) && line.contains(text)) return line;
        return fail("no line '" + prefix + "…" + text + "' in " + out);
    }

    /** Whether a printed line starts with the prefix and contains the text. */
    public static boolean has(List<String> out, String prefix, String text) {
        return out.stream().anyMatch(line -> line.startsWith(prefix) && line.contains(text));
    }

    /** A recv line on a knglcraft channel; the JSON body is written with ' for ". */
    public static String recv(String channel, String json) {
        return "recv knglcraft:" + channel + " " + json.replace('\'', '"');
    }

    /** The lines that sent something to the server. */
    public static List<String> sent(List<String> out) {
        return out.stream().filter(line -> line.startsWith("sent ")).toList();
    }
}
