/*
 * Immutable records holding the state that KnowledgeScreen draws: header and level texts, level
 * progress, bonus strings in key|value form, category filters and monster rows with their rank
 * steps.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/** Bilgi Kütüphanesi ekranının durumu. */
public record KnowledgeView(String title,
                            String level,
                            String points,
                            double progress,
                            List<String> bonuses,
                            List<Filter> filters,
                            List<MonsterRow> rows,
                            int page,
                            int pages) {

    /**
     * Addressed by list position; the screen treats position 0 as every row and uses count for
     * tooltips and as a fallback total.
     */
    public record Filter(String label, int count, boolean selected) {}

    /**
     * filter is the index of a Filter, and rankColor is RGB that the screen makes opaque; the
     * screen falls back when icon, category, lore or steps are null.
     */
    public record MonsterRow(String name,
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
                             List<RankStep> steps) {}

    /**
     * color is RGB like rankColor, and the number of reached steps drives the screen's rank sort.
     */
    public record RankStep(String rank, int color, int kills, int points, boolean reached) {}
}
