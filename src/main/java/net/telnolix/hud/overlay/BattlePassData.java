/*
 * Holds one player's battle pass state on the client: name, tier, XP, premium flag, claimed tiers
 * per track, the free and premium reward lists, and a prepared display sheet. Values are only read
 * here, through getters. The collection getters return a new empty collection when a field is
 * null, so callers can iterate without checks, while the single-tier lookups return null for a
 * missing reward.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Sunucudan gelen savaş bileti verisi. */
@Environment(EnvType.CLIENT)
public class BattlePassData {
    private String username = "Oyuncu";
    private int tier = 1;
    private int xp = 0;
    private boolean hasPremiumPass = false;
    private Set<Integer> claimedFreeTiers = new HashSet<>();
    private Set<Integer> claimedPremiumTiers = new HashSet<>();
    private List<BattlePassRewardEntry> freeRewards = new ArrayList<>();
    private List<BattlePassRewardEntry> premiumRewards = new ArrayList<>();
    /**
     * Has no initial value, so getSheet returns null until it is set.
     */
    private BattlePassSheet sheet;

    public BattlePassSheet getSheet() { return sheet; }

    public String getUsername() { return username; }
    public int getTier() { return tier; }
    public int getXp() { return xp; }
    public boolean hasPremiumPass() { return hasPremiumPass; }
    /**
     * Returns the live set, not a copy, so a caller's changes affect this object; when the field
     * is null, the empty set returned is detached and anything added to it is lost.
     */
    public Set<Integer> getClaimedFreeTiers() { return claimedFreeTiers != null ? claimedFreeTiers : new HashSet<>(); }
    public Set<Integer> getClaimedPremiumTiers() { return claimedPremiumTiers != null ? claimedPremiumTiers : new HashSet<>(); }
    public List<BattlePassRewardEntry> getFreeRewards() { return freeRewards != null ? freeRewards : new ArrayList<>(); }
    public List<BattlePassRewardEntry> getPremiumRewards() { return premiumRewards != null ? premiumRewards : new ArrayList<>(); }
    
    /**
     * Checks index tier-1 first, assuming the list is ordered by tier, and keeps that entry only
     * if its tier matches; otherwise it scans for the first entry with that tier. For tier 3,
     * index 2 is tried first.
     */
    public BattlePassRewardEntry getFreeReward(int tier) {
        if (freeRewards == null) return null;
        if (tier > 0 && tier <= freeRewards.size()) { var e = freeRewards.get(tier - 1); if (e != null && e.getTier() == tier) return e; }
        for (BattlePassRewardEntry r : freeRewards) if (r.getTier() == tier) return r;
        return null;
    }
    
    /**
     * Uses the same lookup as getFreeReward, over the premium list.
     */
    public BattlePassRewardEntry getPremiumReward(int tier) {
        if (premiumRewards == null) return null;
        if (tier > 0 && tier <= premiumRewards.size()) { var e = premiumRewards.get(tier - 1); if (e != null && e.getTier() == tier) return e; }
        for (BattlePassRewardEntry r : premiumRewards) if (r.getTier() == tier) return r;
        return null;
    }

    @Environment(EnvType.CLIENT)
    public static class BattlePassRewardEntry {
        private int tier;
        private String track;
        private String name;
        private String amount;
        private String iconSymbol;
        private String rewardType;
        private String iconKey;

        public int getTier() { return tier; }
        public String getTrack() { return track; }
        public String getName() { return name; }
        public String getAmount() { return amount; }
        public String getIconSymbol() { return iconSymbol; }
        public String getRewardType() { return rewardType; }
        public String getIconKey() { return iconKey; }
    }
}
