/*
 * Draws the KnglCraft HUD each frame: it returns early when the HUD is hidden, no player exists,
 * or the character stage is active, then draws loot notifications and the fishing QTE, and finally
 * a centred row of skill slots from HudData. Slot cooldowns are extrapolated locally from the time
 * the data arrived, so the countdown moves between server updates.
 */
package net.telnolix.hud;

import java.util.List;

import net.telnolix.hud.fishing.ClientFishingQteManager;
import net.telnolix.hud.loot.LootNotificationRenderer;
import net.telnolix.hud.util.ClientKeybindUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * HUD Renderer — draws the KnglCraft HUD elements to the screen.
 * Skill slots show a cooldown overlay anchored at the bottom that shrinks as the cooldown runs out.
 */
public class HudRenderer {
    public static void render(GuiGraphicsExtractor g, HudData data) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.gui.hud.isHidden() || mc.player == null) return;
        if (KnglCraftHudMod.isInCharacterStage()) return;

        // Loot notifications — rendered from client-side loot storage.
        LootNotificationRenderer.render(g, KnglCraftHudMod.getClientLootData());
        // Fishing QTE — rendered from client-local state.
        ClientFishingQteManager.INSTANCE.render(g, null, g.guiWidth(), g.guiHeight());

        // Loot and QTE are drawn before this check, so they still appear when no skill data has
        // arrived yet.
        if (data == null || data.getSkills() == null || data.getSkills().isEmpty()) return;

        renderSkillsHud(g, data);
    }

    private static void renderSkillsHud(GuiGraphicsExtractor g, HudData data) {
        Font font = Minecraft.getInstance().font;
        int screenW = g.guiWidth();
        List<HudData.SkillEntry> skills = data.getSkills();
        final int slotW = 24, slotH = 22, gap = 3;
        // Width covers every slot plus the gaps between them, with no trailing gap; for 3 skills
        // that is 3 * 27 - 3 = 78 pixels, centred by startX.
        int totalW = skills.size() * (slotW + gap) - gap;
        int startX = (screenW - totalW) / 2;
        int startY = 32;

        long receivedMs = data.getReceivedTime();
        // Clamped so a clock earlier than the receive time never adds to the cooldown.
        double elapsedSec = Math.max(0, (System.currentTimeMillis() - receivedMs) / 1000.0);

        for (int i = 0; i < skills.size(); i++) {
            HudData.SkillEntry skill = skills.get(i);
            int x = startX + i * (slotW + gap);
            int y = startY;

            // Subtracts time since receipt; for example, 5.0 s remaining at receipt with 2 s
            // elapsed gives cd = 3.0.
            double cd = Math.max(0, skill.getCooldownRemaining() - elapsedSec);
            boolean onCd = cd > 0;

            // Slot background
            g.fill(x, y, x + slotW, y + slotH, 0xD00C0F17);
            // Border is orange while cooling down and green when ready.
            int border = onCd ? 0xFFE67E22 : 0xFF2ECC71;
            g.fill( x,            y,            x + slotW,  y + 1,      border);
            g.fill( x,            y + slotH-1,  x + slotW,  y + slotH,  border);
            g.fill( x,            y,            x + 1,      y + slotH,  border);
            g.fill( x + slotW-1,  y,            x + slotW,  y + slotH,  border);

            // The positive-max guard avoids dividing by zero; a slot on cooldown with no max falls
            // through to the check mark.
            if (onCd && skill.getCooldownMax() > 0) {
                // Cooldown overlay: height proportional to the remaining fraction, anchored at the bottom
                int fillMax = slotH - 2;
                double ratio = Math.min(1, Math.max(0, cd / skill.getCooldownMax()));
                // Inside the 1-pixel border the bar can reach 20 pixels; cd 3.0 of max 10 gives
                // ratio 0.3 and fillH 6.
                int fillH = (int)(fillMax * ratio);
                g.fill(x + 1, y + slotH - 1 - fillH, x + slotW - 1, y + slotH - 1, 0x85E74C3C);

                String cdStr = String.format("%.1f", cd);
                int tw = font.width(cdStr);
                g.text(font, Component.literal(cdStr),
                        x + (slotW - tw) / 2, y + 11, 0xFFFFFFFF, true);
            } else {
                g.text(font, Component.literal("✓"),
                        x + 9, y + 11, 0xFF2ECC71, true);
            }

            // Combo label
            String combo = formatCompactCombo(skill.getCombo());
            int tw = font.width(combo);
            g.text(font, Component.literal(combo),
                    x + (slotW - tw) / 2 + 1, y + 2, 0xFFF1C40F, true);
        }
    }

    private static String formatCompactCombo(String combo) {
        return ClientKeybindUtil.formatCompactCombo(combo);
    }
}
