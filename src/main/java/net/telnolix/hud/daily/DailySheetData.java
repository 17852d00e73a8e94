package net.telnolix.hud.daily;

import java.util.List;

/**
 * Günlük ödül ekranının gösterim verisi: başlıklar, gün kartları, durum ve talep bilgisi.
 */
public record DailySheetData(String title, String subtitle, List<Day> days, String status, double progress,
		boolean canClaim) {
	/**
	 * Codes for Day.state. CLAIMABLE and LOCKED_TODAY are the "today" states that the screen
	 * highlights.
	 */
	public static final int FUTURE = 0, CLAIMED = 1, CLAIMABLE = 2, LOCKED_TODAY = 3;

	public record Day(int number, String label, String amount, boolean coin, int state, String tooltip) {}
}
