package net.telnolix.hud.overlay;

import java.util.List;

/** Content that the server sends to the Scroll Combine Screen. */
public record CombineSheet(
        String title,
        String subtitle,
        String scrollId,
        String scrollName,
        String scrollIcon,
        String shardName,
        String shardIcon,
        int have,
        int need,
        List<String> info,
        List<String> rewards,
        String counter,
        String status,
        int statusKind,
        boolean canCombine
) {
    /** statusKind: 0 neutral, 1 success (green), 2 warning (orange). */
    public static final int NONE = 0;
    /**
     * The screen checks only GOOD, which turns the status green and can start the success
     * animations.
     */
    public static final int GOOD = 1;
    public static final int WARN = 2;
}
