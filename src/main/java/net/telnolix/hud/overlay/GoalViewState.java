/*
 * Immutable model that GoalScreen draws: header texts, ready chip, sidebar tabs and goal rows.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/** View model rendered by the goals screen. */
public record GoalViewState(
        String title,
        String titleTip,
        List<Tab> tabs,
        String ready,
        int readyColor,
        String readyTip,
        List<Row> rows,
        int page,
        int pages,
        String empty
) {
    /**
     * done, total and readyCount feed the sidebar's counters, bars and badges.
     */
    public record Tab(String id, String label, boolean selected, boolean ready,
                      String tip, int readyCount, int done, int total) {}
    /** kind: 1 = claimable. */
    public record Row(String id, String name, String reward, String value, double fraction,
                      int accent, boolean claimed, String label, int kind,
                      String tooltip, String buttonTip) {}
}
