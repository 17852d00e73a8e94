/*
 * Draws the active fairy's HUD panel, 104 px wide and 24 px tall, at y 160 with its right edge 12
 * px in from the screen's right edge. On each call, render fetches the state from
 * FairyScreen.getHud() and draws the background, a tier-coloured outline, the model icon, the
 * clipped tier name, the level and a status line. fit, stack and duration supply the text
 * clipping, the icon and the countdown.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Aktif periyi ekranın sağ üstünde küçük bir panelde çizer.
 */
@Environment(EnvType.CLIENT)
public final class FairyHudRenderer {
    static final int MARGIN = 12;
    static final int WIDTH = 104;
    static final int TOP = 160;

    private FairyHudRenderer() {
    }

    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden()) return;
        Font font = mc.font;
        // With a 480 px wide GUI this gives x = 480 - 12 - 104 = 364.
        int x = g.guiWidth() - MARGIN - WIDTH;
        int y = TOP;

        FairyState data = FairyScreen.getHud();
        if (data == null || data.active == null) return;

        FairyState.Fairy fairy = data.active;
        int color = fairy.getArgb();

        // Arka plan ve seviye renginde çerçeve.
        g.fill(x, y, x + WIDTH, y + 24, 0xD00B0F19);
        // Keeps the tier RGB but sets alpha to 0xAA, so 0xFFFFFF55 becomes 0xAAFFFF55.
        g.outline(x, y, WIDTH, 24, (color & 0xFFFFFF) | 0xAA000000);

        // Perinin modeli.
        g.item(stack("minecraft:paper", fairy.model), x + 4, y + 4);

        // Başlık dar panele sığsın diye kırpılıyor.
        g.text(font, Component.literal(fit(font, fairy.tierName, 48)), x + 24, y + 3, color, true);
        String lv = "Lv." + fairy.level;
        g.text(font, Component.literal(lv), x + WIDTH - 4 - font.width(lv), y + 3, 0xFFFFFFFF, true);

        // Diriliş varsa geri sayım, yoksa seviye/azami seviye.
        String status;
        int statusColor;
        if (!fairy.hasRevive) {
            status = fairy.level + "/" + fairy.maxLevel;
            statusColor = 0xFF94A3B8;
        } else {
            // The countdown runs from receipt: reviveInMs 90000 received 30000 ms ago leaves
            // 60000, shown as "✦ 1 dk 0 sn". At zero or below, the ready text appears in green.
            long left = fairy.reviveInMs - (System.currentTimeMillis() - data.receivedAt);
            status = left <= 0 ? "✦ İkinci Şans hazır" : "✦ " + duration(left);
            statusColor = left <= 0 ? 0xFF4ADE80 : 0xFFFFD700;
        }
        g.text(font, Component.literal(fit(font, status, WIDTH - 28)), x + 24, y + 13, statusColor, false);
        y += 28;
    }

    /** Metni verilen genişliğe sığacak şekilde "…" ile kırpar. */
    static String fit(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        String base = text;
        // Drops one character at a time until the text plus the ellipsis fits. It stops at one
        // character, so a very narrow width can still return an overflowing result.
        while (base.length() > 1 && font.width(base + "…") > maxWidth) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "…";
    }

    static ItemStack stack(String itemId, String itemModel) {
        ItemStack stack;
        try {
            // A null, unparsable or unregistered id, an id that resolves to air, or any exception
            // falls back to paper.
            Identifier id = itemId == null ? null : Identifier.tryParse(itemId);
            Item item = id == null ? Items.PAPER : BuiltInRegistries.ITEM.getValue(id);
            stack = new ItemStack(item == null || item == Items.AIR ? Items.PAPER : item);
        } catch (Exception e) {
            stack = new ItemStack(Items.PAPER);
        }
        // A parsable model id replaces the stack's item model, which is how render shows
        // fairy.model on a paper base.
        if (itemModel != null) {
            Identifier id = Identifier.tryParse(itemModel);
            if (id != null) stack.set(DataComponents.ITEM_MODEL, id);
        }
        return stack;
    }

    static String duration(long millis) {
        // Negative input clamps to 0. From an hour up, seconds are dropped, so 3725000 ms gives s
        // 3725, m 62 and "1 sa 2 dk".
        long s = Math.max(0, millis / 1000);
        if (s < 60) return s + " sn";
        long m = s / 60;
        if (m < 60) return m + " dk " + (s % 60) + " sn";
        return (m / 60) + " sa " + (m % 60) + " dk";
    }
}
