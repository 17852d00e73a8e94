package net.telnolix.hud.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Skill bar cell layout: grid, shoulder split and free placement, on a 480 x 270 GUI. */
class HudLayoutTest {

    static SkillBarSettings settings(String orient) {
        SkillBarSettings s = new SkillBarSettings();
        s.orient = orient;
        return s;
    }

    static List<String> keys(int n) {
        return List.of("Q", "F", "SHIFT_Q", "SHIFT_F", "W_Q").subList(0, n);
    }

    @Test
    void unpositionedRowSitsCentredAboveTheHotbar() {
        HudLayout.Layout row = HudLayout.buildLayout(settings("h"), keys(4), 480, 270);
        // 4 slots are 4 * 22 - 2 = 86 px wide; the bar ends HOTBAR_H + EDGE above the bottom.
        assertEquals(new HudLayout.Frame(197, 222, 86, 20, 1f), row.box());
        assertEquals(List.of(197f, 219f, 241f, 263f), row.cells().stream().map(HudLayout.Cell::x).toList());
        assertArrayEquals(new int[] {197, 222, 283, 245}, row.rects().getFirst());
        assertEquals(HudLayout.Chip.ABOVE, row.cells().getFirst().chip());
    }

    @Test
    void twoRowGridPutsTheSecondRowLabelsBelow() {
        SkillBarSettings s = settings("g");
        s.x = 0.5;
        s.y = 0.5;
        HudLayout.Layout grid = HudLayout.buildLayout(s, keys(5), 480, 270);
        // 3 across and 2 rows, 25 px apart, centred on the saved normalised point.
        assertEquals(new HudLayout.Cell(252, 113, 1f, HudLayout.Chip.ABOVE), grid.cells().get(2));
        assertEquals(new HudLayout.Cell(208, 138, 1f, HudLayout.Chip.BELOW), grid.cells().get(3));
    }

    @Test
    void shoulderSplitShrinksToFitBesideTheHotbar() {
        SkillBarSettings s = settings("s");
        s.scale = 150;
        // At 480 wide the left row of 3 (64 px) fits at 1.5; at 320 only 0.5 fits beside the hotbar.
        assertEquals(1.5f, HudLayout.fitScale(5, 1.5f, 480));
        HudLayout.Layout split = HudLayout.buildLayout(s, keys(5), 320, 270);
        assertEquals(0.5f, split.scale());
        assertEquals(2, split.rects().size());
        // Left row ends SIDE_GAP before the hotbar; the right row starts SIDE_GAP after it.
        assertEquals(5f, split.cells().getFirst().x());
        assertEquals(283f, split.cells().get(3).x());
        assertEquals(256f, split.cells().getFirst().y());
    }

    @Test
    void freeCellsUsePinsOrTheirDefaultPlaceAndStayOnScreen() {
        SkillBarSettings s = settings("f");
        s.free.put("F", new SkillBarSettings.FreePos(2, 40, -50));
        HudLayout.Layout free = HudLayout.buildLayout(s, keys(2), 480, 270);
        // Q has no pin: anchor 7 (bottom centre), the row's first place above the hotbar.
        assertEquals(new HudLayout.Cell(219, 222, 1f, HudLayout.Chip.ABOVE), free.cells().get(0));
        // F is pinned past the top-right corner and pushed back inside, label below.
        assertEquals(new HudLayout.Cell(459, 1, 1f, HudLayout.Chip.BELOW), free.cells().get(1));
    }
}
