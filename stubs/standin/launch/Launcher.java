// Stand-in client for this project: the host's loader. It reads fabric.mod.json from the class path, boots the real
// Mixin library once with the configurations the mod names, and starts each session in a fresh weaving class
// loader, where the session creates the mod's client entrypoints and plays its lines.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final String MOD_JSON = "fabric.mod.json";
    private static final String SESSION_CLASS = "standin.client.Session";

    /** What fabric.mod.json says: the mod's id, the ids it depends on, its client entrypoints and mixin configs. */
    private record ModJson(String id, List<String> depends, List<String> clientEntrypoints, List<String> mixinConfigs, Path root) {
    }

    private static ModJson mod;
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    /** A fresh session: the mod initialised in its own class loader, with a fresh stand-in Minecraft. */
    public static synchronized Client start() {
        boot();
        WeavingClassLoader loader = new WeavingClassLoader(Launcher.class.getClassLoader(), transformer);
        StandinMixinService.sessionLoader = loader;
        return inLoader(loader, () -> {
            Class<?> session = loader.loadClass(SESSION_CLASS);
            Constructor<?> make = session.getConstructor(String.class, List.class, Path.class, List.class);
            Object instance = make.newInstance(mod.id(), mod.depends(), mod.root(), mod.clientEntrypoints());
            return new Client(loader, instance, session.getMethod("play", String.class));
        });
    }

    /** A running session. */
    public static final class Client {
        private final ClassLoader loader;
        private final Object session;
        private final Method play;

        private Client(ClassLoader loader, Object session, Method play) {
            this.loader = loader;
            this.session = session;
            this.play = play;
        }

        /** Plays one script line and returns the lines it printed. */
        @SuppressWarnings("unchecked")
        public List<String> play(String line) {
            return inLoader(loader, () -> (List<String>) play.invoke(session, line));
        }
    }

    /** Reads fabric.mod.json and weaves its mixin configurations from the DEFAULT phase on (once per JVM). */
    private static void boot() {
        if (transformer != null) return;
        mod = readModJson();
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mod.mixinConfigs()) Mixins.addConfiguration(config);
        StandinMixinService service = (StandinMixinService) MixinService.getService();
        service.enterPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = service.createTransformer();
    }

    private static ModJson readModJson() {
        URL url = Launcher.class.getClassLoader().getResource(MOD_JSON);
        if (url == null) throw new IllegalStateException(MOD_JSON + " is not on the class path");
        JsonObject json;
        try (InputStream in = url.openStream()) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + url, e);
        }
        List<String> entrypoints = new ArrayList<>();
        JsonObject all = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        if (all.has("client")) {
            // An entry is a class name, or an object whose "value" is one.
            for (JsonElement e : all.getAsJsonArray("client")) {
                entrypoints.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        List<String> configs = new ArrayList<>();
        if (json.has("mixins")) {
            // A config is a file name, or an object whose "config" is one (kept unless it is for the server only).
            for (JsonElement e : json.getAsJsonArray("mixins")) {
                if (!e.isJsonObject()) {
                    configs.add(e.getAsString());
                } else if (!"server".equals(e.getAsJsonObject().has("environment")
                        ? e.getAsJsonObject().get("environment").getAsString() : "*")) {
                    configs.add(e.getAsJsonObject().get("config").getAsString());
                }
            }
        }
        List<String> depends = json.has("depends") ? List.copyOf(json.getAsJsonObject("depends").keySet()) : List.of();
        return new ModJson(json.get("id").getAsString(), depends, entrypoints, configs, root(url));
    }

    /** The folder fabric.mod.json lies in, when it is a folder on disk; null inside a jar. */
    private static Path root(URL url) {
        if (!url.getProtocol().equals("file")) return null;
        try {
            return Path.of(url.toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Step<T> {
        T run() throws ReflectiveOperationException;
    }

    /** Runs a step with the session loader as the thread's context loader; the session's own failures pass on as they are. */
    private static <T> T inLoader(ClassLoader loader, Step<T> step) {
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            return step.run();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            thread.setContextClassLoader(before);
        }
    }
}
