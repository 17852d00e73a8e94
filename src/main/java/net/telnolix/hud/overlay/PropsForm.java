/*
 * Parses a props form reply with Gson into typed parts: id, world and rev as strings, the schema
 * as sections of fields, pick lists keyed by name, and the values kept as the raw JSON object. A
 * missing schema, picks or values becomes empty rather than null.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** Props form reply: schema sections, current values and pick lists. */
public record PropsForm(String id, String world, String rev,
                        List<Section> schema,
                        JsonObject values,
                        Map<String, List<Option>> picks) {
    static final Gson GSON = new Gson();

    /** Parses a props form reply. */
    static PropsForm parse(JsonObject root) {
        String id = str(root, "id");
        String world = str(root, "world");
        String rev = str(root, "rev");
        List<Section> schema = GSON.fromJson(root.get("schema"), new TypeToken<List<Section>>() {
        }.getType());
        Map<String, List<Option>> picks = root.has("picks")
            ? GSON.fromJson(root.get("picks"), new TypeToken<Map<String, List<Option>>>() {
        }.getType()) : Map.of();
        // A values key that is present but not an object, such as null or an array, is also
        // replaced by an empty object.
        JsonObject values = root.has("values") && root.get("values").isJsonObject()
            ? root.getAsJsonObject("values") : new JsonObject();
        return new PropsForm(id, world, rev, schema == null ? List.of() : schema, values,
            picks == null ? Map.of() : picks);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // An absent key and a JSON null both give null; a value that is an object or array throws
        // from getAsString.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public record Option(String value, String label) {
    }

    public record Field(String key, String label, String type, String help,
                        Double min, Double max, Integer maxLen, Boolean required,
                        List<Option> options, String pick,
                        List<Field> item, Integer maxItems, JsonObject template,
                        Boolean here, String summary) {
        /**
         * The boxed flags may be absent from the JSON, and null counts as false here.
         */
        boolean isRequired() {
            return Boolean.TRUE.equals(required);
        }

        boolean hasHere() {
            return Boolean.TRUE.equals(here);
        }
    }

    public record Section(String title, List<Field> fields) {
    }
}
