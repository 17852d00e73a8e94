package net.telnolix.hud.overlay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed HUD payload. Unknown keys are ignored and missing keys defaulted.
 */
public final class HudSnapshot {

    /** One slot with its remaining time converted to an absolute client-clock end. */
    public record Slot(String combo, String id, String name, String key,
                       long endAt, long lengthMs, int manaCost,
                       boolean shown, boolean learned, int requiredLevel) {
        /**
         * An endAt of 0 or less means ready.
         */
        public long remainingMs(long now) { return endAt <= 0 ? 0 : Math.max(0, endAt - now); }
        public boolean cooling(long now) { return endAt > now; }
        /** 1.0 = cooldown just started, 0.0 = ready. */
        public double fraction(long now) {
            long rem = remainingMs(now);
            if (rem <= 0) return 0;
            // Time remaining with an unknown length reads as a full cooldown.
            if (lengthMs <= 0) return 1;
            // For example, 1500 ms left of 3000 gives 0.5. Remaining time above lengthMs caps at
            // 1.
            return Math.min(1, (double) rem / lengthMs);
        }
    }

    /** The open combo window, as absolute client-clock open/close times. */
    public record Chain(String root, String combo, String id, String name,
                        String key, long openAt, long closeAt) {
        /**
         * Inclusive at both ends. When closeAt is before openAt, the window is never open.
         */
        public boolean open(long now) { return now >= openAt && now <= closeAt; }
        /** 1.0 = just opened, 0.0 = closing. */
        public double left(long now) {
            long span = closeAt - openAt;
            // With a zero or negative span, the value is full until closeAt and empty after it.
            if (span <= 0) return now <= closeAt ? 1 : 0;
            // For example, open 1000, close 3000 and now 2500 give 0.25.
            return Math.max(0, Math.min(1, (double) (closeAt - now) / span));
        }
    }

    public final int version;
    public final String weaponClass;
    public final boolean locked;
    public final boolean inCombat;
    public final boolean holdingWeapon;
    /**
     * Not final, because withTalking sets it after construction.
     */
    public boolean talking;
    public final int mana;
    public final long receivedAt;
    public final List<Slot> slots;
    public final Chain chain;
    public final SkillBarSettings settings;

    HudSnapshot(int version, String weaponClass, boolean locked, boolean inCombat,
                boolean holdingWeapon, int mana, long receivedAt,
                List<Slot> slots, Chain chain, SkillBarSettings settings) {
        this.version = version;
        this.weaponClass = weaponClass;
        this.locked = locked;
        this.inCombat = inCombat;
        this.holdingWeapon = holdingWeapon;
        this.mana = mana;
        this.receivedAt = receivedAt;
        // An immutable copy, so later edits to the caller's list don't reach the snapshot.
        this.slots = List.copyOf(slots);
        this.chain = chain;
        this.settings = settings;
    }

    /**
     * Mutates and returns this instance; it does not copy.
     */
    HudSnapshot withTalking(boolean talking) { this.talking = talking; return this; }

    /** Parse a JSON snapshot; binds relative {@code remainMs}/{@code openInMs}/
     *  {@code closeInMs} to the client clock {@code now}. Null on malformed input. */
    public static HudSnapshot parse(String json, long now) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A non-numeric "v" throws outside the per-key guards, so the whole payload is
            // dropped. A root that isn't an object is dropped the same way.
            int version = root.has("v") ? root.get("v").getAsInt() : 1;

            List<Slot> slots = new ArrayList<>();
            if (root.has("slots") && root.get("slots").isJsonArray()) {
                for (JsonElement e : root.getAsJsonArray("slots")) {
                    if (!e.isJsonObject()) continue;
                    JsonObject o = e.getAsJsonObject();
                    String combo = readString(o, "combo", null);
                    if (combo == null) continue; // slots without a combo are skipped
                    // Negative or zero remaining time stores endAt 0, meaning ready. Otherwise the
                    // end is absolute, e.g. now 10000 plus 2500 gives endAt 12500.
                    long remainMs = Math.max(0, readLong(o, "remainMs", 0));
                    // key falls back to combo when absent.
                    slots.add(new Slot(combo, readString(o, "id", ""), readString(o, "name", ""),
                        readString(o, "key", combo),
                        remainMs > 0 ? now + remainMs : 0,
                        Math.max(0, readLong(o, "lengthMs", 0)),
                        (int) readLong(o, "manaCost", 0),
                        readBool(o, "shown", true),
                        readBool(o, "learned", true),
                        (int) readLong(o, "requiredLevel", 1)));
                }
            }

            Chain chain = null;
            if (root.has("chain") && root.get("chain").isJsonObject()) {
                JsonObject c = root.getAsJsonObject("chain");
                chain = new Chain(readString(c, "root", ""), readString(c, "combo", ""),
                    readString(c, "id", ""), readString(c, "name", ""), readString(c, "key", ""),
                    now + Math.max(0, readLong(c, "openInMs", 0)),
                    now + Math.max(0, readLong(c, "closeInMs", 0)));
            }

            // Null when absent; visibleSlots then falls back to each slot's shown flag.
            SkillBarSettings settings = (root.has("settings") && root.get("settings").isJsonObject())
                ? SkillBarSettings.fromJson(root.getAsJsonObject("settings")) : null;

            // mana defaults to -1 (unknown), for which lacksMana is false. holdingWeapon defaults to
            // true, so "weapon" visibility still shows when the field is missing.
            return new HudSnapshot(version, readString(root, "weaponClass", ""),
                readBool(root, "locked", false), readBool(root, "inCombat", false),
                readBool(root, "holdingWeapon", true), (int) readLong(root, "mana", -1),
                now, slots, chain, settings).withTalking(readBool(root, "talking", false));
        } catch (RuntimeException e) {
            return null; // garbled payload → drop it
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

    private static long readLong(JsonObject o, String key, long def) {
        try {
            return (o.has(key) && o.get(key).isJsonPrimitive())
                ? o.get(key).getAsLong() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String readString(JsonObject o, String key, String def) {
        return (o.has(key) && o.get(key).isJsonPrimitive())
            ? o.get(key).getAsString() : def;
    }

    /** The slots to draw, in canonical order, under the given settings. */
    public List<Slot> visibleSlots(SkillBarSettings settings) {
        List<Slot> out = new ArrayList<>();
        for (Slot s : slots) {
            if (settings == null ? s.shown() : settings.isShown(s.combo())) out.add(s);
        }
        return out;
    }

    public Slot findSlot(String combo) {
        // Combos from parse are never null, so a null argument matches nothing.
        for (Slot s : slots) if (s.combo().equals(combo)) return s;
        return null;
    }

    /** True when the slot is learned, unlocked and off cooldown but costs more
     *  than {@code mana}; false while mana is unknown (negative). */
    public boolean lacksMana(Slot slot, int mana, long now) {
        return mana >= 0 && slot.learned() && !locked && !slot.cooling(now)
            && slot.manaCost() > mana;
    }
}
