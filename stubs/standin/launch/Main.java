// Stand-in client for this project: the start command. Plays a session script (a file, or standard input) against
// the mod and prints what happens, line by line; a line that fails stops it with exit code 1.
package standin.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        BufferedReader in = args.length > 0 && !args[0].isEmpty()
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Launcher.Client client = Launcher.start();
        int number = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            number++;
            try {
                for (String printed : client.play(line)) System.out.println(printed);
            } catch (RuntimeException e) {
                // A line the client cannot play ends the session, as a crash ends the game.
                System.out.flush();
                System.err.println("session line " + number + " failed: " + line);
                e.printStackTrace();
                System.exit(1);
            }
            System.out.flush();
        }
    }
}
