/*
 * Holds the battle pass state the client shows: player name, tier, XP, premium flag, the sets of
 * claimed free and premium tiers, and the free and premium reward lists. The class has no setters,
 * so its fields change only from outside this class and otherwise keep their defaults. Collection
 * getters never return null and substitute a fresh empty collection when a field is null. The
 * reward lookups read the lists directly and first try the index implied by the tier before
 * scanning.
 */
package net.telnolix.hud.battlepass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ClientBattlePassData {
    private String username = "Oyuncu";
    private int tier = 1;
    private int xp = 0;
    private boolean hasPremiumPass = false;
    private java.util.Set<Integer> claimedFreeTiers = new java.util.HashSet<>();
    private java.util.Set<Integer> claimedPremiumTiers = new java.util.HashSet<>();
    
    private java.util.List<RewardItem> freeRewards = new java.util.ArrayList<>();
    private java.util.List<RewardItem> premiumRewards = new java.util.ArrayList<>();

    @Environment(EnvType.CLIENT)
    public static class RewardItem {
        private int tier;
        private String track;
        private String name;
        private String amount;
        private String iconSymbol;
        private String rewardType;

        public int getTier() { return tier; }
        public String getTrack() { return track; }
        public String getName() { return name; }
        public String getAmount() { return amount; }
        public String getIconSymbol() { return iconSymbol; }
        public String getRewardType() { return rewardType; }
    }

    private BattlePassSheetData sheet;
    public BattlePassSheetData getSheet() { return sheet; }

    public String getUsername() { return username; }
    public int getTier() { return tier; }
    public int getXp() { return xp; }
    public boolean isHasPremiumPass() { return hasPremiumPass; }
    
    /**
     * When the field is null each call builds a new empty set, so additions to the returned set
     * are kept only while the field is non-null.
     */
    public java.util.Set<Integer> getClaimedFreeTiers() { return claimedFreeTiers != null ? claimedFreeTiers : new java.util.HashSet<>(); }
    public java.util.Set<Integer> getClaimedPremiumTiers() { return claimedPremiumTiers != null ? claimedPremiumTiers : new java.util.HashSet<>(); }

    public java.util.List<RewardItem> getFreeRewards() { return freeRewards != null ? freeRewards : new java.util.ArrayList<>(); }
    public java.util.List<RewardItem> getPremiumRewards() { return premiumRewards != null ? premiumRewards : new java.util.ArrayList<>(); }

    /**
     * Verilen kademeye ait ödülü döner; önce sıra indeksine bakar, bulamazsa listeyi tarar.
     */
    public RewardItem getFreeReward(int t) {
        if (freeRewards == null) return null;
        // Fast path for a list kept in tier order, where tier t sits at index t-1. For example,
        // t=3 reads index 2 and returns it only if its tier is 3. A tier of 0 or less, or one
        // beyond the list size, skips straight to the scan.
        if (t > 0 && t <= freeRewards.size()) {
            RewardItem item = freeRewards.get(t - 1);
            if (item != null && item.getTier() == t) return item;
        }
        // The scan returns the first match in list order, so among duplicate tiers the earliest
        // entry wins. A tier with no entry yields null.
        for (RewardItem item : freeRewards) {
            if (item.getTier() == t) return item;
        }
        return null;
    }

    public RewardItem getPremiumReward(int t) {
        if (premiumRewards == null) return null;
        // Same index-then-scan lookup as getFreeReward, applied to the premium list.
        if (t > 0 && t <= premiumRewards.size()) {
            RewardItem item = premiumRewards.get(t - 1);
            if (item != null && item.getTier() == t) return item;
        }
        for (RewardItem item : premiumRewards) {
            if (item.getTier() == t) return item;
        }
        return null;
    }
}
