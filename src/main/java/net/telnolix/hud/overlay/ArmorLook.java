package net.telnolix.hud.overlay;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Sunucudan gelen zırh görünümü: oyuncunun giydiği zırhın yerine çizilecek öğeler.
 *
 * <p>Görünüm yalnızca oyuncunun o slotta görünen bir zırhı varsa uygulanır.
 */
public final class ArmorLook {
	private ArmorLook() {
	}

	private static final EquipmentSlot[] SLOTS = {
		EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
	};
	/**
	 * decode and clear swap in a new array rather than editing this one, so a reader holding a
	 * reference sees one consistent set.
	 */
	private static volatile ItemStack[] look = new ItemStack[4];

	/** Görünüm öğesi (0 baş, 1 göğüs, 2 bacak, 3 ayak); null = yok. */
	public static ItemStack getLook(int indeks) {
		// Valid indices are 0 to 3; any other index throws.
		return look[indeks];
	}

	public static void clear() {
		look = new ItemStack[4];
	}

	/** Bayt dizisini çözer: ilk bayt dolu slotların bayrakları, ardından her dolu slot için bir öğe. */
	public static void decode(byte[] gövde, RegistryAccess registryAccess) {
		ItemStack[] y = new ItemStack[4];
		// Null or empty input, or missing registries, clears every slot.
		if (gövde != null && gövde.length > 0 && registryAccess != null) {
			RegistryFriendlyByteBuf b = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(gövde), registryAccess);
			// Bits 0 to 3 map to head, chest, legs and feet. For example, 0b0101 is followed by
			// the head item, then the legs item. Higher bits are ignored.
			int b0 = b.readByte();
			for (int i = 0; i < 4; i++)
				if ((b0 & (1 << i)) != 0) y[i] = ItemStack.OPTIONAL_STREAM_CODEC.decode(b);
		}
		// Assigned only after every item decodes, so a decode failure keeps the previous look.
		look = y;
	}

	/** Görünümü oyuncunun render state'ine uygular. */
	public static void applyLook(AbstractClientPlayer oyuncu, AvatarRenderState state) {
		ItemStack[] g = look;
		// Applies only where the player already shows armor. If the look item cannot render in
		// that slot, the slot goes empty.
		if (g[1] != null && !state.chestEquipment.isEmpty())
			state.chestEquipment = filterVisible(g[1], EquipmentSlot.CHEST);
		if (g[2] != null && !state.legsEquipment.isEmpty())
			state.legsEquipment = filterVisible(g[2], EquipmentSlot.LEGS);
		if (g[3] != null && !state.feetEquipment.isEmpty())
			state.feetEquipment = filterVisible(g[3], EquipmentSlot.FEET);
		ItemStack baş = g[0];
		// Checks the real head slot, because a worn head item that is not armor may not be in
		// headEquipment.
		if (baş != null && !oyuncu.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
			// Cleared so a worn skull is not drawn under the look.
			state.wornHeadType = null;
			state.wornHeadProfile = null;
			if (HumanoidArmorLayer.shouldRender(baş, EquipmentSlot.HEAD)) {
				state.headEquipment = baş;
				state.headItem.clear();
			} else {
				// Zırh olarak çizilemeyen baş öğesi, baş öğesi olarak çizilir.
				state.headEquipment = ItemStack.EMPTY;
				Minecraft.getInstance().getItemModelResolver()
					.updateForLiving(state.headItem, baş, ItemDisplayContext.HEAD, oyuncu);
			}
		}
	}

	private static ItemStack filterVisible(ItemStack öğe, EquipmentSlot yuva) {
		return HumanoidArmorLayer.shouldRender(öğe, yuva) ? öğe : ItemStack.EMPTY;
	}
}
