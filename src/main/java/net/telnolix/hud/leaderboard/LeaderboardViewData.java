/*
 * Immutable snapshot of one leaderboard view: labelled category and board tabs with selected
 * flags, ranked rows, and the empty-board message.
 */
package net.telnolix.hud.leaderboard;

import java.util.List;

public record LeaderboardViewData(String title, List<LeaderboardViewData.Tab> tabs,
        List<LeaderboardViewData.Tab> boards, List<LeaderboardViewData.Row> rows, String empty) {
    public record Tab(String label, boolean selected) {}

    public record Row(int rank, String name, String detail, String value, boolean coin, boolean self) {}
}
