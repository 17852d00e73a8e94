/*
 * Registers the dungeon view and dungeon action payload types, receives DungeonViewPayload
 * messages and keeps the latest DungeonView in a shared static field. handle parses each message:
 * screen=menu stores the view and then, on the client thread, opens or refreshes
 * DungeonGateScreen. screen=close closes that screen if it is showing. sendStart sends a start
 * request, and clear drops the stored view.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * İstemci tarafı zindan görünümü alıcısı: sunucunun gönderdiği
 * {@code screen=menu} mesajı görünümü günceller (ve istenirse ekranı açar),
 * {@code screen=close} açık ekranı kapatır. Başlatma isteği de buradan gider.
 */
@Environment(EnvType.CLIENT)
public final class LairNetworking {

	private static final Logger LOGGER = LoggerFactory.getLogger(LairNetworking.class);
	private static final Gson GSON = new Gson();

	/**
	 * Volatile so a view written in handle is visible to other threads; null before the first menu
	 * message and after clear.
	 */
	static volatile DungeonView view;

	private LairNetworking() {}

	/** Paket tiplerini kaydet. */
	public static void registerPayloads() {
		PayloadTypeRegistry.clientboundPlay().register(
			DungeonViewPayload.ID, DungeonViewPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(
			DungeonActionPayload.ID, DungeonActionPayload.CODEC);
	}

	/** Alıcıyı bağla. */
	public static void registerReceivers() {
		ClientPlayNetworking.registerGlobalReceiver(DungeonViewPayload.ID,
			(p, ctx) -> handle(p.json(), ctx.client()));
	}

	static void handle(String json, Minecraft mc) {
		try {
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			// A message without a screen key maps to the empty string and reaches the no-op
			// default.
			switch (obj.has("screen") ? obj.get("screen").getAsString() : "") {
				case "menu" -> {
					// The view is stored before the client-thread task runs, so a screen opened or
					// refreshed there sees the new data.
					view = GSON.fromJson(obj.get("view"), DungeonView.class);
					boolean open = obj.has("open") && obj.get("open").getAsBoolean();
					mc.execute(() -> {
						// When open is set but the gate screen is already showing, this test fails
						// and the else branch refreshes it instead.
						if (open && !(mc.gui.screen() instanceof DungeonGateScreen)) {
							mc.gui.setScreen(new DungeonGateScreen());
						} else if (mc.gui.screen() instanceof DungeonGateScreen screen) {
							// Ekran zaten açıksa yeni görünümle yenile.
							screen.refresh();
						}
					});
				}
				case "close" -> mc.execute(() -> {
					if (mc.gui.screen() instanceof DungeonGateScreen) {
						mc.gui.setScreen(null);
					}
				});
				default -> {
				}
			}
		} catch (Exception e) {
			// Any parse or type error is logged and not rethrown.
			LOGGER.error("[KNGLCraft HUD] Error parsing dungeon view", e);
		}
	}

	/** Sunucuya başlatma isteği gönder (JSON {@code {op=start, mode, difficulty}}). */
	static void sendStart(String mode, String difficulty) {
		JsonObject json = new JsonObject();
		json.addProperty("op", "start");
		json.addProperty("mode", mode);
		json.addProperty("difficulty", difficulty);
		ClientPlayNetworking.send(new DungeonActionPayload(json.toString()));
	}

	public static void clear() { view = null; }
}
