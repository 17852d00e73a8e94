/*
 * Keeps the mount wing and horn tuning values as mutable static fields that other code reads and
 * writes directly, and persists them as pretty-printed JSON in t9_mount_config.json under the
 * Fabric config directory. load parses the file into a MountConfigData object and copies each
 * value into the statics. save copies the statics into a new MountConfigData and writes it out,
 * and resetDefaults restores the built-in values and then calls save. Both load and save log
 * failures instead of throwing, so callers carry on with whatever values are in memory.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MountConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("T9MountConfig");
    /**
     * Pretty printing writes one indented field per line, so the saved file stays readable and
     * editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // -- GeckoLib wing controls --
    public static boolean useGeckoLibWings = true;
    public static float geoWingPivotX = 0.0f;
    public static float geoWingPivotY = 13.0f;
    public static float geoWingPivotZ = -4.0f;
    /**
     * load replaces a stored scale that is zero, negative or NaN with 1.0, because NaN fails the >
     * 0 test too.
     */
    public static float geoWingScale = 1.0f;
    public static float geoWingPitch = 0.0f;
    public static float geoWingYaw = 0.0f;
    public static float geoWingRoll = 0.0f;

    // -- Procedural wing tuning --
    public static float wingPivotX = 5.1f;
    public static float wingPivotY = -8.0f;
    public static float wingPivotZ = -12.0f;

    public static float wingPitch = -0.08f;
    public static float wingYaw = -0.03f;
    public static float wingRoll = -0.05f;

    /**
     * load guards these three sizes the same way: a stored wingLength of 0 or -3 becomes 15.0,
     * while 0.5 is kept.
     */
    public static float wingLength = 15.0f;
    public static float wingHeight = 6.0f;
    public static float wingThickness = 1.0f;

    /**
     * Flap values and every pitch, yaw and roll angle are copied from the file with no range
     * check, so negatives pass through unchanged.
     */
    public static float flapAngle = 1.25f;
    public static float flapRoll = 0.55f;

    public static float hornPivotX = 0.0f;
    public static float hornPivotY = -11.0f;
    public static float hornPivotZ = -2.5f;
    public static float hornPitch = -0.25f;
    public static float hornYaw = 0.0f;
    public static float hornRoll = 0.0f;
    public static float hornHeight = 8.0f;
    public static float hornWidth = 2.0f;

    /**
     * Not a field of MountConfigData, so it is never saved or loaded; resetDefaults sets it back
     * to 0.
     */
    public static int testFlapMode = 0;
    /**
     * Neither persisted nor touched by resetDefaults, so it keeps its in-memory value for the
     * running session.
     */
    public static boolean showDebugOverlay = false;

    /**
     * Resolved anew on each load and save from the config directory FabricLoader reports; no path
     * is cached.
     */
    private static java.io.File getConfigFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("t9_mount_config.json").toFile();
    }

    public static void load() {
        try {
            java.io.File file = getConfigFile();
            // With no file, load returns silently and every field keeps its current value.
            if (file.exists()) {
                try (FileReader reader = new FileReader(file)) {
                    // Gson returns null for an empty file, which the null check turns into a
                    // no-op; a key absent from the JSON keeps its MountConfigData initializer
                    // value.
                    MountConfigData data = GSON.fromJson(reader, MountConfigData.class);
                    if (data != null) {
                        useGeckoLibWings = data.useGeckoLibWings;
                        geoWingPivotX = data.geoWingPivotX;
                        geoWingPivotY = data.geoWingPivotY;
                        geoWingPivotZ = data.geoWingPivotZ;
                        geoWingScale = data.geoWingScale > 0 ? data.geoWingScale : 1.0f;
                        geoWingPitch = data.geoWingPitch;
                        geoWingYaw = data.geoWingYaw;
                        geoWingRoll = data.geoWingRoll;

                        wingPivotX = data.wingPivotX;
                        wingPivotY = data.wingPivotY;
                        wingPivotZ = data.wingPivotZ;
                        wingPitch = data.wingPitch;
                        wingYaw = data.wingYaw;
                        wingRoll = data.wingRoll;
                        wingLength = data.wingLength > 0 ? data.wingLength : 15.0f;
                        wingHeight = data.wingHeight > 0 ? data.wingHeight : 6.0f;
                        wingThickness = data.wingThickness > 0 ? data.wingThickness : 1.0f;
                        flapAngle = data.flapAngle;
                        flapRoll = data.flapRoll;
                        hornPivotX = data.hornPivotX;
                        hornPivotY = data.hornPivotY;
                        hornPivotZ = data.hornPivotZ;
                        hornPitch = data.hornPitch;
                        hornYaw = data.hornYaw;
                        hornRoll = data.hornRoll;
                        hornHeight = data.hornHeight > 0 ? data.hornHeight : 8.0f;
                        hornWidth = data.hornWidth > 0 ? data.hornWidth : 2.0f;
                        LOGGER.info("[T9MountConfig] Loaded live config successfully.");
                    }
                }
            }
        } catch (Exception e) {
            // Parsing finishes before any field is assigned, so a malformed file or a read error
            // leaves all statics unchanged and is only logged.
            LOGGER.error("[T9MountConfig] Failed to load config", e);
        }
    }

    public static void save() {
        try {
            java.io.File file = getConfigFile();
            MountConfigData data = new MountConfigData();
            data.useGeckoLibWings = useGeckoLibWings;
            data.geoWingPivotX = geoWingPivotX;
            data.geoWingPivotY = geoWingPivotY;
            data.geoWingPivotZ = geoWingPivotZ;
            data.geoWingScale = geoWingScale;
            data.geoWingPitch = geoWingPitch;
            data.geoWingYaw = geoWingYaw;
            data.geoWingRoll = geoWingRoll;

            data.wingPivotX = wingPivotX;
            data.wingPivotY = wingPivotY;
            data.wingPivotZ = wingPivotZ;
            data.wingPitch = wingPitch;
            data.wingYaw = wingYaw;
            data.wingRoll = wingRoll;
            data.wingLength = wingLength;
            data.wingHeight = wingHeight;
            data.wingThickness = wingThickness;
            data.flapAngle = flapAngle;
            data.flapRoll = flapRoll;
            data.hornPivotX = hornPivotX;
            data.hornPivotY = hornPivotY;
            data.hornPivotZ = hornPivotZ;
            data.hornPitch = hornPitch;
            data.hornYaw = hornYaw;
            data.hornRoll = hornRoll;
            data.hornHeight = hornHeight;
            data.hornWidth = hornWidth;

            // FileWriter replaces any existing contents, and try-with-resources closes the writer,
            // flushing the JSON, before the success message is logged.
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(data, writer);
            }
            LOGGER.info("[T9MountConfig] Saved live config successfully.");
        } catch (Exception e) {
            LOGGER.error("[T9MountConfig] Failed to save config", e);
        }
    }

    /**
     * These values mirror the field initializers above, so changing a default means changing both
     * places. The closing save makes the next load return the defaults too. showDebugOverlay is
     * left as it is.
     */
    public static void resetDefaults() {
        useGeckoLibWings = true;
        geoWingPivotX = 0.0f;
        geoWingPivotY = 13.0f;
        geoWingPivotZ = -4.0f;
        geoWingScale = 1.0f;
        geoWingPitch = 0.0f;
        geoWingYaw = 0.0f;
        geoWingRoll = 0.0f;
        wingPivotX = 5.1f;
        wingPivotY = -8.0f;
        wingPivotZ = -12.0f;
        wingPitch = -0.08f;
        wingYaw = -0.03f;
        wingRoll = -0.05f;
        wingLength = 15.0f;
        wingHeight = 6.0f;
        wingThickness = 1.0f;
        flapAngle = 1.25f;
        flapRoll = 0.55f;
        hornPivotX = 0.0f;
        hornPivotY = -11.0f;
        hornPivotZ = -2.5f;
        hornPitch = -0.25f;
        hornYaw = 0.0f;
        hornRoll = 0.0f;
        hornHeight = 8.0f;
        hornWidth = 2.0f;
        testFlapMode = 0;
        save();
    }

    // POJO for Gson
    public static class MountConfigData {
        /**
         * Gson builds instances through the implicit no-arg constructor, so these initializers are
         * what missing keys load as. geoWingPivotY and geoWingPivotZ start at -4.0 and -3.0 here,
         * not at the 13.0 and -4.0 of the outer fields.
         */
        public boolean useGeckoLibWings = true;
        public float geoWingPivotX = 0.0f;
        public float geoWingPivotY = -4.0f;
        public float geoWingPivotZ = -3.0f;
        public float geoWingScale = 1.0f;
        public float geoWingPitch = 0.0f;
        public float geoWingYaw = 0.0f;
        public float geoWingRoll = 0.0f;
        public float wingPivotX = 5.1f;
        public float wingPivotY = -8.0f;
        public float wingPivotZ = -12.0f;

        public float wingPitch = -0.08f;
        public float wingYaw = -0.03f;
        public float wingRoll = -0.05f;

        public float wingLength = 15.0f;
        public float wingHeight = 6.0f;
        public float wingThickness = 1.0f;

        public float flapAngle = 1.25f;
        public float flapRoll = 0.55f;

        public float hornPivotX = 0.0f;
        public float hornPivotY = -11.0f;
        public float hornPivotZ = -2.5f;
        public float hornPitch = -0.25f;
        public float hornYaw = 0.0f;
        public float hornRoll = 0.0f;
        public float hornHeight = 8.0f;
        public float hornWidth = 2.0f;
    }
}
