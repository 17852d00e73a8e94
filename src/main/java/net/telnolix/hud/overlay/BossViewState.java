/*
 * Immutable record tree for one boss-view screen: top-level title, clock, page counters, a hide
 * flag and a week minute, with nested records for day tabs, boss rows, a detail panel and its
 * stats, time entries and loot lines. It holds data only.
 */
package net.telnolix.hud.overlay;

import java.util.List;

public record BossViewState(
        String title,
        String clock,
        List<Day> days,
        List<Boss> bosses,
        int page,
        int pages,
        Detail detail,
        String empty,
        boolean hide,
        int weekMinute
) {
    public record Day(String label, boolean selected, boolean today) {
    }

    public record Boss(String id, String name, String status, int state, String stats, boolean selected, long nextMs, List<Integer> slots) {
    }

    public record Detail(String name, String status, int state, double hp, List<Stat> stats, List<TimeEntry> times, List<Loot> loot, String tooltip) {
    }

    public record Stat(String label, String value) {
    }

    public record TimeEntry(String label, boolean on) {
    }

    public record Loot(String name, String count, String chance, boolean coin) {
    }
}
