// Stand-in for Minecraft's Language in this project: turns text into ordered (visual) text; left-to-right only.
// Its strings are the game's fallback language, from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        for (Resource file : ResourceManager.classPath().listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values()) {
            try (Reader reader = new InputStreamReader(file.open(), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                        .forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return new FormattedCharSequence(text.getString());
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    /** The key's text, or the key itself when no file has it. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }
}
