/*
 * Draws the main HUD layer each frame. It skips drawing when the HUD is hidden, no player exists,
 * the character stage is active or the wiki is open. Otherwise it draws loot notifications and the
 * fishing minigame, then the skill display. Once SkillBarController reports a received state,
 * SkillBarOverlay takes over. Until then a row of cooldown boxes is drawn from the given
 * WeaponState, with cooldowns counted down locally from the time that state arrived.
 */
package net.telnolix.hud.overlay;

import java.util.List;

import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class HudRenderer {
    public static void render(GuiGraphicsExtractor guiGraphics, WeaponState state) {
        // Oyun HUD'u gizliyken, oyuncu yokken, karakter seçim aşamasında veya wiki açıkken çizilmez.
        Minecraft client = Minecraft.getInstance();
        if (client.gui.hud.isHidden() || client.player == null
                || net.telnolix.hud.KnglCraftHudMod.isInCharacterStage() || WikiCursorHud.isOpen()) {
            return;
        }

        LootNotifyRenderer.renderLootNotify(guiGraphics, KnglCraftHudMod.getClientLootData());
        FishingMinigameHud.INSTANCE.render(guiGraphics, null, guiGraphics.guiWidth(), guiGraphics.guiHeight());

        if (SkillBarController.hasReceivedState()) {
            SkillBarOverlay.render(guiGraphics);
        } else if (state != null && state.getSkills() != null && !state.getSkills().isEmpty()) {
            renderSteps(guiGraphics, state);
        }
    }

    private static void renderSteps(GuiGraphicsExtractor guiGraphics, WeaponState state) {
        Font font = Minecraft.getInstance().font;
        int screenWidth = guiGraphics.guiWidth();
        List<WeaponState.Skill> skills = state.getSkills();
        int boxWidth = 24;
        int boxHeight = 22;
        int gap = 3;
        // Centres the row: its width is n boxes of 27 minus the last gap, so 4 skills on a
        // 320-wide screen span 105 and start at x 107.
        int startX = (screenWidth - (skills.size() * (boxWidth + gap) - gap)) / 2;
        int y = 32;
        // Seconds since the state arrived; each cooldown is reduced by this locally, without
        // waiting for a new packet.
        double demo = Math.max(0.0, (System.currentTimeMillis() - state.getReceivedTime()) / 1000.0);

        for (int index = 0; index < skills.size(); index++) {
            WeaponState.Skill skill = skills.get(index);
            int x = startX + index * (boxWidth + gap);
            // For example, a 5.0 s cooldown received 1.2 s ago shows 3.8, and the clamp keeps the
            // value from going negative once it has run out.
            double remaining = Math.max(0.0, skill.getCooldownRemaining() - demo);
            boolean cooldown = remaining > 0.0;

            guiGraphics.fill(x, y, x + boxWidth, y + boxHeight, 0xD00C0F17);
            int border = cooldown ? 0xFFE67E22 : 0xFF2ECC71;
            guiGraphics.fill(x, y, x + boxWidth, y + 1, border);
            guiGraphics.fill(x, y + boxHeight - 1, x + boxWidth, y + boxHeight, border);
            guiGraphics.fill(x, y, x + 1, y + boxHeight, border);
            guiGraphics.fill(x + boxWidth - 1, y, x + boxWidth, y + boxHeight, border);

            // A cooldown with no positive maximum falls through to the ready checkmark, which also
            // avoids dividing by zero.
            if (cooldown && skill.getCooldownMax() > 0.0) {
                double pct = Math.min(1.0, Math.max(0.0, remaining / skill.getCooldownMax()));
                // The red fill covers the share of the inner height still cooling, anchored to the
                // bottom edge, so it sinks as the cooldown runs down.
                int fillHeight = (int) ((boxHeight - 2) * pct);
                guiGraphics.fill(x + 1, y + boxHeight - 1 - fillHeight, x + boxWidth - 1, y + boxHeight - 1, 0x85E74C3C);
                String text = String.format("%.1f", remaining);
                int textWidth = font.width(text);
                guiGraphics.text(font, Component.literal(text), x + (boxWidth - textWidth) / 2, y + 11, 0xFFFFFFFF, true);
            } else {
                guiGraphics.text(font, Component.literal("✓"), x + 9, y + 11, 0xFF2ECC71, true);
            }

            String label = formatLabel(skill.getCombo());
            int labelWidth = font.width(label);
            guiGraphics.text(font, Component.literal(label), x + (boxWidth - labelWidth) / 2 + 1, y + 2, 0xFFF1C40F, true);
        }
    }

    private static String formatLabel(String combo) {
        return KeyNames.getShortActionHint(combo);
    }
}
