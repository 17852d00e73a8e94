/*
 * Records that hold one snapshot of the panel, read by KnowledgeScreen: header texts, bonuses as
 * "label|value" strings, legend filters, and monster rows with their rank steps. A row's filter
 * number is compared with a legend index, and index 0 means all rows.
 */
package net.telnolix.hud.knowledge;

import java.util.List;

/** One page of Monster Knowledge. */
public record KnowledgeViewData(
        String title,
        String level,
        String points,
        double progress,
        List<String> bonuses,
        List<Filter> filters,
        List<Row> rows,
        int page,
        int pages) {

    /**
     * The screen reads count only when no row carries this legend's index.
     */
    public record Filter(String label, int count, boolean selected) {}

    /**
     * KnowledgeScreen falls back to a zombie head when icon is null and treats null steps as none;
     * rankColor and each Step color are RGB without alpha.
     */
    public record Row(
            String name,
            String rank,
            int rankColor,
            String kills,
            double progress,
            boolean locked,
            String tooltip,
            int filter,
            String category,
            String lore,
            int killCount,
            String icon,
            List<Step> steps) {}

    /** One rank threshold: the kills it needs and the points it grants. */
    public record Step(String rank, int color, int kills, int points, boolean reached) {}
}
