package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Dungeon gate screen view model, decoded from the {@code dungeon_view} JSON.
 */
public record DungeonView(
        String title,
        String subtitle,
        List<DungeonCard> cards,
        List<PartyMember> party,
        String note,
        boolean open) {

    /** One card: one mode x difficulty, with its own requirement readout and GIR button. */
    public record DungeonCard(
            String mode,
            String difficulty,
            String name,
            boolean hard,
            boolean ready,
            List<DungeonLine> lines,
            String why) {}

    /** One requirement row of a difficulty: label plus whether the entrant meets it. */
    public record DungeonLine(String text, boolean ok) {}

    /** One party member's readiness and status. */
    public record PartyMember(String name, boolean ok, String status) {}
}
