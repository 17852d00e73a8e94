/*
 * Keeps client-side minimap state in static fields: the zone name, the instance name, the zone and
 * grind-spot marker lists, and a poly-mode flag. parsePayload fills this state from an incoming
 * string that is either JSON or a plain zone name, and reset puts back the defaults. The getters
 * and isBlockInteractionAllowed read the same fields, so what they return depends on the last
 * payload applied. No locking is shown around these fields.
 */
package net.telnolix.hud.minimap;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MinimapData {
    private static final Gson GSON = new Gson();
    private static String currentZoneName = "Gravehollow";
    private static String currentInstanceName = "spawn";
    private static List<ZoneMarker> zoneMarkers = new ArrayList<>();
    private static List<GrindSpotMarker> grindSpotMarkers = new ArrayList<>();

    public static String getCurrentZoneName() {
        return currentZoneName;
    }

    /**
     * A null or empty instance name falls back to "spawn", so callers such as isSkyBlockIsland
     * never get null from here.
     */
    public static String getCurrentInstanceName() {
        return currentInstanceName != null && !currentInstanceName.isEmpty() ? currentInstanceName : "spawn";
    }
    
    /**
     * Returns the live list; parsePayload and reset replace the reference instead of changing the
     * list in place, so a caller that kept an older reference still sees the older markers.
     */
    public static List<ZoneMarker> getZoneMarkers() {
        return zoneMarkers;
    }

    public static List<GrindSpotMarker> getGrindSpotMarkers() {
        return grindSpotMarkers;
    }

    /**
     * Accepts either a JSON zone payload or a plain zone name; anything that
     * cannot be parsed as JSON is taken as the zone name.
     */
    public static void parsePayload(String payload) {
        if (payload == null || payload.isEmpty()) return;
        
        try {
            // Only payloads whose first character is "{" are tried as JSON; JSON with leading
            // whitespace skips this branch and is stored whole as the zone name.
            if (payload.startsWith("{")) {
                 ZonePayload envelope = GSON.fromJson(payload, ZonePayload.class);
                 // Fields absent from the JSON stay null and leave their state as it was, so
                 // {"currentZone":"A"} changes only the zone name and keeps the current markers.
                 if (envelope != null) {
                     if (envelope.currentZone != null && !envelope.currentZone.isEmpty()) {
                         currentZoneName = envelope.currentZone;
                     }
                     if (envelope.currentInstance != null && !envelope.currentInstance.isEmpty()) {
                         if (!envelope.currentInstance.equalsIgnoreCase(currentInstanceName)) {
                         }
                         currentInstanceName = envelope.currentInstance;
                     }
                     if (envelope.zones != null) {
                         zoneMarkers = envelope.zones;
                     }
                     if (envelope.grindSpots != null) {
                         grindSpotMarkers = envelope.grindSpots;
                     }
                     // Returning here stops the raw JSON text from being stored as the zone name
                     // below.
                     return; 
                 }
            }
        } catch (Exception ignored) {
        }

        // Reached for plain text, for JSON that throws while parsing, and for a parse that yields
        // null; for example "Mines" sets the zone to "Mines" and leaves the instance and markers
        // as they were.
        currentZoneName = payload;
    }
    
    public static void reset() {
        currentZoneName = "Gravehollow";
        currentInstanceName = "spawn";
        zoneMarkers = new ArrayList<>();
        grindSpotMarkers = new ArrayList<>();
        // Clearing poly mode here makes isBlockInteractionAllowed depend only on the default names
        // until setPolyMode is called again.
        polyMode = false;
    }

    private static boolean polyMode = false;

    public static boolean isPolyMode() {
        return polyMode;
    }

    public static void setPolyMode(boolean mode) {
        polyMode = mode;
    }

    /**
     * Returns true if the current player's location looks like a SkyBlock island.
     * This is used to enable minimap block interaction
     * without requiring poly mode.
     */
    public static boolean isSkyBlockIsland() {
        // The instance name is checked before the zone name, and a case-insensitive substring
        // match in either one returns true; for example, the instance "my_Island_2" matches
        // "island".
        String instance = getCurrentInstanceName();
        if (instance != null) {
            String lower = instance.toLowerCase();
            if (lower.contains("skyblock") || lower.contains("island") || lower.contains("ada")) {
                return true;
            }
        }
        String zone = getCurrentZoneName();
        if (zone != null) {
            String lower = zone.toLowerCase();
            if (lower.contains("skyblock") || lower.contains("island") || lower.contains("ada")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if minimap block interaction is allowed
     * in the current context: either poly mode is enabled or we are on a SkyBlock island.
     */
    public static boolean isBlockInteractionAllowed() {
        return polyMode || isSkyBlockIsland();
    }

    public record ZoneMarker(String name, double x, double z) {}

    public record GrindSpotMarker(
            String id,
            String name,
            String instanceName,
            double x,
            double y,
            double z,
            int recAp,
            int recDp,
            int recLevel,
            String zoneType
    ) {}

    /**
     * The JSON payload is read into this record, so its component names must match the JSON keys.
     */
    private record ZonePayload(
            String currentZone,
            String currentInstance,
            List<ZoneMarker> zones,
            List<GrindSpotMarker> grindSpots
    ) {
    }
}
