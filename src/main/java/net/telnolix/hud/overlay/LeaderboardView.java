package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Server-driven leaderboard snapshot (in-leg). Flat tab-(category)/board tree with the
 * current selection flagged; every row carries a pre-formatted value and the {@code self}
 * highlight flag.
 */
public record LeaderboardView(String title, List<Choice> tabs, List<Choice> boards,
                              List<Row> rows, String empty) {

    /**
     * selectedIndex uses the first entry flagged selected.
     */
    public record Choice(String label, boolean selected) {
    }

    /**
     * rank is 1-based. Ranks 1–3 go to the podium.
     */
    public record Row(int rank, String name, String detail, String value, boolean coin, boolean self) {
    }
}
