/*
 * Immutable records that carry one almanac page: header text, the experience fraction, a list of
 * fish tiles, paging and filter fields, an optional message, and a list of grades.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/** Balık ansiklopedisi sayfasının verisi. */
public record AlmanacViewData(
        String title,
        String level,
        String xp,
        double xpFraction,
        String totals,
        List<Tile> tiles,
        int page,
        int pages,
        String filter,
        String filterTip,
        boolean canChange,
        String message,
        List<Grade> grades) {

    /** Tek balık kartı. */
    public record Tile(String icon, String label, int color, boolean caught, String tooltip,
                       String name, String rarity, int rank, double record, long price, String description) {}

    /**
     * One grade entry with a display name, a description, a level number and an integer state
     * code.
     */
    public record Grade(String name, String description, int level, int state) {}
}
