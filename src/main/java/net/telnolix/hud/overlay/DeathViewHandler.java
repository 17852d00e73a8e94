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

/**
 * Client side of the server-driven death screen.
 * The server pushes a fully prepared view model; this class only parses it,
 * shows the {@link DeathScreen} and forwards button presses back.
 */
@Environment(EnvType.CLIENT)
public final class DeathViewHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeathViewHandler.class);
    private static final Gson GSON = new Gson();

    /** Latest pushed death view and the local moment it was received. */
    static volatile DeathModel.DeathInfo death;
    /**
     * Volatile because the handler writes these fields outside the client thread, which it hands
     * off to through execute.
     */
    static volatile long deathAt;

    private DeathViewHandler() {}

    /** Handles a screen packet sent by the server. */
    public static void handleScreenPacket(String json, Minecraft client) {
        try {
            JsonObject packet = JsonParser.parseString(json).getAsJsonObject();
            // A missing "screen" field becomes "", which the default branch ignores.
            String screen = packet.has("screen") ? packet.get("screen").getAsString() : "";
            switch (screen) {
                case "death" -> {
                    // The model is stored before the screen opens. If a death screen is already
                    // open, it keeps showing and reads the new model.
                    death = GSON.fromJson(packet.get("view"), DeathModel.DeathInfo.class);
                    deathAt = System.currentTimeMillis();
                    client.execute(() -> {
                        // Only open the screen if it is not already showing.
                        if (!(client.gui.screen() instanceof DeathScreen)) {
                            client.gui.setScreen(new DeathScreen());
                        }
                    });
                }
                case "close" -> client.execute(() -> {
                    if (client.gui.screen() instanceof DeathScreen screenInstance) {
                        screenInstance.closeFromServer();
                    }
                });
                default -> { }
            }
        } catch (Exception e) {
            LOGGER.error("[KNGLCraft HUD] Error parsing death view", e);
        }
    }

    /** Sends a button press to the server view controller. */
    public static void sendOp(String op, String kind, String id) {
        JsonObject payload = new JsonObject();
        payload.addProperty("op", op);
        // Null kind or id values are left out of the JSON rather than sent as null.
        if (kind != null) {
            payload.addProperty("kind", kind);
        }
        if (id != null) {
            payload.addProperty("id", id);
        }
        ClientPlayNetworking.send(new DeathViewActionPayload(payload.toString()));
    }

    /** Seconds left of the view's wait period, 0 when there is none or it has passed. */
    static int remainingRespawnSeconds() {
        // Read once into a local variable so that a concurrent update cannot split the check from
        // the use.
        DeathModel.DeathInfo info = death;
        if (info == null || info.waitSeconds() <= 0) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - deathAt;
        long remaining = info.waitSeconds() * 1000L - elapsed;
        // Rounds up. For example, 2500 ms left gives 3 s, and anything at or below 0 gives 0.
        return (int) Math.max(0, (remaining + 999) / 1000);
    }

    /**
     * Seconds left of the view's countdown, which only starts running once
     * the wait period has passed.
     */
    static int remainingDisplaySeconds() {
        DeathModel.DeathInfo info = death;
        if (info == null) {
            return 0;
        }
        // The countdown starts after the wait. For example, with a wait of 5, 10 seconds and 12 s
        // elapsed, 7 s have counted and 3 are left.
        long elapsed = Math.max(0, System.currentTimeMillis() - deathAt
                - Math.max(0, info.waitSeconds()) * 1000L);
        return (int) Math.max(0, info.seconds() - elapsed / 1000);
    }
}
