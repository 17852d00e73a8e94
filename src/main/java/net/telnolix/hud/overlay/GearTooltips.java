/*
 * Adds a comparison line to the tooltip of any item whose custom data holds an AP value, measured
 * against what the local player has in the slot that item would occupy. The tooltip callback reads
 * the custom data of both stacks, picks the slot through getSlot, and appends a header plus one
 * line of per-stat differences and their sum. Nothing is added when there is no player, no AP key
 * or no matching slot, or when the hovered stack is the one already equipped.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Tooltip addition for gear carrying AP/DP custom data: shows how its AP/DP compare with what the
 * player currently has equipped in the matching slot (weapons against the main hand, armor pieces
 * against their armor slot).
 */
@Environment(EnvType.CLIENT)
public final class GearTooltips {
    private GearTooltips() {
    }

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            Minecraft client = Minecraft.getInstance();
            // With no player there is no equipment to compare against, so the tooltip stays
            // unchanged.
            if (client.player == null) {
                return;
            }
            CompoundTag item = getCustomTag(stack);
            if (item == null || !item.contains("kngl_item_ap")) {
                return;
            }
            EquipmentSlot slot = getSlot(item, stack);
            if (slot == null) {
                return;
            }
            ItemStack worn = client.player.getItemBySlot(slot);
            // This is a reference check: the exact stack already equipped would only be compared
            // with itself, so it gets no comparison.
            if (worn == stack) {
                return;
            }
            CompoundTag wornItem = getCustomTag(worn);
            int ap = item.getIntOr("kngl_item_ap", 0);
            int dp = item.getIntOr("kngl_item_dp", 0);
            // An empty or untagged worn slot counts as zero on both stats, so the deltas equal the
            // hovered item's own values.
            int wornAp = wornItem == null ? 0 : wornItem.getIntOr("kngl_item_ap", 0);
            int wornDp = wornItem == null ? 0 : wornItem.getIntOr("kngl_item_dp", 0);
            int deltaAp = ap - wornAp;
            int deltaDp = dp - wornDp;

            lines.add(Component.empty());
            lines.add(Component.translatable(worn.isEmpty() ? "knglcraft.tooltip.vs_empty" : "knglcraft.tooltip.vs_worn").withStyle(ChatFormatting.DARK_GRAY));

            StringBuilder delta = new StringBuilder();
            // A stat appears only when either side has it nonzero. For example, AP 12 against a
            // worn 9 gives +3 AP, and DP 5 against a worn 7 gives -2 DP.
            if (ap != 0 || wornAp != 0) {
                delta.append(formatStat("AP", deltaAp)).append("  ");
            }
            if (dp != 0 || wornDp != 0) {
                delta.append(formatStat("DP", deltaDp)).append("  ");
            }
            // This is the sum of both deltas, which is 1 in the example above and shows as "GS
            // +1". A zero sum shows without a number.
            int deltaGs = deltaAp + deltaDp;
            String gs = deltaGs > 0 ? "\u00A7a\u25B2 GS +" + deltaGs : deltaGs < 0 ? "\u00A7c\u25BC GS " + deltaGs : "\u00A77= GS";
            delta.append(gs);
            lines.add(Component.literal(delta.toString().trim()));
        });
    }

    private static String formatStat(String label, int delta) {
        // Positive deltas get an explicit plus sign, while negative ones already carry their minus
        // sign from the integer-to-string conversion.
        return delta > 0 ? "\u00A7a+" + delta + " " + label : delta < 0 ? "\u00A7c" + delta + " " + label : "\u00A77\u00B10 " + label;
    }

    private static CompoundTag getCustomTag(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag();
    }

    /** Which equipment slot the item compares against: weapons the main hand, armor pieces by their
     * id suffix; anything else has no slot. */
    private static EquipmentSlot getSlot(CompoundTag item, ItemStack stack) {
        if (item.contains("telnolix_weapon_id")) {
            return EquipmentSlot.MAINHAND;
        }
        // A missing armor id becomes an empty string, which matches no suffix and so falls through
        // to null.
        String armor = item.getStringOr("telnolix_armor_id", "");
        if (armor.endsWith("_helmet")) {
            return EquipmentSlot.HEAD;
        }
        if (armor.endsWith("_chestplate")) {
            return EquipmentSlot.CHEST;
        }
        if (armor.endsWith("_leggings")) {
            return EquipmentSlot.LEGS;
        }
        if (armor.endsWith("_boots")) {
            return EquipmentSlot.FEET;
        }
        return null;
    }
}
