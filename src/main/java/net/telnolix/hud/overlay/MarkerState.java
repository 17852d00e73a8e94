/*
 * Keeps the client's overlay state in static fields: current zone and instance names, lists of
 * zone, grind-spot and harvesting-node markers, an area-visibility flag and a poly-mode flag.
 * loadSnapshot overwrites this state from a server payload, which is either a JSON snapshot or a
 * bare zone name. reset puts every field back to its starting value. The getters hand out the
 * stored list objects themselves, and the island checks derive a render decision from the current
 * names and the poly-mode flag.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MarkerState {

    private static final Gson GSON = new Gson();

    /**
     * Starting values; reset assigns the same literals, so change both places together.
     */
    private static String currentZoneName = "Gravehollow";
    private static String currentInstanceName = "spawn";
    private static List<ZoneMarker> zoneMarkers = new ArrayList<>();
    private static List<GrindSpotMarker> grindSpotMarkers = new ArrayList<>();
    private static List<NodeMarker> nodeMarkers = new ArrayList<>();
    /**
     * Volatile, so a write by loadSnapshot or reset is seen by reads on other threads.
     */
    private static volatile boolean showAreas = false;
    private static boolean polyMode = false;

    public static List<NodeMarker> getNodeMarkers() {
        return nodeMarkers;
    }

    public static boolean getShowAreas() {
        return showAreas;
    }
    
    public static String getCurrentZoneName() {
        return currentZoneName; 
    }

    public static String getCurrentInstanceName() {
        // Maps a null or empty instance name to the default, so callers always get a non-empty
        // value.
        return (currentInstanceName == null || currentInstanceName.isEmpty()) ? "spawn" : currentInstanceName;
    }
    
    public static List<ZoneMarker> getZoneMarkers() {
        return zoneMarkers;
    }

    public static List<GrindSpotMarker> getGrindSpotMarkers() {
        return grindSpotMarkers;
    }
    
    /**
     * Only a payload that starts with a brace is parsed as JSON; a null or empty payload changes
     * nothing. In a snapshot, null or empty names and null zone or grind-spot lists keep the
     * previous values, while showAreas and the node list are always replaced.
     */
    public static void loadSnapshot(String payload) {
        if (payload == null || payload.isEmpty()) return;
        try {
            if (payload.startsWith("{")) {
                ZoneSnapshot snapshot = GSON.fromJson(payload, ZoneSnapshot.class);
                if (snapshot != null) {
                    if (snapshot.currentZone != null && !snapshot.currentZone.isEmpty()) {
                        currentZoneName = snapshot.currentZone;
                    }
                    if (snapshot.currentInstance != null && !snapshot.currentInstance.isEmpty()) {
                        if (!snapshot.currentInstance.equalsIgnoreCase(currentInstanceName)) {
                        }
                        currentInstanceName = snapshot.currentInstance;
                    }
                    // The lists are taken by reference, so later getter calls return the parsed
                    // lists.
                    if (snapshot.zones != null) zoneMarkers = snapshot.zones;
                    if (snapshot.grindSpots != null) grindSpotMarkers = snapshot.grindSpots;
                    // A missing showAreas field parses as false, so it turns areas off.
                    showAreas = snapshot.showAreas;
                    // Unlike zones and grind spots, nodes are cleared when the snapshot omits
                    // them.
                    nodeMarkers = (snapshot.nodes != null) ? snapshot.nodes : new ArrayList<>();
                    return;
                }
            }
        } catch (Exception ignored) {}
        // Not a JSON snapshot: treat the payload as the plain zone name
        currentZoneName = payload;
    }
    
    public static void reset() {
        currentZoneName = "Gravehollow";
        currentInstanceName = "spawn";
        zoneMarkers = new ArrayList<>();
        grindSpotMarkers = new ArrayList<>();
        nodeMarkers = new ArrayList<>();
        showAreas = false;
        polyMode = false;
    }

    public static boolean getPolyMode() {
        return polyMode;
    }

    public static void setPolyMode(boolean val) {
        polyMode = val;
    }

    /** Returns true if the instance or zone name looks like a skyblock/island zone. */
    public static boolean isIslandZone() {
        String inst = getCurrentInstanceName();
        if (inst != null) {
            String lower = inst.toLowerCase(java.util.Locale.ROOT);
            if (lower.contains("skyblock") || lower.contains("island") || lower.contains("ada")) return true;
        }
        String zone = getCurrentZoneName();
        if (zone != null) {
            String lower = zone.toLowerCase(java.util.Locale.ROOT);
            if (lower.contains("skyblock") || lower.contains("island") || lower.contains("ada")) return true;
        }
        return false;
    }

    /** True when poly overlay should render (poly mode on OR island zone detected). */
    public static boolean isPolyOrIslandZone() {
        if (polyMode) return true;
        return isIslandZone();
    }

    public record GrindSpotMarker(
        String id, 
        String name, 
        String instanceName, 
        double x, double y, double z, 
        int recAp, int recDp, int recLevel, 
        String zoneType,
        List<Double> area,
        double radius,
        String mob,
        String mobName,
        int mobLevel,
        int mobLevelMax, int bossState, long nextSpawnAt
    ) {
        /**
         * A null id counts as not a boss.
         */
        public boolean boss() { return id != null && id.startsWith("boss_"); }
    }

    public record ZoneMarker(String name, double x, double z) {}

    /** Harvesting node marker. */
    public record NodeMarker(
        String name,
        String region,
        double x,
        double z,
        String tag,
        int colour,
        boolean war
    ) {}

    /**
     * Shape of the JSON snapshot; Gson fills components by name, so renaming one stops that field
     * from parsing.
     */
    record ZoneSnapshot(
        String currentZone,
        String currentInstance,
        List<ZoneMarker> zones,
        List<GrindSpotMarker> grindSpots,
        boolean showAreas,
        List<NodeMarker> nodes
    ) {}
}
