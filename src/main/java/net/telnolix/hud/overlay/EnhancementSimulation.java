/*
 * Immutable tree of records describing an enhancement screen's state. It holds data only, with no
 * checks or logic; nested records group the materials, each item's row with its odds and gains,
 * the last result, extraction info and the failstack list. Components are stored exactly as
 * passed, so list arguments are not copied and stay shared with whoever built them.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Enhancement simulation data: failstack, materials, per-item rows, the last
 * result, extraction info and the failstack list.
 */
public record EnhancementSimulation(
        int failstack,
        Materials materials,
        List<ItemRow> items,
        LastResult last,
        int baseFailstack,
        ScrollInfo extract,
        FsList fsList) {

    /** Extraction summary. */
    public record ScrollInfo(
            boolean can, int fs, int give, int after,
            int scrolls, String scrollName, String scrollIcon,
            String valksName, String valksIcon, String summary,
            String need, String reason, String note) {}

    /** Failstack list with status and entries. */
    public record FsList(
            boolean can, String status, String hint,
            int total, List<FsEntry> entries) {}

    /** One failstack entry. */
    public record FsEntry(int fs, boolean bound, int count,
                          String icon, String name, String tag, String after) {}

    public record Materials(int soulCrystals, int essences, int cron, List<Stone> stones) {}

    public record Stone(String icon, String name, int count, String usage) {}

    /**
     * One row per item, nesting an Odds value and a list of Gain entries so a row carries its
     * whole breakdown; colors are plain ints, and rate keeps a numeric value next to its display
     * text in rateText.
     */
    public record ItemRow(
            int slot, String icon, String name, int color,
            String level, String next, boolean maxed,
            double rate, String rateText, int rateColor,
            int stonesNeeded, String stoneName, int stonesHave, String stoneIcon,
            int cronNeeded, int cronHave, int pity, int pityCap, boolean guaranteed,
            int durability, int durabilityCap, int durabilityLoss,
            String blocked, Odds odds, List<Gain> gains) {}

    public record Gain(String label, String before, String after) {}

    /**
     * Holds its brackets as a list of Bracket rows, each bounded by lo and hi.
     */
    public record Odds(
            String scope, int days, int attempts, int successes,
            int fsMin, int fsMedian, int fsMax, int belowYou,
            List<Bracket> brackets) {}

    public record Bracket(int lo, int hi, int attempts, int successes, int share, int rate) {}

    public record LastResult(boolean success, String text) {}
}
