/*
 * Immutable snapshot of one combine sheet: the target scroll, the shard counts have and need, the
 * text lines, and a statusKind from NONE, GOOD or WARN. The screen only checks statusKind against
 * GOOD.
 */
package net.telnolix.hud.scroll;

import java.util.List;

/**
 * Parşömen birleştirme ekranının verisi.
 */
public record ScrollCombineSheetData(
        String title, String subtitle,
        String scrollId, String scrollName, String scrollIcon,
        String shardName, String shardIcon, int have, int need,
        List<String> info, List<String> rewards,
        String counter, String status, int statusKind, boolean canCombine) {

    public static final int NONE = 0;
    public static final int GOOD = 1;
    public static final int WARN = 2;
}
