package net.telnolix.hud.overlay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Oyuncunun kendi kanat modelini (sunucudan gelen JSON ile) ve eğilme animasyonunu tutar.
 */
public final class WingManager {
	private WingManager() {
	}

	/** Kanat modeli, onu taşıyan öğe ve konum/ölçek/eğilme ayarları. */
	public record WingConfig(Identifier model, ItemStack stack, float x, float y, float z,
							 float scale, float yaw, float sneakPitch, float sneakZ, int interp) {
	}

	/**
	 * Replaced only as a whole object, so readers take one consistent snapshot.
	 */
	private static volatile WingConfig wing;
	// Eğilme animasyonunun değeri (0..1) ve bir önceki tikteki değeri.
	private static float sneak, sneakO;

	public static WingConfig getWing() {
		return wing;
	}

	/** Kanat ayarını ve eğilme durumunu sıfırlar. */
	public static void clear() {
		wing = null;
		sneak = sneakO = 0;
	}

	/**
	 * Sunucu JSON'unu okur ve kanat öğesini oluşturur; model yoksa kanat kaldırılır.
	 */
	public static void load(String json) {
		// Null or blank input becomes {} and removes the wing. Parse errors are not caught here
		// and reach the caller.
		JsonObject j = JsonParser.parseString(json == null || json.isBlank() ? "{}" : json).getAsJsonObject();
		JsonElement mEl = j.get("model");
		// An unparsable identifier is treated like a missing model.
		Identifier model = mEl == null || mEl.isJsonNull() ? null : Identifier.tryParse(mEl.getAsString());
		if (model == null) {
			wing = null;
			return;
		}
		// Paper carries the model through ITEM_MODEL, so any model can render as this item.
		ItemStack stack = new ItemStack(Items.PAPER);
		stack.set(DataComponents.ITEM_MODEL, model);
		// A negative interp is clamped to 0, which means instant.
		wing = new WingConfig(model, stack,
			readFloat(j, "x", 0f), readFloat(j, "y", -0.3f), readFloat(j, "z", 0f), readFloat(j, "scale", 1f),
			readFloat(j, "yaw", 0f), readFloat(j, "sneakPitch", 28.6f), readFloat(j, "sneakZ", 0.15f),
			j.has("interp") ? Math.max(0, j.get("interp").getAsInt()) : 3);
	}

	private static float readFloat(JsonObject j, String k, float def) {
		JsonElement e = j.get(k);
		return e == null || e.isJsonNull() ? def : e.getAsFloat();
	}

	/**
	 * Eğilme değerini her tik 1/interp adımla hedefe yaklaştırır. interp=0 = anında geçiş.
	 */
	public static void tick(Minecraft mc) {
		// The previous value is saved before updating, so rendering can lerp between ticks.
		sneakO = sneak;
		WingConfig e = wing;
		float hedef = mc.player != null && mc.player.isCrouching() ? 1f : 0f;
		// interp 3 gives a step of 1/3, reaching a full crouch in three ticks. With no wing the
		// value snaps.
		float step = e == null || e.interp() <= 0 ? 1f : 1f / e.interp();
		// This steps toward the target without overshooting it.
		sneak = hedef > sneak ? Math.min(hedef, sneak + step) : Math.max(hedef, sneak - step);
	}

	/** Kanadın çizilmemesi gereken durumlar (izleyici, görünmez, ölü, yüzme, uçma, uyku, fırlama). */
	static boolean isWingHidden(AbstractClientPlayer avatar) {
		Pose poz = avatar.getPose();
		return avatar.isSpectator() || avatar.isInvisible() || avatar.isDeadOrDying()
			|| poz == Pose.SWIMMING || poz == Pose.FALL_FLYING
			|| poz == Pose.SLEEPING || poz == Pose.SPIN_ATTACK;
	}

	/** Kanadı yalnızca yerel oyuncunun render state'ine yazar; diğer durumlarda temizler. */
	public static void applyToState(AbstractClientPlayer avatar, AvatarRenderState state, float partialTick) {
		if (!(state instanceof OwnWingAccess access)) return;
		WingConfig e = wing;
		// Both are cleared; WingRenderLayer needs the config and the item, so it skips this state.
		if (e == null || !avatar.isLocalPlayer() || isWingHidden(avatar)) {
			access.kngl$setOwnWing(null, 0f);
			access.kngl$ownWingItem().clear();
			return;
		}
		// Interpolating by partialTick smooths the sneak pose between ticks.
		access.kngl$setOwnWing(e, Mth.lerp(partialTick, sneakO, sneak));
		Minecraft.getInstance().getItemModelResolver()
			.updateForNonLiving(access.kngl$ownWingItem(), e.stack(), ItemDisplayContext.HEAD, avatar);
	}
}
