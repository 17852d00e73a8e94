/*
 * Immutable description of one mastery sheet: title, banner, category, skill points and a list of
 * nodes placed by row and column. Each node holds its level and cap, a state code from the
 * constants below, and flags for upgrade, refund and a learned parent.
 */
package net.telnolix.hud.mastery;

import java.util.List;

public record MasterySheetData(

        String title,
        String banner,
        String category,

        int sp,

        List<Node> nodes) {

    // Node.state için hücre durumları.
    public static final int LOCKED = 0;
    public static final int AVAILABLE = 1;
    public static final int UPGRADABLE = 2;
    public static final int LEARNED = 3;
    public static final int MAXED = 4;

    public static final int ROWS = 6;
    /**
     * prereqCol is an int column, so a prerequisite is referenced by position rather than by id.
     */
    public record Node(
            String id,
            String name,
            int row,
            int col,
            int level,
            int max,
            int state,
            boolean canUpgrade,
            boolean canRefund,
            int prereqCol,
            boolean parentLearned,
            String tooltip) {}
}
