/*
 * Adds comparison lines under the tooltip of any item whose custom data has an AP value, measured
 * against what the local player wears in the matching slot. The item's weapon or armor id picks
 * the slot. Copies of both stacks' custom data are then read, and the AP, DP and combined
 * differences are formatted with colored signs.
 */
package net.telnolix.hud.inventory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

@Environment(EnvType.CLIENT)
public final class GearCompareTooltip {
    private GearCompareTooltip() {}

    /**
     * Registers the tooltip listener. The lambda runs for every tooltip and adds nothing when
     * there is no player, no AP key or no known slot.
     */
    public static void init() {
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            Player player = Minecraft.getInstance().player;
            if (player == null) return;
            CompoundTag tag = tag(stack);
            if (tag == null || !tag.contains("kngl_item_ap")) return;
            EquipmentSlot slot = slotOf(tag, stack);
            if (slot == null) return;
            ItemStack equipped = player.getItemBySlot(slot);
            // This is an identity check: hovering the very stack that is worn would compare it
            // with itself, so no lines are added.
            if (equipped == stack) return;
            CompoundTag et = tag(equipped);

            int gsAp = tag.getIntOr("kngl_item_ap", 0);
            int gsDp = tag.getIntOr("kngl_item_dp", 0);
            // An empty slot, or one without custom data, gives a null tag here, so its stats count
            // as zero.
            int eAp = et == null ? 0 : et.getIntOr("kngl_item_ap", 0);
            int eDp = et == null ? 0 : et.getIntOr("kngl_item_dp", 0);
            int dAp = gsAp - eAp;
            int dDp = gsDp - eDp;

            lines.add(Component.empty());
            lines.add(Component.literal(equipped.isEmpty()
                    ? "§8── Boş yuvaya göre ──"
                    : "§8── Giydiğine göre ──"));
            StringBuilder sb = new StringBuilder();
            // A stat segment appears only when either item has a nonzero value for that stat,
            // while the GS total is always shown.
            if (gsAp != 0 || eAp != 0) sb.append(delta("AP", dAp)).append("  ");
            if (gsDp != 0 || eDp != 0) sb.append(delta("DP", dDp)).append("  ");
            // For example, AP 12 against 10 and DP 3 against 5 give dAp 2 and dDp -2, so dGs is 0
            // and the neutral GS text is chosen.
            int dGs = dAp + dDp;
            sb.append(dGs > 0 ? "§a▲ GS +" + dGs : dGs < 0 ? "§c▼ GS " + dGs : "§7= GS");
            lines.add(Component.literal(sb.toString().trim()));
        });
    }

    /**
     * Formats one signed difference with its label, and zero becomes ±0 in a neutral color.
     */
    private static String delta(String s, int v) {
        return v > 0 ? "§a+" + v + " " + s : v < 0 ? "§c" + v + " " + s : "§7±0 " + s;
    }

    private static CompoundTag tag(ItemStack s) {
        if (s == null || s.isEmpty()) return null;
        CustomData d = s.get(DataComponents.CUSTOM_DATA);
        return d == null ? null : d.copyTag();
    }

    /**
     * A weapon id wins over any armor id. An armor id without one of the four suffixes, or no
     * armor id at all, yields null and suppresses the comparison.
     */
    private static EquipmentSlot slotOf(CompoundTag tag, ItemStack stack) {
        if (tag.contains("telnolix_weapon_id")) return EquipmentSlot.MAINHAND;
        String armorId = tag.getStringOr("telnolix_armor_id", "");
        if (armorId.endsWith("_helmet")) return EquipmentSlot.HEAD;
        if (armorId.endsWith("_chestplate")) return EquipmentSlot.CHEST;
        if (armorId.endsWith("_leggings")) return EquipmentSlot.LEGS;
        if (armorId.endsWith("_boots")) return EquipmentSlot.FEET;
        return null;
    }
}
