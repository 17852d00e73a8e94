/*
 * Client copy of the player's title state, rebuilt from a JSON string such as the one carried by
 * TitlePayload. parseJson overwrites each scalar only when its key is present, so missing keys
 * keep their earlier values. The unlocked set and the progress map are cleared and rebuilt on each
 * call. getProgressMap returns the live map itself.
 */
package net.telnolix.hud.title;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClientTitleData {
    private boolean openUi = false;
    private String equippedId = "";
    private String displayFormat = "";
    private int unlockedCount = 0;
    /**
     * The default of 47 holds until a message supplies totalCount.
     */
    private int totalCount = 47;

    private double bonusHp = 0.0;
    private int bonusAp = 0;
    private int bonusDp = 0;

    // 已解鎖的稱號 ID
    private final Set<String> unlockedIds = new HashSet<>();
    // 進度數據 (Key: Title ID, Value: current / max)
    private final Map<String, TitleProgress> progressMap = new HashMap<>();

    public void parseJson(String json) {
        // Null or blank input leaves all state unchanged.
        if (json == null || json.isBlank()) return;
        try {
            // Malformed JSON or a value of the wrong type throws, and the catch below swallows it.
            // Fields assigned before the failure keep their new values, and later ones keep their
            // old values.
            JsonObject object = new Gson().fromJson(json, JsonObject.class);

            if (object.has("openUi")) openUi = object.get("openUi").getAsBoolean();
            if (object.has("equippedId")) equippedId = object.get("equippedId").getAsString();
            if (object.has("displayFormat")) displayFormat = object.get("displayFormat").getAsString();
            
            if (object.has("unlockedCount")) unlockedCount = object.get("unlockedCount").getAsInt();
            if (object.has("totalCount")) totalCount = object.get("totalCount").getAsInt();

            if (object.has("bonusHp")) bonusHp = object.get("bonusHp").getAsDouble();
            if (object.has("bonusAp")) bonusAp = object.get("bonusAp").getAsInt();
            if (object.has("bonusDp")) bonusDp = object.get("bonusDp").getAsInt();

            // This is cleared even when the key is absent, so a message without "unlockedIds"
            // empties the set, unlike the scalar fields.
            unlockedIds.clear();
            if (object.has("unlockedIds") && object.get("unlockedIds").isJsonArray()) {
                for (JsonElement el : object.getAsJsonArray("unlockedIds")) {
                    // A non-string element throws here and stops parsing, leaving the set partly
                    // filled and the progress map still holding its previous entries.
                    unlockedIds.add(el.getAsString());
                }
            }

            progressMap.clear();
            if (object.has("progress") && object.get("progress").isJsonObject()) {
                JsonObject progObj = object.getAsJsonObject("progress");
                for (var entry : progObj.entrySet()) {
                    // Entries that are not objects are skipped. A missing current defaults to 0
                    // and a missing max defaults to 1, so {"max":10} becomes 0/10.
                    if (entry.getValue().isJsonObject()) {
                        JsonObject pair = entry.getValue().getAsJsonObject();
                        long current = pair.has("current") ? pair.get("current").getAsLong() : 0;
                        long max = pair.has("max") ? pair.get("max").getAsLong() : 1;
                        progressMap.put(entry.getKey(), new TitleProgress(current, max));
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
     * Returns null for an id that has no progress entry.
     */
    public TitleProgress getProgress(String id) { return progressMap.get(id); }
    public Map<String, TitleProgress> getProgressMap() { return progressMap; }

    public record TitleProgress(long current, long max) {}
}
