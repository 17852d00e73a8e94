/*
 * A read-only holder for daily reward state and its list of per-day rewards. Nothing here sets the
 * fields, so their values arrive from elsewhere, and the getters substitute defaults for unset or
 * null values.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

public class DailyRewardInfo {
    private RewardMonth sheet;
    private int claimedDaysCount = 0;
    private int todayPlayedSeconds = 0;
    private int todayClaimedCount = 0;
    private int maxClaimsToday = 1;
    private boolean isWeekend = false;
    private boolean canClaimToday = false;
    private List<Reward> rewards = new ArrayList<>();

    public RewardMonth getSheet() { return sheet; }
    public int getClaimedDaysCount() { return claimedDaysCount; }
    public int getTodayPlayedSeconds() { return todayPlayedSeconds; }
    public int getTodayClaimedCount() { return todayClaimedCount; }
    /**
     * A zero or negative count reads as 1.
     */
    public int getMaxClaimsToday() { return maxClaimsToday > 0 ? maxClaimsToday : 1; }
    public boolean isWeekend() { return isWeekend; }
    public boolean isCanClaimToday() { return canClaimToday; }
    /**
     * When the list is null, each call returns a new empty list, so anything added to it is not
     * kept.
     */
    public List<Reward> getRewards() { return rewards != null ? rewards : new ArrayList<>(); }


    public static class Reward {
        private int dayNumber;
        private String rewardType;
        private double amount;
        private String itemMaterial;
        private String displayName;
        private String kind;
        private String iconKey;
        private int count;

        public int getDayNumber() { return dayNumber; }
        public String getKind() { return kind; }
        public String getIconKey() { return iconKey; }
        public int getCount() { return count; }
        /**
         * A null type, material or name falls back to MONEY, DIAMOND or a translated default
         * label. kind and iconKey have no fallback and can return null.
         */
        public String getRewardType() { return rewardType != null ? rewardType : "MONEY"; }
        public double getAmount() { return amount; }
        public String getItemMaterial() { return itemMaterial != null ? itemMaterial : "DIAMOND"; }
        public String getDisplayName() { return displayName != null ? displayName : Localization.translate("Günlük Ödül"); }
    }
}
