/*
 * Immutable snapshot of a trade as TradeScreen draws it: both offers, the local inventory, the
 * money text, button labels and tip, and whether confirming is allowed.
 */
package net.telnolix.hud.overlay;

import java.util.List;

public record TradeView(
        String title,
        String balance,
        Offer self,
        Offer partner,
        List<ItemSlot> inventory,
        String money,
        String readyLabel,
        boolean canConfirm,
        String confirmLabel,
        String confirmTip,
        String summary
) {

    /** Bir eşya yuvası: kind 0=boş, 1=eklenebilir eşya, 2=soluk gösterilen eşya. */
    public record ItemSlot(
            String icon,
            String material,
            String abbr,
            String amount,
            int kind,
            String tooltip
    ) {
    }

    /**
     * TradeScreen compares state against NOT_READY, READY and CONFIRMED, and shows at most SLOTS
     * items at OFFER_COLS per row.
     */
    public record Offer(
            String name,
            String state,
            String stateLabel,
            int stateColor,
            List<ItemSlot> items,
            String money,
            boolean hasMoney
    ) {
    }

    /** Teklifte/envanterde gösterilen yuva sayıları. */
    public static final int SLOTS = 12;
    /**
     * Column counts for the offer grid and the inventory grid, which TradeScreen uses for slot
     * positions.
     */
    public static final int OFFER_COLS = 6;
    public static final int INV_COLS = 9;
    /** Para alanı yanındaki hızlı düğme etiketleri. */
    public static final String[] QUICK = {"+100K", "+1M", "SIFIR"};
}
