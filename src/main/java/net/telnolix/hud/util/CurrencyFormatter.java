/*
 * Converts between money amounts and short strings with K, M or B suffixes. format picks the
 * largest suffix the amount reaches and relies on formatCompact to print at most two decimals with
 * trailing zeros removed. parse reads such strings back: it strips the currency symbols, applies
 * an optional K/M/B/T suffix and works out which of comma or dot is the decimal separator.
 * formatWithSymbol appends the currency symbol to format's output.
 */
package net.telnolix.hud.util;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CurrencyFormatter {
    private CurrencyFormatter() {
    }

    /**
     * Negative amounts are formatted by magnitude with a leading minus, e.g. -1500 gives "-1.5K".
     */
    public static String format(double amount) {
        if (amount < 0) {
            return "-" + format(-amount);
        }

        // The second check catches amounts just under a threshold that would round up to "1000":
        // 999,999,999 is 999.999999 million, which prints as "1000", so it is shown as "1B"
        // instead of "1000M".
        if (amount >= 1_000_000_000 || formatCompact(amount / 1_000_000).equals("1000")) {
            return formatCompact(amount / 1_000_000_000) + "B";
        }
        // Same rounding guard one step down: 999,999 is 999.999 thousand, which prints as "1000",
        // so the result is "1M".
        if (amount >= 1_000_000 || formatCompact(amount / 1_000).equals("1000")) {
            return formatCompact(amount / 1_000_000) + "M";
        }
        if (amount >= 1_000) {
            return formatCompact(amount / 1_000) + "K";
        }

        // Below 1000, whole amounts print without decimals and others with one, e.g. 12.34 gives
        // "12.3".
        if (amount == (long) amount) {
            return String.valueOf((long) amount);
        }
        return String.format(Locale.US, "%.1f", amount);
    }

    /**
     * Exact whole values print directly; others are rounded to two decimals and then trimmed.
     * "1.50" becomes "1.5", and 2.001 gives "2.00", then "2.0", then "2" after the second trim. A
     * value such as 1.25 stays "1.25".
     */
    private static String formatCompact(double value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        String result = String.format(Locale.US, "%.2f", value);
        if (result.endsWith("0")) {
            result = result.substring(0, result.length() - 1);
        }
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    /**
     * Returns the plain amount as a double. Null, blank or symbol-only text, an unknown trailing
     * letter, and negative, NaN or infinite values throw IllegalArgumentException. Text that
     * Double.parseDouble cannot read throws its NumberFormatException, which is a subclass of
     * IllegalArgumentException.
     */
    public static double parse(String priceText) {
        if (priceText == null) {
            throw new IllegalArgumentException("Fiyat boş olamaz!");
        }

        String normalized = priceText.trim();
        normalized = normalized.replace("⛃", "");
        normalized = normalized.replace("$", "");
        normalized = normalized.trim();

        if (normalized.isEmpty()) {
            throw new IllegalArgumentException("Fiyat boş olamaz!");
        }

        double multiplier = 1.0;

        // Only the final character is read as a unit, e.g. "2.5k" gives 2.5 × 1000 = 2500.
        char lastChar = normalized.charAt(normalized.length() - 1);
        if (Character.isLetter(lastChar)) {
            switch (Character.toUpperCase(lastChar)) {
                case 'K' -> multiplier = 1_000.0;
                case 'M' -> multiplier = 1_000_000.0;
                case 'B' -> multiplier = 1_000_000_000.0;
                case 'T' -> multiplier = 1_000_000_000_000.0;
                default -> throw new IllegalArgumentException("Geçersiz birim: " + lastChar);
            }
            normalized = normalized.substring(0, normalized.length() - 1).trim();
        }

        // When both separators appear, the first occurrence of each is compared and the one that
        // comes first is treated as the thousands separator: "1,234.5" and "1.234,5" both give
        // 1234.5.
        if (normalized.contains(",") && normalized.contains(".")) {
            int commaIndex = normalized.indexOf(",");
            int dotIndex = normalized.indexOf(".");

            if (commaIndex < dotIndex) {
                normalized = normalized.replace(",", "");
            } else {
                normalized = normalized.replace(".", "").replace(",", ".");
            }
        } else if (normalized.contains(",")) {
            // A lone comma is a thousands separator only when it splits groups of exactly three
            // digits: "1,000" gives 1000, while "1,5" gives 1.5.
            if (normalized.matches("^\\d{1,3}(,\\d{3})+$")) {
                normalized = normalized.replace(",", "");
            } else {
                normalized = normalized.replace(",", ".");
            }
        }

        double value = Double.parseDouble(normalized);

        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0) {
            throw new IllegalArgumentException("Geçersiz fiyat değeri!");
        }

        return value * multiplier;
    }

    public static String formatWithSymbol(double amount) {
        return format(amount) + " ⛃";
    }
}
