/*
 * Holds the server-sent state of the pass screen as immutable records: per-tier free and premium
 * rewards, each with display lines, a tooltip and an integer state.
 */
package net.telnolix.hud.battlepass;

import java.util.List;

/** Savaş bileti ekranının sunucudan gelen saf verisi. */
public record BattlePassSheetData(String title, String progress, double fraction, int tier, boolean premium, String premiumTooltip, List<Tier> tiers, int claimable, int startPage) {

    /**
     * Reward state codes compared against Reward.state.
     */
    public static final int LOCKED = 0;
    public static final int CLAIMABLE = 1;
    public static final int CLAIMED = 2;
    public static final int NO_PASS = 3;
    public static final int EMPTY = 4;
    public static final int PER_PAGE = 4;
    /** Ödül başına en fazla açıklama satırı. */
    public static final int MAX_LINES = 3;

    /**
     * Ceiling division with at least one page: 10 tiers give (10 + 3) / 4 = 3.
     */
    public int pages() {
        return Math.max(1, (tiers.size() + PER_PAGE - 1) / PER_PAGE);
    }

    public record Tier(int number, boolean current, boolean reached, Reward free, Reward premium) {
    }

    public record Reward(List<String> lines, String tooltip, int state) {
    }
}
