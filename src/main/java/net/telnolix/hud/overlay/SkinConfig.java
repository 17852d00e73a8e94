/*
 * Holds the server-sent skin choices as static fields in memory. load overwrites each skin field
 * from a JSON object and sets it to null when its key is missing or JSON null; hideHelmet becomes
 * false when absent, and sheet is replaced only when a "sheet" key exists. load and clear lock on
 * the class, while hasAnySkin reads the fields without locking.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Sunucudan gelen görünüm (skin) seçimleri; yalnızca bellekte tutulur.
 */
public class SkinConfig {
	/** Silah skin tanımlayıcısı; null = yok. */
	public static String weaponSkin = null;

	/** Zırh parçalarının skin tanımlayıcıları; null = yok. */
	public static String helmetSkin = null;
	public static String chestplateSkin = null;
	public static String leggingsSkin = null;
	public static String bootsSkin = null;

	public static String wingsSkin = null;

	public static boolean hideHelmet = false;
	public static WardrobeLayout sheet = null;

	/** Sunucu JSON'unu okur; boş veya bozuk veri yok sayılır. */
	public static synchronized void load(String json) {
		// Null or empty input returns early and keeps the previous values; it does not reset them
		// the way clear does.
		if (json == null || json.isEmpty()) return;
		// Any exception, such as a non-object root or a wrong value type, is swallowed mid-way:
		// fields assigned before the failing key keep their new values, and later ones keep their
		// old values.
		try {
			JsonObject j = JsonParser.parseString(json).getAsJsonObject();
			weaponSkin = j.has("weapon") && !j.get("weapon").isJsonNull() ? j.get("weapon").getAsString() : null;
			helmetSkin = j.has("helmet") && !j.get("helmet").isJsonNull() ? j.get("helmet").getAsString() : null;
			chestplateSkin = j.has("chestplate") && !j.get("chestplate").isJsonNull() ? j.get("chestplate").getAsString() : null;
			leggingsSkin = j.has("leggings") && !j.get("leggings").isJsonNull() ? j.get("leggings").getAsString() : null;
			bootsSkin = j.has("boots") && !j.get("boots").isJsonNull() ? j.get("boots").getAsString() : null;
			wingsSkin = j.has("wings") && !j.get("wings").isJsonNull() ? j.get("wings").getAsString() : null;
			hideHelmet = j.has("hideHelmet") && j.get("hideHelmet").getAsBoolean();
			if (j.has("sheet")) sheet = new Gson().fromJson(j.get("sheet"), WardrobeLayout.class);
		} catch (Exception ignored) {
		}
	}

	/** En az bir skin seçili mi. */
	public static boolean hasAnySkin() {
		// hideHelmet and sheet do not count as a selection here.
		return weaponSkin != null || helmetSkin != null || chestplateSkin != null || leggingsSkin != null
			|| bootsSkin != null || wingsSkin != null;
	}

	public static synchronized void clear() {
		weaponSkin = null;
		helmetSkin = null;
		chestplateSkin = null;
		leggingsSkin = null;
		bootsSkin = null;
		wingsSkin = null;
		hideHelmet = false;
		sheet = null;
	}
}
