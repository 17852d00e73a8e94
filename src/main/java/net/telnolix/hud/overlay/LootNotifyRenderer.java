/*
 * Draws the stack of loot-drop cards on the right of the HUD and chooses the name shown for each
 * drop. renderLootNotify runs per frame on the feed's active entries and places the lowest card
 * just above the wallet HUD. Each card slides in during its first 0.3 s and fades out from 3.2 s
 * to 4.0 s. It then draws the background, the rarity-colored stripe, the header, the "+Nx" amount
 * and the possibly clipped name. describeEntry supplies that name, and parseColor turns the
 * "#RRGGBB" rarity color into ARGB.
 */
package net.telnolix.hud.overlay;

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

public class LootNotifyRenderer {
    /**
     * Returns without drawing when the feed is null or empty, the HUD is hidden, or there is no
     * player.
     */
    public static void renderLootNotify(GuiGraphicsExtractor g, ItemNotificationFeed feed) {
        if (feed == null) return;
        Font font = Minecraft.getInstance().font;
        int sw = g.guiWidth();
        int sh = g.guiHeight();

        List<ItemNotificationFeed.Notification> activeEntries = feed.getActiveEntries();
        if (activeEntries.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden() || mc.player == null) return;

        int maxW = 165; 
        int entryH = 22; 
        // The card's right edge sits 10 px from the screen edge. With sw 480 the card spans 305 to
        // 470.
        int startX = sw - maxW - 10;
        
        int walletTop = WalletHud.getWalletTop(sw, sh);
        int gap = 4;
        // The bottom card's top is the smaller of sh-65 and just above the wallet. With sh 270 and
        // walletTop 240 that is min(205, 214) = 205.
        int baseStartY = Math.min(sh - 65, walletTop - gap - entryH);

        for (int i = 0; i < activeEntries.size(); i++) {
            ItemNotificationFeed.Notification entry = activeEntries.get(i);
            double age = entry.getAgeSeconds();
            // Cards older than 4 s are skipped but keep their index, so the cards above them keep
            // the same position.
            if (age > 4.0) continue; 

            int renderX = startX;
            if (age < 0.3) {
                double p = Math.min(1.0, age / 0.3);
                // Ease-out cubic: at age 0.15, p is 0.5 and eased is 0.875, so the card has
                // covered 87.5% of the way from sw+50 to startX.
                double eased = 1.0 - Math.pow(1.0 - p, 3);
                int startOffX = sw + 50;
                renderX = (int) (startOffX + (startX - startOffX) * eased);
            }

            float fade = 1.0f;
            if (age > 3.2) {
                // The fade is linear from 1 at 3.2 s to 0 at 4.0 s. At age 3.6 it is 0.5.
                fade = (float) Math.max(0, (4.0 - age) / 0.8);
            }

            // The background alpha scales down from 0xD5 (213); at fade 0.5 it is 106.
            int bgAlpha = (int) (fade * 0xD5);
            int bg = (bgAlpha << 24) | 0x0A0D14;
            // The fade goes into the alpha byte, and parseColor ORs the rarity RGB under it.
            int borderCol = parseColor(entry.getRarityColor(), (int) (fade * 0xFF) << 24);
            
            // Index 0 is the bottom card; each later entry sits 26 px (entryH + 4) higher.
            int renderY = baseStartY - (i * (entryH + 4));

            g.fill(renderX, renderY, renderX + maxW, renderY + entryH, bg);
            g.fill(renderX, renderY, renderX + 3, renderY + entryH, borderCol);
            
            // A one-pixel highlight runs along the top, right of the stripe, at up to 0x40 alpha.
            int topHighlight = (int)(fade * 0x40) << 24 | 0xFFFFFF;
            g.fill(renderX + 3, renderY, renderX + maxW, renderY + 1, topHighlight);

            int headerColor = (int)(fade * 255) << 24 | 0xF1C40F;
            g.text(font, net.minecraft.network.chat.Component.literal(Localization.translate("✦ Eşya düşürüldü")),
                    renderX + 7, renderY + 3, headerColor, true);

            String prefix = "+" + entry.getAmount() + "x ";
            int prefixW = font.width(prefix);
            int amountColor = (int)(fade * 255) << 24 | 0x2ECC71;
            g.text(font, net.minecraft.network.chat.Component.literal(prefix), renderX + 7, renderY + 12, amountColor, true);
            
            Component itemNameComp = describeEntry(entry);
            int textStartX = renderX + 7 + prefixW;
            // The name gets the card width minus 7 px of left padding, the prefix and 6 px on the
            // right. With a 20 px prefix that is 165 - 33 = 132.
            int maxTextW = maxW - (7 + prefixW + 6);
            int textColor = (int)(fade * 255) << 24 | 0xFFFFFF;
            
            // Over-wide names are cut to leave room for ".." and drawn as plain literals, so the
            // component's own styling is lost.
            if (font.width(itemNameComp.getString()) > maxTextW) {
                String clipped = font.plainSubstrByWidth(itemNameComp.getString(), maxTextW - font.width("..")) + "..";
                g.text(font, net.minecraft.network.chat.Component.literal(clipped), textStartX, renderY + 12, textColor, true);
            } else {
                g.text(font, itemNameComp, textStartX, renderY + 12, textColor, true);
            }
        }
    }

    /**
     * Picks the shown name in order: a custom display name, the registry item's translated name
     * for the material, the cleaned display name, then a translated "Eşya".
     */
    public static Component describeEntry(ItemNotificationFeed.Notification entry) {
        if (entry == null) return Component.empty();
        
        String displayName = entry.getItemName();
        String mat = entry.getMaterialName();

        boolean hasCustomName = false;
        // A name counts as custom if it is non-blank, has no "minecraft:" prefix, and differs
        // (ignoring case) from both the raw and the cleaned material. "minecraft:iron_ingot"
        // cleans to "iron ingot", so "Iron Ingot" is not custom.
        if (displayName != null && !displayName.trim().isEmpty()) {
            String dnClean = displayName.trim();
            if (!dnClean.toLowerCase().startsWith("minecraft:")) {
                if (mat != null && !mat.isEmpty()) {
                    String matClean = mat.toLowerCase().replace("minecraft:", "").replace("_", " ").trim();
                    if (!dnClean.equalsIgnoreCase(matClean) && !dnClean.equalsIgnoreCase(mat)) {
                        hasCustomName = true;
                    }
                } else {
                    // With no material, any non-blank name is treated as custom.
                    hasCustomName = true;
                }
            }
        }

        if (hasCustomName) {
            return Component.literal(displayName.trim());
        }

        if (mat != null && !mat.isEmpty()) {
            String rl = mat.toLowerCase(Locale.ROOT).trim();
            // Bare ids get the vanilla namespace: "DIAMOND" becomes "minecraft:diamond".
            if (!rl.contains(":")) {
                rl = "minecraft:" + rl;
            }
            Identifier id = Identifier.tryParse(rl);
            // tryParse yields null for malformed ids. Ids missing from the registry and air fall
            // through to the display-name fallback.
            if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                Item vItem = BuiltInRegistries.ITEM.getValue(id);
                if (vItem != Items.AIR) {
                    return vItem.getName(vItem.getDefaultInstance());
                }
            }
        }

        // Fallback: the display name without "minecraft:" and with underscores as spaces.
        // "minecraft:gold_nugget" becomes "gold nugget".
        if (displayName != null && !displayName.trim().isEmpty()) {
            String cleaned = displayName.trim();
            if (cleaned.toLowerCase().startsWith("minecraft:")) {
                cleaned = cleaned.substring("minecraft:".length());
            }
            return Component.literal(cleaned.replace("_", " "));
        }

        return Component.literal(Localization.translate("Eşya"));
    }

    /**
     * Parses the hex after '#' in base 16, keeps 24 bits and ORs in the given alpha. "#AA00FF"
     * with 0xFF000000 gives 0xFFAA00FF. A missing, non-'#' or unparsable value gives gold
     * 0xF1C40F.
     */
    private static int parseColor(String hex, int defaultAlphaShifted) {
        try {
            if (hex != null && hex.startsWith("#")) {
                return defaultAlphaShifted | (Integer.parseInt(hex.substring(1), 16) & 0xFFFFFF);
            }
        } catch (Exception ignored) {}
        return defaultAlphaShifted | 0xF1C40F; 
    }
}
