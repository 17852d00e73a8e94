package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Display-ready reward data used by the calendar renderer.
 */
public record RewardMonth(String title, String subtitle, List<DayEntry> days,
                          String status, double progress, boolean canClaim,
                          TicketEntry ticket) {

    /**
     * Day states are stored in DayEntry.state. Drawing chooses colour, lock icon, progress bar and
     * clickability from them.
     */
    public static final int FUTURE = 0;
    public static final int CLAIMED = 1;
    public static final int CLAIMABLE = 2;
    public static final int LOCKED_TODAY = 3;

    /** State of the optional jump-ticket row. */
    public static final int TICKET_USABLE = 1;
    public static final int TICKET_BLOCKED = 2;

    /** Jump-ticket row data; null when there is no ticket row. */
    public record TicketEntry(int state, int count, String label, String tooltip) {}

    /**
     * `amount` is display text, drawn as it is. `coin` only chooses between the coin label and
     * plain text.
     */
    public record DayEntry(int number, String label, String amount, boolean coin, int state,
                           String tooltip, String icon) {}
}
