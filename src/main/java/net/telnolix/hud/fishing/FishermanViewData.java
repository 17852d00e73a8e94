/*
 * Immutable records holding one screen snapshot: tab 0 is the shop and 1 the market, and prices,
 * balance and fish values are preformatted strings.
 */
package net.telnolix.hud.fishing;

import java.util.List;

public record FishermanViewData(String title, String balance, int tab, Shop shop, Market market) {
    /**
     * The screen indexes this directly by tab number.
     */
    public static final String[] TABS = {"OLTA DÜKKANI", "BALIK PAZARI"};

    public record Shop(String icon, String name, String sub, String price, List<String> bullets,
                       boolean canBuy, String note) {}

    public record Market(List<Chip> chips, List<Fish> fish, int page, int pages, String summary,
                         boolean canSell, String sellLabel, String empty) {}

    public record Chip(String label, int color, int count, boolean selected, String tooltip) {}

    public record Fish(int slot, String icon, String name, int color, String length,
                       String amount, String value, boolean selected, String tooltip) {}
}
