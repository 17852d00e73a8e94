/*
 * Carries node war traffic on the client. An incoming view JSON whose screen is "result" is parsed
 * into a static field, and the result screen is then opened on the client thread; other screens
 * are ignored. Outgoing actions become a small JSON object sent as a payload.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Handles node war view packets and sends node war actions. */
@Environment(EnvType.CLIENT)
public final class NodeWarClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeWarClient.class);
    private static final Gson GSON = new Gson();

    /**
     * Written from the packet handler before the screen is opened through mc.execute, so it is
     * volatile across those threads.
     */
    static volatile NodeWarData.NodeWarResult result;

    private NodeWarClient() {
    }

    /**
     * Handles a nodewar view packet; a "result" view opens the result screen.
     */
    public static void handleViewPacket(final String json, final Minecraft mc) {
        try {
            final JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            final String screen = root.has("screen") ? root.get("screen").getAsString() : "";
            if ("result".equals(screen)) {
                // The result is stored before the screen is scheduled, so it is already set when
                // the screen is created.
                result = GSON.fromJson(root.get("view"), NodeWarData.NodeWarResult.class);
                mc.execute(() -> mc.gui.setScreen(new NodeWarResultScreen()));
            }
        } catch (Exception e) {
            // Malformed JSON or a mismatched view is only logged; the packet is dropped.
            LOGGER.error("[KNGLCraft HUD] Error parsing nodewar view", e);
        }
    }

    /** Sends an interaction back to the server. */
    public static void sendAction(final String op, final String kind, final String id, final String arg) {
        final JsonObject o = new JsonObject();
        o.addProperty("op", op);
        // Null arguments are left out, so sendAction("clan", null, null, "join") sends
        // {"op":"clan","arg":"join"}.
        if (kind != null) o.addProperty("kind", kind);
        if (id != null) o.addProperty("id", id);
        if (arg != null) o.addProperty("arg", arg);
        ClientPlayNetworking.send(new NodeWarViewActionPayload(o.toString()));
    }

}
