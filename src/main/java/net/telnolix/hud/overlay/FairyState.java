package net.telnolix.hud.overlay;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Decoded fairy state, read from the server's JSON.
 */
@Environment(EnvType.CLIENT)
public final class FairyState {

    /**
     * One Gson instance is reused for every parse.
     */
    private static final Gson GSON = new Gson();

    public String openScreen;
    public boolean hudOnly;
    public String npcId;
    public String npcName;
    public String message;

    public Fairy active;
    /**
     * With the implicit no-arg constructor, Gson keeps these defaults when a field is absent. An
     * explicit JSON null still replaces them with null.
     */
    public java.util.List<Fairy> nest = new java.util.ArrayList<>();
    public Materials materials = new Materials();
    /**
     * Stays 2 when the JSON leaves it out.
     */
    public int wingsPerFairy = 2;

    /** Tier odds from the server. */
    public List<OddsEntry> odds = new java.util.ArrayList<>();
    /** Upgrade success chance per spent pollen. */
    public double upgradePerPollen;
    /** Pollen count at which an upgrade becomes certain. */
    public int pollenForCertain;
    public String nextTier;
    public String nextTierColor;
    /** Cost of the next reroll. */
    public int rerollCost;

    public FairySettings settings;
    /** Items that can be fed to the fairy, with the EXP each gives. */
    public List<FairyItem> feedables = new java.util.ArrayList<>();
    /** Items offered for the buff-item slot. */
    public List<FairyItem> buffItems = new java.util.ArrayList<>();

    /** Time this state was received; not part of the JSON. */
    public transient long receivedAt;

    /** Decodes the state from JSON and stamps the time it arrived. */
    public static FairyState parse(String json) {
        // Gson may return null here, so the time stamp is only set on a real result.
        FairyState s = GSON.fromJson(json, FairyState.class);
        if (s != null) s.receivedAt = System.currentTimeMillis();
        return s;
    }

    /** Parses a hex colour such as "#RRGGBB" into opaque ARGB; white if it can't be read. */
    public static int parseColor(String web) {
        try {
            // Example: "#FFAA00" gives 0xFFAA00 with alpha forced to FF, which is 0xFFFFAA00. Null
            // or non-hex input throws and falls to white.
            return 0xFF000000 | Integer.parseInt(web.replace("#", ""), 16);
        } catch (Exception e) {
            return 0xFFFFFFFF;
        }
    }

    public static final class Fairy {
        public String id;
        public int tier;
        public String tierName;
        public String color;
        public int level;
        public int maxLevel;
        public long exp;
        public long needExp;
        public int appearance;
        public String persona;
        public String model;
        public boolean active;

        /**
         * Resolves the hex colour string on each call, falling back to white as parseColor does.
         */
        public int getArgb() { return parseColor(color); }

        public java.util.List<FairySkill> skills = new java.util.ArrayList<>();
        public int skillSlots;
        public boolean hasRevive;
        public long reviveInMs;
    }

    public static final class OddsEntry {
        public String name;
        public String color;
        public double percent;
    }

    public static final class FairyItem {
        public int slot;
        public String material;
        public String model;
        public String name;
        public int amount;
        public long exp;
        public boolean confirm;
    }

    public static final class FairySkill {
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

    public static final class FairySettings {
        public int hpThreshold;
        public int mpThreshold;
        public boolean hpBig;
        public boolean mpBig;
        public boolean hideOthers;
        public boolean voice;
        public boolean light;
        public int activePreset;

        public java.util.List<String> care = new java.util.ArrayList<>();
    }
}
