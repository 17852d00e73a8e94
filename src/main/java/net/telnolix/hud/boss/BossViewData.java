/*
 * Immutable records that carry one boss status view: a header with title and clock, day tabs, a
 * page of boss entries with page and pages counters, one detail panel built from stat, time and
 * loot rows, an empty-state text, a hide flag and a week minute.
 */
package net.telnolix.hud.boss;

import java.util.List;

public record BossViewData(
        String title, String clock, List<Day> days, List<Entry> bosses, int page, int pages,
        Detail detail, String empty, boolean hide, int weekMinute
) {
    public record Day(String label, boolean selected, boolean today) {}
    public record Entry(String id, String name, String status, int state, String stats,
            boolean selected, long nextMs, List<Integer> slots) {}
    public record Detail(String name, String status, int state, double hp, List<Stat> stats, List<Time> times,
            List<Loot> loot, String tooltip) {}
    public record Stat(String label, String value) {}
    public record Time(String label, boolean on) {}
    public record Loot(String name, String count, String chance, boolean coin) {}
}
