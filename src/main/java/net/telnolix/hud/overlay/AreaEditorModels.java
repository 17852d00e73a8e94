package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Wire models of the in-game area/polygon editor, read with GSON.
 */
public final class AreaEditorModels {
    private AreaEditorModels() {}

    /** One polygon of the editor view. */
    public record Area(String id, String name, String mob, int level,
                       double ax, double az, List<Double> points) {
        /** The corner points as a Point list. */
        public List<PolygonMath.Point> corners() {
            return PolygonMath.toPoints(points);
        }

        /** Display name — name, or id as a fallback label. */
        public String label() {
            return name != null && !name.isBlank() ? name : id;
        }
    }

    /** Whole editor view — which target is edited and which areas exist there. */
    public record View(String target, String title, String world,
                       String edit, boolean anchor, boolean allowEmpty,
                       int maxCorners, double limit, List<Area> areas,
                       boolean props, boolean manage) {
        /** Polygon by id, or null. */
        public Area area(String id) {
            if (areas == null || id == null) {
                return null;
            }
            for (Area a : areas) {
                if (a.id().equals(id)) {
                    return a;
                }
            }
            return null;
        }
    }
}
