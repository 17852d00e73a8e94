/*
 * Holds the mutable HUD settings, which `HudSnapshot.parse` builds through `fromJson` from the
 * payload's settings object. Each key is read leniently, falling back to the field's initial
 * value. `normalize` then forces every field into its allowed set or range and rebuilds `hidden`
 * and `free` as new collections. `copy`, `reset` and `diff` work on the public fields directly,
 * and `diff` expects `orient`, `visibility`, `hidden` and `free` to be non-null on both objects,
 * as `normalize` leaves them.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HUD settings: parsed from JSON, normalised into the allowed ranges, and
 * written back as a diff against another settings object.
 */
public final class SkillBarSettings {
    /**
     * `normalize` replaces any orientation outside this list, including null, with "h".
     */
    public static final List<String> ORIENTS = List.of("h", "v", "g", "s", "f");
    /** Bound on free-form offsets, in either direction. */
    public static final int FREE_LIMIT = 1000;
    public static final List<String> VISIBILITY = List.of("always", "weapon", "combat");
    /**
     * Scale percentages; `normalize` turns any other value into 100, and `stepScale` moves by
     * index through this array.
     */
    public static final int[] SCALES = {75, 100, 125, 150};
    public static final int MIN_OPACITY = 40;
    public static final int MAX_OPACITY = 100;
    public static final int OPACITY_STEP = 10;
    /** Opacity cap while dimmed out of combat. */
    public static final int DIM_OPACITY = 60;

    /** Master switch. */
    public boolean enabled = true;
    public double x = -1; // 0..1, <0 = unpositioned
    public double y = -1;
    public String orient = "h";
    public int scale = 100;
    public int opacity = 100;
    public boolean dimOutOfCombat = true;
    public String visibility = "always";
    public boolean keys = true;
    public boolean readySound = false;
    public boolean readyFlash = true;
    public boolean manaWarn = true;
    /**
     * Ids excluded by `isShown`; `normalize` removes null, empty and duplicate entries, keeping
     * first-seen order.
     */
    public List<String> hidden = new ArrayList<>();
    /** Free orientation: element id → anchor + integer offsets. */
    public Map<String, FreePos> free = new LinkedHashMap<>();

    private static String readString(JsonObject o, String key, String def) {
        return (o.has(key) && o.get(key).isJsonPrimitive())
            ? o.get(key).getAsString() : def;
    }

    /** Parse an {@code [anchor, dx, dy]} array, or null when malformed. */
    static FreePos parseFreePos(JsonElement el) {
        // Exactly three elements are required, so [1, 2] or [1, 2, 3, 4] yields null and
        // `fromJson` drops that key.
        if (el == null || !el.isJsonArray() || el.getAsJsonArray().size() != 3) return null;
        // anchor must be a whole number — rounding 2.5 would smuggle it past the
        // 0..8 range check.
        try {
            JsonArray a = el.getAsJsonArray();
            // A non-numeric string or a nested array throws here and is caught below, giving null.
            double anchor = a.get(0).getAsDouble();
            double dx = a.get(1).getAsDouble();
            double dy = a.get(2).getAsDouble();
            if (Double.isNaN(anchor) || Double.isNaN(dx) || Double.isNaN(dy)
                    || anchor != Math.rint(anchor)) return null;
            // The anchor range is not checked here; `normalize` drops anchors outside 0..8 and
            // clamps the offsets. An infinite anchor equals its own rint, casts to
            // `Integer.MAX_VALUE`, and is dropped there. Offsets round half up, so 2.5 becomes 3
            // and -2.5 becomes -2.
            return new FreePos((int) anchor, (int) Math.round(dx), (int) Math.round(dy));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean readBool(JsonObject o, String key, boolean def) {
        try {
            return (o.has(key) && o.get(key).isJsonPrimitive())
                ? o.get(key).getAsBoolean() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double readDouble(JsonObject o, String key, double def) {
        try {
            // Numeric strings such as "1.5" parse through `getAsDouble`; anything unparsable
            // returns the default instead of failing the whole parse.
            return (o.has(key) && o.get(key).isJsonPrimitive())
                ? o.get(key).getAsDouble() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Parse from the settings sub-object; absent/garbled keys fall back to
     *  defaults. */
    public static SkillBarSettings fromJson(JsonObject o) {
        SkillBarSettings s = new SkillBarSettings();
        // With a null object the defaults are returned without `normalize`, since the initial
        // values are already in range.
        if (o == null) return s;
        s.enabled = readBool(o, "enabled", s.enabled);
        s.x = readDouble(o, "x", s.x);
        s.y = readDouble(o, "y", s.y);
        s.orient = readString(o, "orient", s.orient);
        // Scale and opacity are read as doubles and truncated, so 99.9 becomes 99. `normalize`
        // then resets that scale to 100 but keeps opacity 99.
        s.scale = (int) readDouble(o, "scale", s.scale);
        s.opacity = (int) readDouble(o, "opacity", s.opacity);
        s.dimOutOfCombat = readBool(o, "dimOutOfCombat", s.dimOutOfCombat);
        s.visibility = readString(o, "visibility", s.visibility);
        s.keys = readBool(o, "keys", s.keys);
        s.readySound = readBool(o, "readySound", s.readySound);
        s.readyFlash = readBool(o, "readyFlash", s.readyFlash);
        s.manaWarn = readBool(o, "manaWarn", s.manaWarn);
        // If `hidden` is not an array, the default empty list stays; non-primitive elements are
        // skipped.
        if (o.has("hidden") && o.get("hidden").isJsonArray()) {
            List<String> hidden = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("hidden")) {
                if (e.isJsonPrimitive()) hidden.add(e.getAsString());
            }
            s.hidden = hidden;
        }
        if (o.has("free") && o.get("free").isJsonObject()) {
            Map<String, FreePos> free = new LinkedHashMap<>();
            // A `LinkedHashMap` keeps the JSON key order, which `freeJson` later writes back out.
            for (var entry : o.getAsJsonObject("free").entrySet()) {
                FreePos fp = parseFreePos(entry.getValue());
                if (fp != null) free.put(entry.getKey(), fp);
            }
            s.free = free;
        }
        // Running `normalize` last means every object returned from here is in range.
        return s.normalize();
    }

    /** Clamp everything into the allowed ranges. */
    public SkillBarSettings normalize() {
        // Unpositioned = both negative, so reset the pair together.
        if (Double.isNaN(x) || x > 1) x = -1;
        if (Double.isNaN(y) || y > 1) y = -1;
        // The position is kept or discarded as a pair: x=0.5 with y=-0.2 ends as both -1.
        if (x < 0 || y < 0) { x = -1; y = -1; }
        if (orient == null || !ORIENTS.contains(orient)) orient = "h";
        boolean okScale = false;
        // The scale must match a listed value exactly: 110 falls back to 100.
        for (int allowed : SCALES) okScale |= allowed == scale;
        if (!okScale) scale = 100;
        // Opacity is clamped but not snapped to `OPACITY_STEP`: 20 becomes 40, 130 becomes 100,
        // and 55 stays 55.
        opacity = Math.max(MIN_OPACITY, Math.min(MAX_OPACITY, opacity));
        if (visibility == null || !VISIBILITY.contains(visibility)) visibility = "always";
        // For example, ["a", "", "a", "b"] becomes ["a", "b"].
        List<String> seen = new ArrayList<>();
        if (hidden != null) {
            for (String id : hidden) {
                if (id != null && !id.isEmpty() && !seen.contains(id)) seen.add(id);
            }
        }
        hidden = seen;
        Map<String, FreePos> livePins = new LinkedHashMap<>();
        if (free != null) {
            for (var entry : free.entrySet()) {
                FreePos p = entry.getValue();
                // Pins with a null or empty key, a null value or an anchor outside 0..8 are
                // dropped, and offsets are clamped, so dx 1500 becomes 1000.
                if (entry.getKey() != null && !entry.getKey().isEmpty() && p != null
                        && p.anchor() >= 0 && p.anchor() <= 8) {
                    livePins.put(entry.getKey(), new FreePos(p.anchor(),
                        clampOffset(p.dx()), clampOffset(p.dy())));
                }
            }
        }
        // Both collections are replaced with new instances, so any references taken before
        // `normalize` no longer reflect this object.
        free = livePins;
        return this;
    }

    public static int clampOffset(int v) {
        return Math.max(-FREE_LIMIT, Math.min(FREE_LIMIT, v));
    }

    /** A copy with its own hidden list and free map. */
    public SkillBarSettings copy() {
        SkillBarSettings s = new SkillBarSettings();
        s.enabled = enabled;
        s.x = x;
        s.y = y;
        s.orient = orient;
        s.scale = scale;
        s.opacity = opacity;
        s.dimOutOfCombat = dimOutOfCombat;
        s.visibility = visibility;
        s.keys = keys;
        s.readySound = readySound;
        s.readyFlash = readyFlash;
        s.manaWarn = manaWarn;
        // Only the containers are duplicated; the `FreePos` values are immutable records and can
        // be shared.
        s.hidden = new ArrayList<>(hidden);
        s.free = new LinkedHashMap<>(free);
        return s;
    }

    /** Restore defaults; the hidden list is only cleared when asked. */
    public void reset(boolean clearHidden) {
        // Defaults come from a fresh instance, so the field initialisers stay the single source of
        // them. Free pins are always cleared, unlike `hidden`.
        SkillBarSettings d = new SkillBarSettings();
        enabled = d.enabled;
        x = d.x;
        y = d.y;
        orient = d.orient;
        scale = d.scale;
        opacity = d.opacity;
        dimOutOfCombat = d.dimOutOfCombat;
        visibility = d.visibility;
        keys = d.keys;
        readySound = d.readySound;
        readyFlash = d.readyFlash;
        manaWarn = d.manaWarn;
        free = new LinkedHashMap<>();
        if (clearHidden) {
            hidden = new ArrayList<>();
        }
    }

    /**
     * Per-element position for the free-form orientation: an anchor (0..8)
     * plus integer offsets.
     */
    public record FreePos(int anchor, int dx, int dy) {
        public JsonArray json() {
            JsonArray a = new JsonArray();
            a.add(anchor);
            a.add(dx);
            a.add(dy);
            return a;
        }
    }

    /**
     * Either coordinate being negative counts as unpositioned; after `normalize`, both are -1
     * together.
     */
    public boolean isUnpositioned() {
        return x < 0 || y < 0;
    }

    /**
     * A null id is never shown. `HudSnapshot.visibleSlots` uses this in place of each slot's own
     * `shown` flag whenever settings are present.
     */
    public boolean isShown(String id) {
        return id != null && !hidden.contains(id);
    }

    public float getScaleFactor() {
        return scale / 100f;
    }

    /** The opacity to draw with; capped at {@link #DIM_OPACITY} out of combat
     *  when {@link #dimOutOfCombat} is on. */
    public int effectiveOpacity(boolean inCombat) {
        // With dimming on and out of combat, opacity 90 draws at 60, while 50 stays 50.
        return (dimOutOfCombat && !inCombat) ? Math.min(opacity, DIM_OPACITY) : opacity;
    }

    /** Whether these settings say to render, given the visibility mode and what
     *  the packet carried. */
    public boolean isVisibleNow(boolean holdingWeapon, boolean inCombat) {
        // `normalize` limits `visibility` to the three listed modes, and the default branch
        // handles "always".
        return switch (visibility) {
            case "weapon" -> holdingWeapon;
            case "combat" -> inCombat;
            default -> true; // "always"
        };
    }

    /** Step the scale one notch through the allowed set, clamped at the ends. */
    public static int stepScale(int current, int dir) {
        // A value not in `SCALES` starts from index 1 (100). So 110 with dir +1 gives 125, and 150
        // with dir +1 stays 150.
        int idx = 1;
        for (int i = 0; i < SCALES.length; i++) if (SCALES[i] == current) idx = i;
        return SCALES[Math.max(0, Math.min(SCALES.length - 1, idx + dir))];
    }

    public static int stepOpacity(int current, int dir) {
        // Integer division floors to a step before moving. So 75 with dir +1 gives 80, and 45 with
        // dir -1 gives 30, which clamps to 40.
        return Math.max(MIN_OPACITY, Math.min(MAX_OPACITY, (current / OPACITY_STEP + dir) * OPACITY_STEP));
    }

    /** Only the values that differ from {@code base}. */
    public JsonObject diff(SkillBarSettings base) {
        JsonObject o = new JsonObject();
        if (enabled != base.enabled) o.addProperty("enabled", enabled);
        // x and y are written together whenever either differs by more than 1e-6, matching the
        // rule that they are valid only as a pair.
        if (Math.abs(x - base.x) > 1e-6 || Math.abs(y - base.y) > 1e-6) {
            o.addProperty("x", x);
            o.addProperty("y", y);
        }
        if (!orient.equals(base.orient)) o.addProperty("orient", orient);
        if (scale != base.scale) o.addProperty("scale", scale);
        if (opacity != base.opacity) o.addProperty("opacity", opacity);
        if (dimOutOfCombat != base.dimOutOfCombat) o.addProperty("dimOutOfCombat", dimOutOfCombat);
        if (!visibility.equals(base.visibility)) o.addProperty("visibility", visibility);
        if (keys != base.keys) o.addProperty("keys", keys);
        if (readySound != base.readySound) o.addProperty("readySound", readySound);
        if (readyFlash != base.readyFlash) o.addProperty("readyFlash", readyFlash);
        if (manaWarn != base.manaWarn) o.addProperty("manaWarn", manaWarn);
        // Compared as sets, so reordering alone adds nothing; when the contents differ, the whole
        // list is written in this object's order.
        if (!new HashSet<>(hidden).equals(new HashSet<>(base.hidden))) o.add("hidden", hiddenJson());
        // Map equality ignores order and compares the records by anchor and offsets.
        if (!free.equals(base.free)) o.add("free", freeJson());
        return o;
    }

    public JsonObject freeJson() {
        JsonObject o = new JsonObject();
        for (var entry : free.entrySet()) {
            o.add(entry.getKey(), entry.getValue().json());
        }
        return o;
    }

    public JsonArray hiddenJson() {
        JsonArray a = new JsonArray();
        for (String id : hidden) {
            a.add(id);
        }
        return a;
    }
}
