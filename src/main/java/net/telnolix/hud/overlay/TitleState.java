/*
 * Holds title data parsed from a JSON string by load and exposes it through getters. Scalar fields
 * keep their previous value when their key is absent, while the unlocked-id set and the progress
 * map are rebuilt from scratch on each parse that reaches them.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 称号状態のクライアント側キャッシュ。
 * サーバーから受信したJSONをパースして保持する。
 */
public class TitleState {
    private boolean openUi = false;
    private String equippedId = "";
    private String displayFormat = "";
    private int unlockedCount = 0;
    private int totalCount = 47;
    private double bonusHp = 0;
    private int bonusAp = 0;
    private int bonusDp = 0;
    private final Set<String> unlockedIds = new HashSet<>();
    /**
     * Keyed by id and filled only by load.
     */
    private final Map<String, Progress> progressMap = new HashMap<>();

    public record Progress(long current, long max) {}

    public void load(String json) {
        // Null or blank input leaves every field unchanged.
        if (json == null || json.isBlank()) return;
        try {
            // Any parse or type error is swallowed; fields assigned before it keep their new
            // values and later ones keep the old.
            JsonObject root = new Gson().fromJson(json, JsonObject.class);

            if (root.has("openUi")) openUi = root.get("openUi").getAsBoolean();
            if (root.has("equippedId")) equippedId = root.get("equippedId").getAsString();
            if (root.has("displayFormat")) displayFormat = root.get("displayFormat").getAsString();
            if (root.has("unlockedCount")) unlockedCount = root.get("unlockedCount").getAsInt();
            if (root.has("totalCount")) totalCount = root.get("totalCount").getAsInt();
            if (root.has("bonusHp")) bonusHp = root.get("bonusHp").getAsDouble();
            if (root.has("bonusAp")) bonusAp = root.get("bonusAp").getAsInt();
            if (root.has("bonusDp")) bonusDp = root.get("bonusDp").getAsInt();

            // Cleared even when the key is missing, so an update without unlockedIds empties the
            // set.
            unlockedIds.clear();
            if (root.has("unlockedIds") && root.get("unlockedIds").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("unlockedIds");
                for (JsonElement e : arr) {
                    // Each element must be a string; otherwise the exception stops the load with
                    // the set partly filled and the progress map untouched.
                    unlockedIds.add(e.getAsString());
                }
            }

            progressMap.clear();
            if (root.has("progress") && root.get("progress").isJsonObject()) {
                JsonObject prog = root.getAsJsonObject("progress");
                for (Map.Entry<String, JsonElement> entry : prog.entrySet()) {
                    // Entries whose value is not an object are skipped.
                    if (entry.getValue().isJsonObject()) {
                        JsonObject p = entry.getValue().getAsJsonObject();
                        long cur = p.has("current") ? p.get("current").getAsLong() : 0;
                        // A missing current defaults to 0 and a missing max to 1, so {"current":3}
                        // becomes Progress(3, 1).
                        long max = p.has("max") ? p.get("max").getAsLong() : 1;
                        progressMap.put(entry.getKey(), new Progress(cur, max));
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    public boolean isOpenUi() { return openUi; }
    public String getEquippedId() { return equippedId; }
    public String getDisplayFormat() { return displayFormat; }
    public int getUnlockedCount() { return unlockedCount; }
    public int getTotalCount() { return totalCount; }
    public double getBonusHp() { return bonusHp; }
    public int getBonusAp() { return bonusAp; }
    public int getBonusDp() { return bonusDp; }
    public boolean isUnlocked(String id) { return unlockedIds.contains(id); }
    /**
     * Returns null for an id with no progress entry.
     */
    public Progress getProgress(String id) { return progressMap.get(id); }
    /**
     * Returns the internal map itself, so callers see later loads.
     */
    public Map<String, Progress> getProgressMap() { return progressMap; }
}
