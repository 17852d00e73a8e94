package net.telnolix.hud.trade;

import java.util.List;

/**
 * Server-state snapshot for the trade screen, read from the JSON payload. State codes are
 * CONFIRMED/READY/NOT_READY; cell kinds are 0/1/2.
 */
public record TradeViewData(String title, String balance, Side self, Side partner,
                            List<Cell> inventory, String money, String readyLabel,
                            boolean canConfirm, String confirmLabel, String confirmTip, String summary) {

    /** 12 slots per offer: 6x2. */
    public static final int SLOTS = 12;
    /**
     * OFFER_COLS times the two offer rows must equal SLOTS (6 × 2 = 12). The screen grid and
     * tooltips assume this.
     */
    public static final int OFFER_COLS = 6;
    /**
     * The inventory grid width is INV_COLS * slot - 2, so this also sets where the action column
     * starts.
     */
    public static final int INV_COLS = 9;

    /** Quick gold buttons under the own offer; the last one resets the gold offer. */
    public static final String[] QUICK = {"+100K", "+1M", "SIFIR"};

    /** One slot. kind: 0 empty, 1 own item (clickable), 2 unavailable (shown dimmed). */
    public record Cell(String icon, String material, String abbr, String amount, int kind, String tooltip) {}

    /** One side of the offer: status, items in slot order, announced gold. */
    public record Side(String name, String state, String stateLabel, int stateColor,
                       List<Cell> items, String money, boolean hasMoney) {}
}
