package net.telnolix.hud.overlay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client-side cache of the settings state the server pushes. Every change is
 * sent back to the server as a settings_action payload.
 */
@Environment(EnvType.CLIENT)
public final class HudSettings {
    private HudSettings() {}

    /** Panel tab ids, indexable by position. */
    static final List<String> TAB_IDS = List.of("ui", "crosshair", "notify", "skillbar", "language");

    /**
     * Concurrent map and volatile fields, so state written by one thread is visible to others
     * without extra locking.
     */
    private static final java.util.Map<String, Boolean> FLAGS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A behaviour toggle declared by the server. */
    public record FeatureEntry(String key, String group, String label, String help) {}
    private static volatile List<FeatureEntry> toggles = List.of();
    public static volatile int chStyle = 0;
    public static volatile int chColor = 0;
    public static volatile int chSize = 1;
    public static volatile int chOpacity = 0;
    public static volatile boolean chTarget = true;

    /** Set once server-pushed state has been applied. */
    public static volatile boolean synced = false;

    /** Tab to open the panel on, set by the server when it pushes state. */
    private static volatile String openTab = null;

    public static void reset() {
        FLAGS.clear();
        toggles = List.of();
        chStyle = 0;
        chColor = 0;
        chSize = 1;
        chOpacity = 0;
        chTarget = true;
        synced = false;
        openTab = null;
    }

    /**
     * Apply a JSON payload of server-pushed state. When {@code open} is true the
     * requested tab is stored as well. Returns whether the server wants the
     * panel open.
     */
    public static boolean handleOpenPayload(String payload) {
        // Malformed JSON or a non-object root throws to the caller. Sections applied before a
        // failing element keep their new values.
        JsonObject o = JsonParser.parseString(payload).getAsJsonObject();
        if (o.has("values")) {
            // Keys missing from "values" keep their current value. Any key other than the five
            // crosshair fields is stored as a boolean flag.
            for (java.util.Map.Entry<String, JsonElement> e : o.getAsJsonObject("values").entrySet()) {
                switch (e.getKey()) {
                    case "chStyle" -> chStyle = e.getValue().getAsInt();
                    case "chColor" -> chColor = e.getValue().getAsInt();
                    case "chSize" -> chSize = e.getValue().getAsInt();
                    case "chOpacity" -> chOpacity = e.getValue().getAsInt();
                    case "chTarget" -> chTarget = e.getValue().getAsBoolean();
                    default -> FLAGS.put(e.getKey(), e.getValue().getAsBoolean());
                }
            }
        }
        // The toggle list is replaced as a whole only when "toggles" is present. "help" is
        // optional and defaults to an empty string.
        if (o.has("toggles")) {
            List<FeatureEntry> list = new ArrayList<>();
            for (JsonElement je : o.getAsJsonArray("toggles")) {
                JsonObject t = je.getAsJsonObject();
                list.add(new FeatureEntry(t.get("key").getAsString(), t.get("group").getAsString(), t.get("label").getAsString(), t.has("help") ? t.get("help").getAsString() : ""));
            }
            toggles = List.copyOf(list);
        }
        if (o.has("skillBar") && o.get("skillBar").isJsonObject()) {
            net.telnolix.hud.overlay.SkillBarController.applySettings(o.getAsJsonObject("skillBar"));
        }
        // Set only after every present section has been applied without throwing.
        synced = true;
        boolean open = o.has("open") && o.get("open").getAsBoolean();
        // openTab changes only when the server asks to open the panel. A non-primitive "tab"
        // clears it, so the panel falls back to the first tab.
        if (open) {
            openTab = (o.has("tab") && o.get("tab").isJsonPrimitive())
                    ? o.get("tab").getAsString() : null;
        }
        return open;
    }

    /** Index of the tab the panel should open on. */
    public static int getOpenTab() {
        String id = openTab;
        // An unknown id gives indexOf -1, which is clamped to 0. For example, "notify" maps to 2.
        return id == null ? 0 : Math.max(0, TAB_IDS.indexOf(id));
    }

    /** Behaviour toggles are ON by default until the server tells us otherwise. */
    public static boolean isEnabled(String key) {
        return FLAGS.getOrDefault(key, true);
    }

    /** The server-declared behaviour toggles in `group`, in the order it sent them. */
    public static List<FeatureEntry> featureEntries(String group) {
        List<FeatureEntry> out = new ArrayList<>();
        for (FeatureEntry e : toggles) {
            if (e.group().equals(group)) out.add(e);
        }
        return out;
    }

    // ---------------------------------------------------------------- actions

    /** Flip a boolean, optimistically, and tell the server which one changed. */
    public static void toggle(String key) {
        if ("chTarget".equals(key)) {
            chTarget = !chTarget;
        } else {
            // The local value is flipped before sending. If the send fails, it stays flipped until
            // the next server push.
            FLAGS.put(key, !isEnabled(key));
        }
        send("{\"op\":\"toggle\",\"key\":\"" + key + "\"}");
    }

    /** Move an enum/slider and tell the server. */
    public static void setOption(String key, int index) {
        switch (key) {
            case "chStyle" -> chStyle = index;
            case "chColor" -> chColor = index;
            case "chSize" -> chSize = index;
            case "chOpacity" -> chOpacity = index;
            // Other keys are not stored locally but are still sent to the server.
            default -> {}
        }
        send("{\"op\":\"index\",\"key\":\"" + key + "\",\"value\":" + index + "}");
    }

    /** Ask the server to reset the settings to their defaults. */
    public static void sendReset() {
        send("{\"op\":\"reset\"}");
    }

    /**
     * Evaluated once at class initialisation, so a later change in ChatHudLayout.isEnabled() does
     * not alter the hello.
     */
    public static final String HELLO = ChatHudLayout.isEnabled()
            ? "{\"op\":\"hello\",\"lang\":1,\"langTab\":1,\"tallChat\":14}"
            : "{\"op\":\"hello\",\"lang\":1,\"langTab\":1}";

    /** Send the hello message to the server. */
    public static void sendHello() {
        send(HELLO);
    }

    /** Ask the server to switch to the given language code. */
    public static void setLanguage(String code) {
        // Accepts only 2–3 lowercase ASCII letters, such as "en" or "deu". Anything else sends
        // nothing.
        if (code == null || !code.matches("[a-z]{2,3}")) return; // basic client-side sanity
        send("{\"op\":\"language\",\"code\":\"" + code + "\"}");
    }

    static void send(String json) {
        // Send failures, such as having no connection, are swallowed and leave no trace.
        try { ClientPlayNetworking.send(new SettingsPayload(json)); } catch (Exception ignored) {}
    }
}
