package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Teslimat kutusunun görünüm verisi.
 */
public record DeliveryView(
        String title,
        String subtitle,
        List<Row> rows,
        int ready,
        int locked,
        int freeSlots,
        String notice,
        int noticeColor,
        String empty,
        String emptyHint
) {
    /**
     * The id is sent back as the claim id and keys the button, animation and pending set, so it
     * should be unique within a view.
     */
    public record Row(
            long id,
            String name,
            int amount,
            String icon,
            int color,
            String source,
            String date,
            boolean mine,    // değilse AL yerine kilit metni gösterilir
            String lockText, // mine değilken gösterilen metin
            int stacks,      // alınırken en fazla kaç yer tutar
            String tooltip
    ) {}
}
