package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Node Savaşı data shapes: the participation status ({@link NodeWarStatus}),
 * one clan's result row ({@link NodeWarClanEntry}) and the finished-match
 * breakdown ({@link NodeWarResult}).
 */
public final class NodeWarData
{
    /**
     * Only holds the nested records, so it is never instantiated. The result screen accepts a null
     * me, and treats a null or empty conditions list as having no conditions.
     */
    private NodeWarData()
    {
    }

    /** The current Node Savaşı state. */
    public record NodeWarStatus(
        String phase,
        String phaseKey,
        String day,
        boolean applied,
        int participants,
        int cap,
        boolean joining,
        boolean officer,
        boolean canApply,
        boolean canWithdraw,
        boolean canToggle,
        String toggleTip,
        String node,
        List<String> opponents,
        String status,
        List<String> names,
        List<String> schedule)
    {
    }

    /**
     * One clan row on the result screen. {@code outcome} is shown as the row's
     * tooltip.
     */
    public record NodeWarClanEntry(
        String name, int colour, int kills, int deaths, long fortDamage, int captures, String outcome, boolean mine, long playerDamage)
    {
    }

    /**
     * A finished Node Savaşı. {@code clans} is the table of participating clans;
     * {@code me}, when not null, is drawn highlighted below it.
     * {@code conditions} are listed when {@code rewardDenied} is true.
     */
    public record NodeWarResult(
        boolean win,
        String node,
        String holder,
        int holderColour,
        String outcome,
        String reward,
        long money,
        int cron,
        List<NodeWarClanEntry> clans,
        NodeWarClanEntry me,
        String top,
        String duration,
        boolean rewardDenied,
        List<String> conditions)
    {
    }
}
