/*
 * Converts between price numbers and short display strings. formatAmount scales by thousand,
 * million or billion and appends K, M or B, using formatDecimal to show at most two decimals
 * without trailing zeros; formatPrice adds the currency symbol after it. parsePrice goes the other
 * way: it strips currency symbols, applies a K, M, B or T suffix and accepts either a comma or a
 * dot as the decimal separator.
 */
package net.telnolix.hud.overlay;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class PriceFormat {
    private PriceFormat() {}

    public static String formatAmount(double price) {
        if (price < 0) {
            return "-" + formatAmount(-price);
        }
        // The second test catches values just below a threshold that would round up to "1000" in
        // the smaller unit. E.g. 999,999,999 / 1,000,000 formats as "1000", so the value is shown
        // as "1B" instead of "1000M".
        if (price >= 1_000_000_000 || formatDecimal(price / 1_000_000).equals("1000")) {
            return formatDecimal(price / 1_000_000_000) + "B";
        }
        if (price >= 1_000_000 || formatDecimal(price / 1_000).equals("1000")) {
            return formatDecimal(price / 1_000_000) + "M";
        }
        // Below 1,000, whole values print with no decimals and others with one, e.g. 12.34 becomes
        // "12.3".
        if (price >= 1_000) {
            return formatDecimal(price / 1_000) + "K";
        }
        if (price == (long) price) {
            return String.valueOf((long) price);
        }
        return String.format(Locale.US, "%.1f", price);
    }

    /**
     * Trims trailing zeros in two steps: "1.50" loses one zero to become "1.5", and "1.00" becomes
     * "1.0" and then "1". Whole values skip the formatting.
     */
    private static String formatDecimal(double value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        String formatted = String.format(Locale.US, "%.2f", value);
        if (formatted.endsWith("0")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        if (formatted.endsWith(".0")) {
            formatted = formatted.substring(0, formatted.length() - 2);
        }
        return formatted;
    }

    public static double parsePrice(String input) {
        if (input == null) {
            throw new IllegalArgumentException("Fiyat boş olamaz!");
        }
        String trimmed = input.trim();
        trimmed = trimmed.replace("⛃", "").replace("$", "");
        trimmed = trimmed.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("Fiyat boş olamaz!");
        }

        double multiplier = 1;
        // Only the last character is checked for a unit, case-insensitively; any other letter
        // there is rejected, e.g. "5x" throws.
        char suffix = trimmed.charAt(trimmed.length() - 1);
        if (Character.isLetter(suffix)) {
            switch (Character.toUpperCase(suffix)) {
                case 'K' -> multiplier = 1_000;
                case 'M' -> multiplier = 1_000_000;
                case 'B' -> multiplier = 1_000_000_000;
                case 'T' -> multiplier = 1_000_000_000_000.0;
                default -> throw new IllegalArgumentException("Geçersiz birim: " + suffix);
            }
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }

        // Try to detect format: check if there's a pattern like "X,XXX" or "X.XXX" for thousands
        if (trimmed.contains(",") && trimmed.contains(".")) {
            // Both separators present: last one is decimal separator
            if (trimmed.indexOf(",") < trimmed.indexOf(".")) {
                // Comma first, then dot: comma is thousands, dot is decimal (US: 1,234.56)
                trimmed = trimmed.replace(",", "");
            } else {
                // Dot first, then comma: dot is thousands, comma is decimal (European: 1.234,56)
                trimmed = trimmed.replace(".", "").replace(",", ".");
            }
        } else if (trimmed.contains(",")) {
            // Only comma: check if it's thousands separator or decimal
            // US thousands: 1,234 (3 digits after comma)
            // European decimal: 1,5 or 1,50
            if (trimmed.matches("^\\d{1,3}(,\\d{3})+$")) {
                // Pattern: 1,234 or 1,234,567 → thousands separator
                trimmed = trimmed.replace(",", "");
            } else {
                // Pattern: 1,5 or 1,50 → decimal separator (European)
                trimmed = trimmed.replace(",", ".");
            }
        }

        // Double.parseDouble throws NumberFormatException for leftover text, which is also an
        // IllegalArgumentException, so every parse failure here has that type. A leading minus
        // sign is rejected by the check below. Worked case: "1,5k" becomes 1.5 × 1,000 = 1500.
        double value = Double.parseDouble(trimmed);
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0) {
            throw new IllegalArgumentException("Geçersiz fiyat değeri!");
        }
        return value * multiplier;
    }

    public static String formatPrice(double price) {
        return formatAmount(price) + " ⛃";
    }
}
