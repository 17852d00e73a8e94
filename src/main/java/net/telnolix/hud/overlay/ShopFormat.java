package net.telnolix.hud.overlay;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Mağaza modallerinin ortak biçimleyicileri ve metin yardımcıları. */
@Environment(EnvType.CLIENT)
final class ShopFormat {
    private ShopFormat() {}

    /**
     * Kısaltmalı fiyat metnini (201K, 1.5M, 36) sayıya çevirir; virgül ve boşluklar
     * atılır, çözülemeyen metin 0 verir.
     */
    static double parsePrice(String text) {
        if (text == null) return 0;
        // Commas and spaces are removed before parsing, so "1,500" gives 1500, but "1,5K" also
        // becomes 15K = 15000.
        String t = text.trim().replace(",", "").replace(" ", "");
        if (t.isEmpty()) return 0;
        double mult = 1;
        // The suffix is case-insensitive. "201K" gives 201000 and "1.5m" gives 1500000.
        switch (Character.toUpperCase(t.charAt(t.length() - 1))) {
            case 'K' -> mult = 1e3;
            case 'M' -> mult = 1e6;
            case 'B' -> mult = 1e9;
            case 'T' -> mult = 1e12;
            default -> { }
        }
        if (mult != 1) t = t.substring(0, t.length() - 1);
        // All other characters are dropped, except for digits, '.' and '-'. If nothing is left, as
        // with "K", parseDouble fails and 0 is returned.
        t = t.replaceAll("[^0-9.\\-]", "");
        try {
            return Double.parseDouble(t) * mult;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Üst şeridin sağındaki bakiye kartı ("Bakiye" etiketi + koin metni). */
    static void drawBalance(HudPanelRenderer r, String balance) {
        final String label = Localization.translate("Bakiye");
        int tw = 5 + r.textWidth(label + " ", false)
                + r.textWidth(balance, true) + 2 + 9 + 6;
        // The card's right edge sits 14 px margin, 16 px close button and 8 px gap in from the
        // panel's right side.
        int bx = r.getWidth() - 14 - 16 - 8 - tw; // kapatma düğmesinin solunda
        int by = 8;
        r.fillRect(bx, by, tw, 13, HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A, 0.45f));
        r.fillRect(bx + 1, by + 1, tw - 2, 11, 0xFF1A140E);
        r.drawText(bx + 5, by + 3, label, 0xFFA8957A, false);
        r.drawCoinLabel(bx + 5 + r.textWidth(label + " ", false), by + 3, balance, 0xFFF0C766, true);
        r.addTooltip(bx, by, tw, 13, Localization.translate("Bakiyen: {0}", balance));
    }

    /** Türkçe yerel ayarla küçültme (İ/I harflerine dikkat); null ise boş metin. */
    static String toTurkishLower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.forLanguageTag("tr"));
    }
}
