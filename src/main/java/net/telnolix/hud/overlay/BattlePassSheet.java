/*
 * Immutable display model for the battle pass screen, paged PER_PAGE tiers at a time; each tier
 * has a free and a premium cell whose state is one of the constants below.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/** Savaş bileti ekranının görünüm verisi. */
public record BattlePassSheet(
        String title, String progress, double fraction, int tier, boolean premium, String premiumTooltip,
        List<BattlePassTier> tiers, int claimable, int startPage, int xpPerTier, String seasonEnds) {

    /** Sayfa başına tier sayısı. */
    public static final int PER_PAGE = 4;
    public static final int MAX_LINES = 3;
    /** Ödül hücresi durumları. */
    public static final int LOCKED = 0, CLAIMABLE = 1, CLAIMED = 2, NO_PASS = 3, EMPTY = 4;

    public record BattlePassRewardCell(List<String> lines, String tooltip, int state) {}
    public record BattlePassTier(int number, boolean current, boolean reached, BattlePassRewardCell free, BattlePassRewardCell premium) {}

    /**
     * A non-positive xpPerTier falls back to 1000, so dividing by the result never hits zero.
     */
    public int xpPer() { return xpPerTier > 0 ? xpPerTier : 1000; }

    /** Sayfa sayısı; en az 1. */
    public int pages() { return Math.max(1, (tiers.size() + PER_PAGE - 1) / PER_PAGE); }
}
