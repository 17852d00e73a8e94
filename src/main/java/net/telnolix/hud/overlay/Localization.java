package net.telnolix.hud.overlay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side translation table, filled from snapshots pushed by the server.
 *
 * <p>A lookup returns the translation for the key, or else the key itself (cut at a {@code "||"}
 * marker), and then substitutes {@code {0}} / {@code {1}} style placeholders by value instead of
 * going through {@code String.format}, so a mismatch between text and arguments can never throw.</p>
 */
@Environment(EnvType.CLIENT)
public final class Localization {
    private Localization() {}

    /** The source language code. */
    public static final String SOURCE = "tr";

    /**
     * Each field is replaced as a whole, so readers see either the old value or the new one. The
     * three fields are written separately, though, so a reader can briefly see a new table
     * alongside an old code.
     */
    private static volatile String code = SOURCE;
    private static volatile Map<String, String> table = Map.of();
    private static volatile List<LanguageOption> languages = List.of();

    /** One selectable language, as the server describes it. */
    public record LanguageOption(String code, String name, String english, String pick) {
    }

    /** The active language's code. */
    public static String getCode() {
        return code;
    }

    /** The selectable languages in the order the server sent them; empty until a snapshot lists them. */
    public static List<LanguageOption> getLanguages() {
        return languages;
    }

    /**
     * The translation of {@code key} with placeholders filled in. Without a translation the key
     * itself is used, cut off at a {@code "||"} marker.
     */
    public static String translate(String key, Object... args) {
        if (key == null) {
            return "";
        }
        String raw = table.get(key);
        if (raw == null) {
            // For example, the key "Sword||weapon" with no translation shows as "Sword".
            int marker = key.indexOf("||");
            raw = marker < 0 ? key : key.substring(0, marker);
        }
        return format(raw, args);
    }

    /** Applies a snapshot pushed by the server; parts missing from it are left as they were. */
    public static void load(JsonObject json) {
        if (json.has("strings") && json.get("strings").isJsonObject()) {
            // The table is replaced outright, not merged. Non-primitive values are skipped.
            Map<String, String> next = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("strings").entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    next.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            table = Collections.unmodifiableMap(next);
        }
        if (json.has("languages") && json.get("languages").isJsonArray()) {
            List<LanguageOption> next = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("languages")) {
                // Every element must be a JSON object; otherwise Gson throws here, after the
                // strings table has already been swapped.
                JsonObject option = element.getAsJsonObject();
                next.add(new LanguageOption(
                        readString(option, "code"),
                        readString(option, "name"),
                        readString(option, "english"),
                        readString(option, "pick")
                ));
            }
            languages = Collections.unmodifiableList(next);
        }
        // The code is applied last, once the table and list from the same snapshot are in place.
        if (json.has("code")) {
            code = json.get("code").getAsString();
        }
    }

    /** Back to the source language with no translations; the language list is kept. */
    public static void reset() {
        code = SOURCE;
        table = Map.of();
    }

    private static String readString(JsonObject object, String name) {
        // A missing or JSON-null field becomes "".
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** Replaces {@code {n}} placeholders (up to three digits) with the matching argument. */
    public static String format(String raw, Object... args) {
        // Fast path: with no arguments or no brace, the text comes back unchanged.
        if (args == null || args.length == 0 || raw.indexOf('{') < 0) {
            return raw;
        }
        StringBuilder out = new StringBuilder(raw.length() + 16);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '{') {
                int indexStart = i + 1;
                int digits = 0;
                int index = 0;
                // The check is digits <= 2, so up to three digits are read: "{123}" is accepted,
                // "{1234}" is left as literal text.
                while (indexStart + digits < raw.length() && digits <= 2
                        && Character.isDigit(raw.charAt(indexStart + digits))) {
                    index = index * 10 + (raw.charAt(indexStart + digits) - '0');
                    digits++;
                }
                // Only a complete "{n}" with n in range is replaced. With args ("a", "b"), "{1}"
                // becomes "b", while "{5}", "{x}" and an unclosed "{1" stay literal.
                if (digits > 0 && indexStart + digits < raw.length()
                        && raw.charAt(indexStart + digits) == '}' && index < args.length) {
                    // A null argument appends "null".
                    out.append(args[index]);
                    // Moves i onto the closing brace; the loop's i++ then steps past it.
                    i = indexStart + digits;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
