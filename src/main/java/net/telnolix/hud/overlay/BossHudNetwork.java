package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Boss çubuğunun ağ tarafı: {@link BossHudPayload} türünü ve alıcısını kaydeder, son durumu
 * {@link BossHudRenderer} için tutar.
 */
@Environment(EnvType.CLIENT)
public final class BossHudNetwork {

    /** Ağ alıcısından yazılır, çizim sırasında okunur. */
    private static volatile BossBar bar;

    private BossHudNetwork() {}

    /** {@link BossHudPayload} türünü istemci tarafında kaydeder. */
    public static void registerPayloads() {
        PayloadTypeRegistry.clientboundPlay().register(BossHudPayload.ID, BossHudPayload.CODEC);
    }

    /** {@link BossHudPayload} alıcısını kaydeder. */
    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(BossHudPayload.ID, (payload, ctx) -> applyJson(payload.json()));
    }

    /** Gösterilen çubuğu kaldırır. */
    public static void reset() { bar = null; }

    /** The boss shown now, or null. */
    static BossBar getBar() { return bar; }

    /**
     * A missing or false "active", or a body that does not parse, removes the bar. A missing name
     * is empty; maxHp is held at 1 or more so the fill never divides by zero.
     */
    static void applyJson(String json) {
        try {
            final JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            if (!o.has("active") || !o.get("active").getAsBoolean()) {
                bar = null;
                return;
            }
            final String name = o.has("name") ? o.get("name").getAsString() : "";
            final float maxHp = Math.max(1.0f, o.has("maxHp") ? o.get("maxHp").getAsFloat() : 1.0f);
            final float hp = o.has("currentHp") ? o.get("currentHp").getAsFloat() : maxHp;
            bar = new BossBar(name, hp, maxHp);
        } catch (RuntimeException ignored) {
            bar = null;
        }
    }

    /** Gösterilen boss'un adı ve canı. */
    record BossBar(String name, float currentHp, float maxHp) {}
}
