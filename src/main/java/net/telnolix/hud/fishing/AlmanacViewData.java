package net.telnolix.hud.fishing;

import java.util.List;

/** Sunucudan gelen almanak ekranı veri modeli: sayfalanan tile ızgarası,
 *  koleksiyon özeti, filtre. */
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

    /**
     * One cell of the paged tile grid. Which slice of the full list the grid shows is given by
     * page and pages on the enclosing record.
     */
    public record Tile(
            String icon,
            String label,
            int color,
            boolean caught,
            String tooltip,
            String name,
            String rarity,
            int rank,
            double record,
            long price,
            String description) {}

    /** Bir ilerleme derecesi: ad, açıklama, seviye ve durum. */
    public record Grade(String name, String description, int level, int state) {}
}
