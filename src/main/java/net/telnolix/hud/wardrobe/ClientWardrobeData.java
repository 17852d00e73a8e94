/*
 * Keeps the client's wardrobe state in static fields: a skin string for each equipment slot, a
 * helmet-hiding flag and a parsed sheet. updateFromJson overwrites this state from a JSON object,
 * reset restores the defaults, and hasAnyEquipped checks the slots. Only the two writers are
 * synchronized.
 */
package net.telnolix.hud.wardrobe;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ClientWardrobeData {
    /**
     * Null means nothing is equipped in that slot.
     */
    public static String weaponSkin = null;
    public static String axeSkin = null;
    public static String pickaxeSkin = null;
    
    public static String helmetSkin = null;
    public static String chestplateSkin = null;
    public static String leggingsSkin = null;
    public static String bootsSkin = null;
    public static String wingsSkin = null;
    public static boolean hideHelmet = false;
    
    /**
     * This is overwritten only when the incoming JSON has a sheet key, so an update without one
     * keeps the previous sheet.
     */
    public static WardrobeSheetData sheet = null;

    public static synchronized void updateFromJson(String json) {
        // Null or empty input leaves every field unchanged.
        if (json == null || json.isEmpty()) return;
        try {
            // If the text is not a JSON object, this throws before any field changes and the catch
            // keeps the old state.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // A missing key and an explicit JSON null both clear the slot, so {"weapon":"x"} sets
            // weaponSkin to x and nulls the other seven.
            weaponSkin = obj.has("weapon") && !obj.get("weapon").isJsonNull() ? obj.get("weapon").getAsString() : null;
            axeSkin = obj.has("axe") && !obj.get("axe").isJsonNull() ? obj.get("axe").getAsString() : null;
            pickaxeSkin = obj.has("pickaxe") && !obj.get("pickaxe").isJsonNull() ? obj.get("pickaxe").getAsString() : null;
            helmetSkin = obj.has("helmet") && !obj.get("helmet").isJsonNull() ? obj.get("helmet").getAsString() : null;
            chestplateSkin = obj.has("chestplate") && !obj.get("chestplate").isJsonNull() ? obj.get("chestplate").getAsString() : null;
            leggingsSkin = obj.has("leggings") && !obj.get("leggings").isJsonNull() ? obj.get("leggings").getAsString() : null;
            bootsSkin = obj.has("boots") && !obj.get("boots").isJsonNull() ? obj.get("boots").getAsString() : null;
            wingsSkin = obj.has("wings") && !obj.get("wings").isJsonNull() ? obj.get("wings").getAsString() : null;
            // This is true only when the key is present and holds true.
            hideHelmet = obj.has("hideHelmet") && obj.get("hideHelmet").getAsBoolean();
            
            if (obj.has("sheet")) {
                Gson gson = new Gson();
                sheet = gson.fromJson(obj.get("sheet"), WardrobeSheetData.class);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Only the eight slot fields count here, not hideHelmet or sheet.
     */
    public static boolean hasAnyEquipped() {
        return weaponSkin != null || axeSkin != null || pickaxeSkin != null ||
               helmetSkin != null || chestplateSkin != null || leggingsSkin != null ||
               bootsSkin != null || wingsSkin != null;
    }

    public static synchronized void reset() {
        weaponSkin = null;
        axeSkin = null;
        pickaxeSkin = null;
        helmetSkin = null;
        chestplateSkin = null;
        leggingsSkin = null;
        bootsSkin = null;
        wingsSkin = null;
        hideHelmet = false;
        sheet = null;
    }
}
