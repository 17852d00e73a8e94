package net.telnolix.hud.dragon;

import java.util.List;

/**
 * Sunucunun gönderdiği ejderha-yuvası görünümünün modeli.
 */
public record LairViewData(String title, String slots,
                           List<Card> cards, Food food, Hatch hatch, String note) {

    /**
     * Bir ejderha kartı. Durum: 0 = boş yuva, 1 = yuvada, 2 = dışarıda, 3 = ölü.
     */
    public record Card(String id, String name, int state, String status, String stats,
                       String tooltip, int level, double hp, double hunger, double exp) {}

    /**
     * Prices are display text. The screen appends the currency word itself in the tooltips.
     */
    public record Food(String icon, String effect, String price1, String price8, String tooltip) {}

    /**
     * Hatching is offered only when hasEgg is true and full is false.
     */
    public record Hatch(String icon, boolean hasEgg, boolean full, String status) {}
}
