/*
 * Holds the daily-reward state sent by the server for the client: the prepared display sheet,
 * counters for claimed days and today's play and claims, and the per-day reward list. Its fields
 * have no setters and are only read here, so they are filled from outside. The getters replace
 * missing or invalid values with usable defaults.
 */
package net.telnolix.hud.daily;

import java.util.ArrayList;
import java.util.List;

/**
 * Sunucudan alınan günlük ödül verileri
 */
public class ClientDailyRewardData {
	private DailySheetData sheet;
	private int claimedDaysCount = 0;
	private int todayPlayedSeconds = 0;
	private int todayClaimedCount = 0;
	private int maxClaimsToday = 1;
	private boolean isWeekend = false;
	private boolean canClaimToday = false;
	private List<ClientDailyRewardDay> rewards = new ArrayList<>();

	public DailySheetData getSheet() { return sheet; }
	public int getClaimedDaysCount() { return claimedDaysCount; }
	public int getTodayPlayedSeconds() { return todayPlayedSeconds; }
	public int getTodayClaimedCount() { return todayClaimedCount; }
	/**
	 * A zero or negative maximum is reported as 1, so a "claimed / max" display never shows 0 as
	 * the daily limit.
	 */
	public int getMaxClaimsToday() { return maxClaimsToday > 0 ? maxClaimsToday : 1; }
	public boolean isWeekend() { return isWeekend; }
	public boolean canClaimToday() { return canClaimToday; }
	/**
	 * A null list yields a new empty list on each call, so callers can iterate without a null
	 * check. Adding to that returned list is not stored.
	 */
	public List<ClientDailyRewardDay> getRewards() { return rewards != null ? rewards : new ArrayList<>(); }

	public static class ClientDailyRewardDay {
		private int dayNumber;
		private String rewardType;
		private double amount;
		private String itemMaterial;
		private String displayName;

		public int getDayNumber() { return dayNumber; }
		/**
		 * Missing text fields fall back to defaults. A reward with no type is treated as a money
		 * reward.
		 */
		public String getRewardType() { return rewardType != null ? rewardType : "MONEY"; }
		public double getAmount() { return amount; }
		public String getItemMaterial() { return itemMaterial != null ? itemMaterial : "DIAMOND"; }
		public String getDisplayName() { return displayName != null ? displayName : "Günlük Ödül"; }
	}
}
