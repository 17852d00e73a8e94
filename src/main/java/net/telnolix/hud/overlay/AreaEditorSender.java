/*
 * Client side of the area editor exchange: each send method builds a JSON object whose op field
 * names the action, adding target and id where that action needs them, and hands it to send, which
 * wraps it in an AreaEditorActionPayload. handleResponse parses a view reply and, on the render
 * thread, routes it to an open AreaEditorScreen or opens a new one. Failures on either path are
 * logged, not thrown.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and sends {@link AreaEditorActionPayload} messages, and handles the editor's
 * JSON view replies.
 *
 * <p>All UI mutation in handleResponse is hopped to the render thread via client.execute.
 */
@Environment(EnvType.CLIENT)
public final class AreaEditorSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(AreaEditorSender.class);
    private static final Gson GSON = new Gson();

    /** Largest action payload (bytes) that is sent. */
    static final int MAX_ACTION_BYTES = 30_000;

    private AreaEditorSender() {}

    /** Parses a view reply; opens a new screen or refreshes the open one. */
    public static void handleResponse(String json, Minecraft client) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A missing screen field becomes an empty string, which matches none of the cases
            // below, so such a reply can only update an editor that is already open.
            String screen = root.has("screen") ? root.get("screen").getAsString() : "";
            // Props form replies only go to an already open editor screen.
            if ("props".equals(screen) || "propsSaved".equals(screen)) {
                // The form is parsed before the hop, so a malformed form throws inside the try and
                // is logged; a propsSaved reply carries no form, and its raw root goes to
                // onPropsSaved instead.
                PropsForm form = "props".equals(screen) ? PropsForm.parse(root) : null;
                client.execute(() -> {
                    if (client.gui.screen() instanceof AreaEditorScreen aes) {
                        if (form != null) {
                            aes.applyPropsUpdate(form);
                        } else {
                            aes.onPropsSaved(root);
                        }
                    }
                });
                return;
            }
            AreaEditorModels.View view =
                root.has("view") ? GSON.fromJson(root.get("view"), AreaEditorModels.View.class) : null;
            Boolean ok = root.has("ok") ? root.get("ok").getAsBoolean() : null;
            String message = root.has("message") ? root.get("message").getAsString() : null;
            // A reply without a view is dropped here, so ok and message alone never reach the
            // screen.
            if (view == null) {
                return;
            }
            client.execute(() -> {
                // An open editor is updated in place, with a flag telling it whether this was an
                // open reply; with no editor showing, only an open reply creates a screen and
                // every other reply is ignored.
                if (client.gui.screen() instanceof AreaEditorScreen aes) {
                    aes.updateView(view, "open".equals(screen), ok, message);
                } else if ("open".equals(screen)) {
                    client.gui.setScreen(new AreaEditorScreen(view));
                }
            });
        } catch (Exception e) {
            // Errors thrown while parsing, such as a root that is not an object, are logged and
            // the reply is dropped; errors inside the deferred lambda happen later and are not
            // caught here.
            LOGGER.error("[KNGLCraft HUD] Error parsing area editor view", e);
        }
    }

    public static void sendSave(String target, String id, List<Double> points, PolygonMath.Point anchor) {
        JsonObject j = new JsonObject();
        j.addProperty("op", "save");
        j.addProperty("target", target);
        j.addProperty("id", id);
        JsonArray arr = new JsonArray();
        for (Double v : points) {
            arr.add(v);
        }
        j.add("points", arr);
        // With no anchor the key is left out entirely rather than sent as null.
        if (anchor != null) {
            JsonArray a = new JsonArray();
            a.add(anchor.x());
            a.add(anchor.z());
            j.add("anchor", a);
        }
        send(j);
    }

    public static void sendCreate(String target, String id, String copyId) {
        JsonObject j = new JsonObject();
        j.addProperty("op", "create");
        j.addProperty("target", target);
        j.addProperty("id", id);
        // With a copyId the create action carries a copy key naming it; without one the key is
        // omitted.
        if (copyId != null) {
            j.addProperty("copy", copyId);
        }
        send(j);
    }

    public static void sendDelete(String target, String id) {
        JsonObject j = new JsonObject();
        j.addProperty("op", "delete");
        j.addProperty("target", target);
        j.addProperty("id", id);
        send(j);
    }

    /** Requests the polygon's props form ({@code screen:"props"} reply). */
    public static void sendProps(String target, String id) {
        JsonObject j = new JsonObject();
        j.addProperty("op", "props");
        j.addProperty("target", target);
        j.addProperty("id", id);
        send(j);
    }

    /**
     * Writes back the filled props form together with the form revision {@code rev}.
     * The values travel gzipped+Base64. Returns false without sending if the action is
     * larger than {@link #MAX_ACTION_BYTES}.
     */
    public static boolean sendSaveProps(String target, String id, JsonObject values, String rev) {
        JsonObject j = new JsonObject();
        j.addProperty("op", "saveProps");
        j.addProperty("target", target);
        j.addProperty("id", id);
        j.addProperty("rev", rev);
        j.addProperty("valuesGz", toGzipBase64(values.toString()));
        // The limit applies to the whole serialized action in UTF-8 bytes, op, target, id and rev
        // included, so a packed value just under 30,000 bytes still fails once the other fields
        // are added.
        if (j.toString().getBytes(StandardCharsets.UTF_8).length > MAX_ACTION_BYTES) {
            return false; // still too large even packed — do not send
        }
        send(j);
        return true;
    }

    /** JSON string → Base64(gzip(UTF-8)). */
    static String toGzipBase64(String json) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                // Closing the gzip stream at the end of this try block writes its trailer, so the
                // bytes are read from bos only afterwards; reading them inside the block would
                // give an incomplete stream.
                gz.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(bos.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e); // ByteArrayOutputStream does not throw
        }
    }

    public static void sendRefresh(String target, String id) {
        JsonObject j = new JsonObject();
        j.addProperty("op", "refresh");
        j.addProperty("target", target);
        // Without an id the refresh action carries only op and target.
        if (id != null) {
            j.addProperty("id", id);
        }
        send(j);
    }

    public static void sendClosed() {
        JsonObject j = new JsonObject();
        j.addProperty("op", "closed");
        send(j);
    }

    /**
     * Every action passes through here; a failed send is logged as a warning and the caller is not
     * told.
     */
    private static void send(JsonObject action) {
        try {
            ClientPlayNetworking.send(new AreaEditorActionPayload(action.toString()));
        } catch (Exception e) {
            LOGGER.warn("[KNGLCraft HUD] area editor action not sent: {}", e.toString());
        }
    }
}
