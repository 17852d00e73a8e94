/*
 * Holds the /fiy screen summary that Gson decodes from a JSON string. fromJson fills the public
 * fields and nested classes by matching JSON keys to field names, then stamps receivedAt with the
 * client clock. Millisecond countdowns such as Fairy.reviveInMs are measured from that stamp, so a
 * reader subtracts the time elapsed since receivedAt. Colours arrive as hex strings and become
 * ARGB ints through parseColor.
 */
package net.telnolix.hud.fairy;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * /fiy ekranından gelen özet. JSON, Gson ile çözülür.
 */
@Environment(EnvType.CLIENT)
public final class ClientFairyData {

    private static final Gson GSON = new Gson();

    public String openScreen;
    public boolean hudOnly;
    public String npcId;
    public String npcName;
    public String message;
    public Fairy active;
    /**
     * Each class here has a no-argument constructor, so Gson runs these initializers. A key
     * missing from the JSON therefore leaves an empty list, an empty Materials or wingsPerFairy 2.
     * An explicit JSON null still overwrites them with null.
     */
    public List<Fairy> nest = new ArrayList<>();
    public Materials materials = new Materials();
    public int wingsPerFairy = 2;
    public List<Odds> odds = new ArrayList<>();
    public double upgradePerPollen;
    public int pollenForCertain;
    public String nextTier;
    public String nextTierColor;     // "#FFFFFF"
    public int rerollCost;
    public Settings settings;
    public List<Item> feedables = new ArrayList<>();
    public List<Item> buffItems = new ArrayList<>();

    /** Verinin istemciye ulaştığı an. Geri sayımlar buna göre hesaplanır. */
    public transient long receivedAt;

    public static ClientFairyData fromJson(String json) {
        // Gson returns null for empty input, and malformed JSON throws out of this method
        // uncaught. Only a non-null result gets receivedAt set. That field is transient, so the
        // JSON never supplies it.
        ClientFairyData d = GSON.fromJson(json, ClientFairyData.class);
        if (d != null) d.receivedAt = System.currentTimeMillis();
        return d;
    }

    public static final class Fairy {
        public String id;
        public int tier;
        public String tierName;
        public String color;       // "#FFFF55"
        public int level;
        public int maxLevel;
        public long exp;
        public long needExp;
        public int appearance;
        public String persona;
        public String model;       // ekranda gösterilecek eşya modeli
        public boolean active;
        public int skillSlots;
        public List<Skill> skills = new ArrayList<>();
        /** true → HUD'da İkinci Şans sayacı gösterilir. */
        public boolean hasRevive;
        /** Verinin alındığı andaki kalan süre (ms). */
        public long reviveInMs;

        /** color alanının ARGB hali. */
        public int colorInt() {
            // A null or malformed colour falls back to opaque white through parseColor.
            return parseColor(color);
        }
    }

    public static final class Skill {
        public String name;
        public int level;
        public String desc;
        public String value;
    }

    public static final class Materials {
        public int wings;
        public int pollen;
        public int flowers;
        public int seeds;
    }

    public static final class Odds {
        public String name;
        public String color;       // "#FFFFFF"
        public double percent;
    }

    public static final class Settings {
        public int hpThreshold;
        public int mpThreshold;
        public boolean hpBig;
        public boolean mpBig;
        public boolean hideOthers;
        public boolean voice;
        public boolean light;
        public int activePreset;
        public List<String> care = new ArrayList<>();
    }

    public static final class Item {
        public int slot;
        public String material;
        public String model;
        public String name;
        public int amount;
        public long exp;
        /** Bu eşya kullanılmadan önce onay istenecek mi? */
        public boolean confirm;
    }

    /** "#FFFFFF" → 0xFFFFFFFF. Geçersizse beyaz (-1). */
    public static int parseColor(String hex) {
        try {
            // The parsed RGB is forced to full alpha, so "#FFFF55" gives 0x00FFFF55 | 0xFF000000 =
            // 0xFFFFFF55. A null hex throws on replace and lands in the catch. So does text that
            // is not hex or that exceeds int range.
            return 0xFF000000 | Integer.parseInt(hex.replace("#", ""), 16);
        } catch (Exception e) {
            return 0xFFFFFFFF;
        }
    }
}
