package net.telnolix.hud.overlay;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Undo/redo for the editor's vertex and anchor changes. Pushing a new snapshot clears
 * the redo stack; the undo stack is bounded to {@link #LIMIT} entries.
 */
public final class UndoHistory {
    static final int LIMIT = 200;

    /** A restorable state: the corners and the anchor position. */
    public record Snapshot(List<PolygonMath.Point> corners, PolygonMath.Point anchor) {
        public Snapshot {
            corners = List.copyOf(corners); // immutable copy
        }
    }

    private final Deque<Snapshot> undo = new ArrayDeque<>();
    private final Deque<Snapshot> redo = new ArrayDeque<>();

    /** Saves a state on the undo stack; clears the redo stack (new branch in the history). */
    public void pushUndo(Snapshot before) {
        undo.push(before);
        while (undo.size() > LIMIT) {
            undo.removeLast();
        }
        redo.clear();
    }

    /**
     * One step back: returns the snapshot to restore, or null (nothing to undo).
     * The caller passes the CURRENT state, which then lands on the redo stack.
     */
    public Snapshot undoStep(Snapshot current) {
        if (undo.isEmpty()) {
            return null;
        }
        redo.push(current);
        return undo.pop();
    }

    /** One step forward (symmetric to {@link #undoStep}). */
    public Snapshot redoStep(Snapshot current) {
        if (redo.isEmpty()) {
            return null;
        }
        undo.push(current);
        return redo.pop();
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    public void clear() {
        undo.clear();
        redo.clear();
    }
}
