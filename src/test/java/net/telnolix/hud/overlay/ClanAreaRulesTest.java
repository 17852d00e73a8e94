/*
 * Checks the area editor's corner edits, undo, redo and save check on a screen built directly from
 * a view model, and the clan screen's two-press confirm for member actions, with each press given
 * an explicit millisecond time so the 5 s window is checked without waiting.
 */
package net.telnolix.hud.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the clan and area editor screens that run without the entry point. */
class ClanAreaRulesTest {

    /**
     * Builds an editor over one area whose points list holds flat x,z pairs.
     */
    static AreaEditorScreen editor(List<Double> points) {
        AreaEditorModels.Area area = new AreaEditorModels.Area("a1", "Kurt İni", "wolf", 5, 5, 5, points);
        return new AreaEditorScreen(new AreaEditorModels.View("pack", "Alanlar", "world", "a1", true, false,
                8, 32, List.of(area), true, true));
    }

    static PolygonMath.Point p(double x, double z) {
        return new PolygonMath.Point(x, z);
    }

    @Test
    void cornerEditsUndoAndRedo() {
        AreaEditorScreen s = editor(List.of(0.0, 0.0, 10.0, 0.0, 10.0, 10.0));
        s.insertCorner(3, p(0, 10));
        s.moveCorner(1, p(12, 0));
        s.removeCorner(0);
        // Insert at index 3 appends (0,10), the move sets corner 1 to (12,0), and the removal
        // drops (0,0).
        assertEquals(List.of(p(12, 0), p(10, 10), p(0, 10)), s.corners);
        s.undo();
        s.undo();
        // The two undos revert the removal and the move but keep the insert.
        assertEquals(List.of(p(0, 0), p(10, 0), p(10, 10), p(0, 10)), s.corners);
        s.redo();
        assertEquals(p(12, 0), s.corners.get(1));
        // A new edit drops the redo branch.
        s.removeCorner(3);
        // The new removal cleared the redo branch, so this redo changes nothing.
        s.redo();
        assertEquals(List.of(p(0, 0), p(12, 0), p(10, 10)), s.corners);
    }

    @Test
    void saveRefusesABadPolygon() {
        // A bow tie crosses itself; it is not sent and its error is listed.
        AreaEditorScreen s = editor(List.of(0.0, 0.0, 10.0, 10.0, 10.0, 0.0, 0.0, 10.0));
        // The crossing square is refused and at least one problem is recorded.
        assertFalse(s.save());
        assertFalse(s.problems.isEmpty());
        s.removeCorner(3);
        s.removeCorner(2);
        // Removing two corners leaves two, still refused.
        assertFalse(s.save(), "two corners are too few");
    }

    @Test
    void memberActionConfirmStep() {
        ClanScreen s = new ClanScreen();
        // An action with confirm false is sent on the first press.
        assertTrue(s.pressAction("Ali/promote", false, 0));
        assertFalse(s.pressAction("Ali/kick", true, 1000), "first press arms");
        assertTrue(s.isArmed("Ali/kick", 1000));
        assertFalse(s.pressAction("Veli/kick", true, 2000), "another member re-arms");
        // 6000 is 4 s after the Veli arm at 2000, inside the 5 s window, so it sends.
        assertTrue(s.pressAction("Veli/kick", true, 6000), "second press within 5 s sends");
        // Sending clears the arm, so the next press at 7000 only arms again.
        assertFalse(s.pressAction("Veli/kick", true, 7000));
        // 13000 is 6 s after the arm at 7000, past 5 s, so it arms anew instead of sending.
        assertFalse(s.pressAction("Veli/kick", true, 13000), "an expired arm starts over");
    }
}
