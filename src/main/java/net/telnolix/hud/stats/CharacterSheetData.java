/*
 * Immutable snapshot of what the character screen draws: a header with unspent stat points, an XP
 * bar, attributes, grouped combat cells, a set bonus, life skills and karma and PvP lines, each
 * with its colors and tooltip text.
 */
package net.telnolix.hud.stats;

import java.util.List;

public record CharacterSheetData(
        Header header,
        Bar xp,
        List<Attribute> attributes,
        List<List<Cell>> combat,
        Line setBonus,
        List<Skill> skills,
        Line karma,
        Line pvp) {

    public record Header(String name, String subtitle, int statPoints) {}

    /**
     * fraction sets the bar's fill, while value and percent are only shown as text.
     */
    public record Bar(String label, String value, String percent, double fraction,
                      int color, String tooltip) {}

    public record Attribute(String key, String name, int color, int value, int bonus,
                            String effects, String tooltip) {}

    /**
     * The screen gives each Cell one stat line, and each inner list of combat forms one titled
     * group.
     */
    public record Cell(String label, String value, int color, String tooltip) {}

    public record Line(String text, int color, String tooltip) {}

    public record Skill(String name, int color, String level, String detail, Bar bar,
                        String tooltip) {}
}
