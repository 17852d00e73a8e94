/*
 * Draws the active loot notifications as a stack of cards in the lower right of the HUD. render
 * takes the entries from ClientLootData, which prunes expired ones on read. For each entry it
 * derives a slide-in position and a fade alpha from the entry's age, then draws a dark backing, a
 * rarity-colored accent bar from parseColor, a title, and an amount line followed by the item
 * name. resolveItemDisplayName chooses the item text: a custom name first, then the registry
 * item's own name, then a cleaned-up raw name.
 */
package net.telnolix.hud.loot;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class LootNotificationRenderer {

    public static void render(GuiGraphicsExtractor extractor, ClientLootData data) {
        if (data == null) return;
        List<ClientLootData.LootEntry> entries = data.getActiveEntries();
        if (entries.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden() || mc.player == null) return;

        Font font = mc.font;
        int screenW = extractor.guiWidth();
        int screenH = extractor.guiHeight();

        // Stack configuration
        int entryW = 165;
        int entryH = 22;
        int offsetX = screenW - entryW - 10;
        // The bottom card's top edge sits 65 px above the screen bottom; for example, a GUI height
        // of 240 gives 175.
        int offsetY = screenH - 65;

        for (int i = 0; i < entries.size(); i++) {
            ClientLootData.LootEntry e = entries.get(i);
            double age = e.getAgeSeconds();
            // Age is checked again because time passes between pruning in getActiveEntries and
            // drawing.
            if (age > 4.0) continue;

            // Smooth slide-in from right edge
            double slideAnim = 1.0;
            int startX = offsetX;
            // For the first 0.3 s, x moves from 50 px past the right edge to offsetX with a cubic
            // ease-out. For example, at age 0.15 the value t is 0.5, so slideAnim = 1 − 0.5³ =
            // 0.875 and the card is 87.5% of the way in.
            if (age < 0.3) {
                // Slide-in cubic ease-out
                double t = age / 0.3;
                slideAnim = 1.0 - Math.pow(1.0 - Math.min(1.0, t), 3.0);
                startX = (int) (screenW + 50 + (offsetX - (screenW + 50)) * slideAnim);
            }

            // Fade out near end
            float alpha = 1.0f;
            // Alpha falls linearly from 1 at 3.2 s to 0 at 4.0 s; at age 3.6 it is 0.5.
            if (age > 3.2) {
                alpha = (float) ((4.0 - age) / 0.8);
                if (alpha < 0.0f) alpha = 0.0f;
            }

            // Alpha scales the top byte. At alpha 0.5 the backing gets (int)(0xD5 × 0.5) = 106 =
            // 0x6A.
            int argbBg = (int) (alpha * 0xD5) << 24 | 0x0A0D14; // Deep glass backing
            // The accent bar takes its RGB from the entry's hex color and its opacity from the
            // current alpha.
            int argbBorder = parseColor(e.getRarityColor(), (int) (alpha * 0xFF) << 24);

            // Cards stack upward with a 26 px pitch (22 px height plus a 4 px gap). Index 0, the
            // oldest, is at the bottom, and entry 1 is at offsetY − 26.
            int drawY = offsetY - i * (entryH + 4);
            int drawEnd = startX + entryW;
            int drawBottom = drawY + entryH;

            // Fill card background
            extractor.fill(startX, drawY, drawEnd, drawBottom, argbBg);

            // Draw rarity accent bar on the left
            extractor.fill(startX, drawY, startX + 3, drawBottom, argbBorder);

            // Draw a stylish top-light border
            extractor.fill(startX + 3, drawY, startX + entryW, drawY + 1, (int) (alpha * 0x40) << 24 | 0xFFFFFF);

            // Text color rendering
            int argbTitleText = (int) (alpha * 0xFF) << 24 | 0xF1C40F; // Gold/Yellow title
            int argbAmtText = (int) (alpha * 0xFF) << 24 | 0x2ECC71; // Green amount
            int argbItemText = (int) (alpha * 0xFF) << 24 | 0xFFFFFF; // White/plain item name

            String title = "✦ Eşya düşürüldü";
            extractor.text(font, Component.literal(title), startX + 7, drawY + 3, argbTitleText, true);

            String amtPrefix = "+" + e.getAmount() + "x ";
            extractor.text(font, Component.literal(amtPrefix), startX + 7, drawY + 12, argbAmtText, true);

            // Resolve safe item name
            Component displayComponent = resolveItemDisplayName(e);
            int prefixW = font.width(amtPrefix);

            // Clip if overflowing card
            int itemMaxW = entryW - (7 + prefixW + 6);
            int textW = font.width(displayComponent.getString());
            if (textW > itemMaxW) {
                // Trimming to the width minus that of ".." keeps the text, with the suffix added,
                // inside itemMaxW.
                String trimmed = font.plainSubstrByWidth(displayComponent.getString(), itemMaxW - font.width(".."));
                extractor.text(font, Component.literal(trimmed + ".."), startX + 7 + prefixW, drawY + 12, argbItemText, true);
            } else {
                extractor.text(font, displayComponent, startX + 7 + prefixW, drawY + 12, argbItemText, true);
            }
        }
    }

    /**
     * Returns an empty component for a null entry. Otherwise the raw name wins only when it is a
     * real custom name. Next comes the registered item named by the material, then the raw name
     * cleaned up, and finally a fixed label.
     */
    public static Component resolveItemDisplayName(ClientLootData.LootEntry e) {
        if (e == null) return Component.empty();

        String itemName = e.getItemName();
        String materialName = e.getMaterialName();

        // Use the item name as-is when it is a real custom name rather than a material id
        boolean useDirect = false;
        if (itemName != null && !itemName.trim().isEmpty()) {
            String stripped = itemName.trim();
            // A name is rejected when it starts with "minecraft:" or equals the material, ignoring
            // case, either raw or normalized. For example, "Diamond Sword" with material
            // "minecraft:diamond_sword" matches the normalized "diamond sword", so the registry
            // name is used instead.
            if (!stripped.toLowerCase().startsWith("minecraft:")) {
                if (materialName != null && !materialName.isEmpty()) {
                    String matStripped = materialName.toLowerCase().replace("minecraft:", "").replace("_", " ").trim();
                    if (!stripped.equalsIgnoreCase(matStripped) && !stripped.equalsIgnoreCase(materialName)) {
                        useDirect = true;
                    }
                } else {
                    useDirect = true;
                }
            }
        }

        if (useDirect) {
            return Component.literal(itemName.trim());
        }

        if (materialName != null && !materialName.isEmpty()) {
            String matName = materialName.toLowerCase(Locale.ROOT).trim();
            // A bare id gets the default namespace, so "IRON_INGOT" becomes
            // "minecraft:iron_ingot".
            if (!matName.contains(":")) {
                matName = "minecraft:" + matName;
            }
            Identifier matId = Identifier.tryParse(matName);
            // Only registered, non-air items are used; their name comes from the item's default
            // stack.
            if (matId != null && BuiltInRegistries.ITEM.containsKey(matId)) {
                Item item = BuiltInRegistries.ITEM.getValue(matId);
                if (item != Items.AIR) {
                    return item.getName(item.getDefaultInstance());
                }
            }
        }

        if (itemName != null && !itemName.trim().isEmpty()) {
            String display = itemName.trim();
            if (display.toLowerCase().startsWith("minecraft:")) {
                // Drops the 10-character "minecraft:" prefix, so "minecraft:oak_log" is shown as
                // "oak log".
                display = display.substring(10);
            }
            return Component.literal(display.replace("_", " "));
        }

        return Component.literal("Eşya");
    }

    /**
     * Expects "#RRGGBB". The low 24 bits of the parsed value are ORed onto the alpha in base, so
     * "#3498DB" with base 0xFF000000 gives 0xFF3498DB. A null value, a missing '#' or unparsable
     * hex falls back to gold.
     */
    private static int parseColor(String hex, int base) {
        try {
            if (hex != null && hex.startsWith("#")) {
                int val = Integer.parseInt(hex.substring(1), 16);
                return base | (val & 0xFFFFFF);
            }
        } catch (Exception ignore) {}
        return base | 0xF1C40F; // Fallback gold color
    }
}
