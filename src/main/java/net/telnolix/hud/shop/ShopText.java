package net.telnolix.hud.shop;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.ui.ParchKit;

/** Turkish-case and money-format helpers for the shop screens. */
@Environment(EnvType.CLIENT)
final class ShopText {

    private ShopText() {
    }

    /** Parses a formatted amount — {@code "30"}, {@code "1,240"}, {@code "3.3K"}, {@code "2M"} — into gold. */
    static double money(String s) {
        if (s == null) return 0;
        // Commas are stripped as thousands separators, so "1,240" parses as 1240.
        s = s.trim().replace(",", "").replace(" ", "");
        if (s.isEmpty()) return 0;
        double mult = 1;
        switch (Character.toUpperCase(s.charAt(s.length() - 1))) {
            case 'K' -> mult = 1_000;
            case 'M' -> mult = 1_000_000;
            case 'B' -> mult = 1_000_000_000;
            case 'T' -> mult = 1_000_000_000_000d;
            default -> {
            }
        }
        // The suffix scales the rest, so "3.3K" becomes 3.3 * 1000 = 3300.
        if (mult != 1) s = s.substring(0, s.length() - 1);
        // drop anything that is not part of the number.
        String numeric = s.replaceAll("[^0-9.\\-]", "");
        try {
            // Anything still not a number, such as "1.2.3" or an empty remainder, yields 0 instead
            // of throwing.
            return Double.parseDouble(numeric) * mult;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------------------------------- balance pill

    /** The balance pill at the panel's top-right: the player's formatted gold inside a thin frame. */
    static void balance(ParchKit ui, String text) {
        int w = 5 + ui.width("Bakiye ", false) + ui.width(text, true) + 2 + 9 + 6;
        // The pill is right-anchored, ending 38 px left of the panel's inner right margin of 14.
        int x = ui.w() - 14 - 16 - 8 - w;
        int y = 8;

        ui.rect(x, y, w, 13, ParchKit.mix(-12964316, -3563446, 0.45f));
        ui.rect(x + 1, y + 1, w - 2, 11, -15068146);
        ui.text(x + 5, y + 3, "Bakiye", -5728902, false);
        ui.money(x + 5 + ui.width("Bakiye ", false), y + 3, text, -997530, true);
        ui.tooltip(x, y, w, 13, "Bakiyen: " + text);
    }

    /** Lower-cases a string the Turkish way, where dotted and dotless I are different letters. */
    static String lower(String s) {
        // A null input gives an empty string, so callers can chain without a null check.
        return s == null ? "" : s.toLowerCase(Locale.forLanguageTag("tr"));
    }
}
