package net.telnolix.hud.overlay;

public final class NumberFormatter {
	/** Bin katlarının kısaltmaları. */
	private static final String[] UNITS = {"K", "M", "B", "T"};

	private NumberFormatter() {
	}

	/** Binlerin her üçlüsünü nokta ile ayır: {@code 1.200.056}. [value] 0 veya negatifse "0". */
	public static String groupDigits(long value) {
		if (value <= 0) return "0";
		String digits = Long.toString(value);
		StringBuilder out = new StringBuilder(digits.length() + digits.length() / 3);
		// The first group has length%3 digits. For "1200056" the offset is 1 and dots go before
		// indices 1 and 4, giving 1.200.056.
		int offset = digits.length() % 3;
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (i - offset) % 3 == 0) out.append('.');
			out.append(digits.charAt(i));
		}
		return out.toString();
	}

	/** Bakiyeler için: aşağı yuvarlanır; 10K altı tam yazılır, üstü kısaltılır. */
	public static String formatAmount(double rawValue) {
		// NaN and values of zero or below give 0. Fractions are dropped by flooring.
		long value = rawValue <= 0 || Double.isNaN(rawValue) ? 0L : (long) Math.floor(rawValue);
		return value >= 10_000L ? formatAbbreviated(value) : groupDigits(value);
	}

	/** Crow-gold ve Cron için: 100K altı tam yazılır, üstü kısaltılır. */
	public static String formatCoins(long value) {
		return value >= 100_000L ? formatAbbreviated(value) : groupDigits(value);
	}

	/** [value]yi bin katlarıyla kısalt; 100'ün altında tek ondalık virgülle: 1,5K / 12M / 250B. */
	public static String formatAbbreviated(long value) {
		if (value < 1_000L) return groupDigits(value);
		long floor = 1_000L;
		int units = 0;
		// Units stop at T. Larger values keep T with a whole part of 1000 or more.
		while (units < UNITS.length - 1 && value / floor >= 1_000L) {
			floor *= 1_000L;
			units++;
		}
		long wholePart = value / floor;
		// From 100 upward no decimal is shown: 250_400_000_000 gives 250B.
		if (wholePart >= 100L) return wholePart + UNITS[units];
		// This truncates to the next digit: 1_560 / 100 = 15, %10 = 5, giving 1,5K. A zero digit
		// is left out, so 12_000_000 gives 12M.
		long tenth = (value / (floor / 10L)) % 10L;
		return tenth == 0 ? wholePart + UNITS[units] : wholePart + "," + tenth + UNITS[units];
	}
}
