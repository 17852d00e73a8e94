/*
 * Draws a timed banner just below the centre of the screen showing the combo step counter, the
 * skill name, the combo label and a shrinking time bar. It reads the shared ComboState each frame
 * and ends the combo itself by calling stop() once the duration has passed.
 */
package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class ComboBannerRenderer {
    public static void render(GuiGraphicsExtractor guiGraphics, Font font, ComboState state) {
        if (state == null || !state.active) return;

        long elapsed = System.currentTimeMillis() - state.startTimeMs;
        // Expiry is found here rather than by a timer, so the banner disappears on the first frame
        // after durationMs has elapsed.
        if (elapsed > state.durationMs) {
            state.stop();
            return;
        }

        // Fraction of time left: with durationMs 1500 and 600 ms elapsed this is 0.6, which gives
        // a bar of (186 - 12) * 0.6 = 104 pixels.
        float timeLeft = 1.0F - (float)elapsed / state.durationMs;
        int scrW = guiGraphics.guiWidth();
        int scrH = guiGraphics.guiHeight();
        int w = 186;
        int h = 34;
        int x = (scrW - w) / 2;
        int y = (scrH / 2) + 24;

        guiGraphics.fill(x, y, x + w, y + h, 0xFA0E1015);
        int borderColor = 0xFFF1C40F;
        guiGraphics.fill(x, y, x + w, y + 1, borderColor);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, borderColor);
        // The side edges start one pixel lower and end one pixel higher so they do not draw over
        // the top and bottom edges.
        guiGraphics.fill(x, y + 1, x + 1, y + h - 1, borderColor);
        guiGraphics.fill(x + w - 1, y + 1, x + w, y + h - 1, borderColor);

        String stepText = Localization.translate("⚡ ADIM {0}/{1}", state.step, state.maxStep);
        guiGraphics.text(font, Component.literal(stepText), x + 6, y + 4, 0xFF55FFFF, true);

        String skillNameText = state.skillName;
        int skillWidth = font.width(skillNameText);
        // The skill name is right-aligned with 6 px of padding, measured with the same font it is
        // drawn with.
        guiGraphics.text(font, Component.literal(skillNameText), x + w - skillWidth - 6, y + 4, 0xFFFFD700, true);

        String comboText = "▶ " + state.getComboLabel();
        int comboWidth = font.width(comboText);
        int comboX = x + (w - comboWidth) / 2;
        guiGraphics.text(font, Component.literal(comboText), comboX, y + 15, 0xFF00FFCC, true);

        int barW = (int)((w - 12) * timeLeft);
        int barY = y + 27;
        // The bar turns red once 30% or less of the time remains.
        int barColor = timeLeft > 0.3F ? 0xFF00FFCC : 0xFFFF4444;
        guiGraphics.fill(x + 6, barY, x + 6 + w - 12, barY + 2, 0x60333333);
        if (barW > 0) {
            guiGraphics.fill(x + 6, barY, x + 6 + barW, barY + 2, barColor);
        }
    }
}
