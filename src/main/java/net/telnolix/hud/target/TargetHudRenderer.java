/*
 * Draws a target bar at the top centre of the screen from ClientTargetData: a dark frame, a level
 * badge, the name cut to fit, an optional night tag, and an HP bar with a numeric label. Each call
 * also advances the HP animation, so the easing speed follows the frame rate. It returns without
 * drawing when there is no live target, the HUD is hidden or there is no player.
 */
package net.telnolix.hud.target;

import java.util.Locale;

import net.telnolix.hud.util.TextUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class TargetHudRenderer {

    public static void render(GuiGraphicsExtractor graphics, ClientTargetData data) {
        if (data == null || !data.hasTarget()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden() || mc.player == null) return;

        // Advancing before any HP is read lets this frame show the new value. The early returns
        // skip this step, so the animation pauses while the bar is hidden.
        data.updateAnimation();

        var font = mc.font;
        int screenWidth = graphics.guiWidth();
        
        // Pill、扁平半透明風格大小與位置
        int width = 230;
        int height = 34;
        // Centred horizontally; on a 480-wide GUI, x = (480 - 230) / 2 = 125.
        int x = (screenWidth - width) / 2;
        int y = 12; // 置於螢幕上端 Y=12

        // 1. 外框背景 (Frame & Background)
        graphics.fill(x, y, x + width, y + height, 0xD90A0B10);
        // 頂部高亮反光
        graphics.fill(x, y, x + width, y + 1, 0xFFF1C40F);
        // 底部與側邊邊緣
        graphics.fill(x, y + height - 1, x + width, y + height, 0x40FFFFFF);
        graphics.fill(x, y, x + 1, y + height, 0x40FFFFFF);
        graphics.fill(x + width - 1, y, x + width, y + height, 0x40FFFFFF);

        // 2. 等級徽章
        String levelStr = "Lv." + data.getLevel();
        // The badge is at least 33 px wide and grows for long level strings, with 4 px padding on
        // each side.
        int levelBoxWidth = Math.max(33, font.width(levelStr) + 8);
        int levelBoxHeight = 13;
        int levelX = x + 5;
        int levelY = y + 4;

        graphics.fill(levelX, levelY, levelX + levelBoxWidth, levelY + levelBoxHeight, 0x902C3E50);
        graphics.text(font, Component.literal(levelStr), levelX + 4, levelY + 2, 0xFFF1C40F, true);

        // 3. 目標名稱與夜晚 Buff
        var nameComp = TextUtil.parseMiniMessage(data.getName());
        int textX = levelX + levelBoxWidth + 6;
        // This is the space left for the name after the badge and margins. A 33 px badge leaves
        // 230 - 33 - 20 = 177, or 137 when the night tag is shown.
        int availableWidth = width - levelBoxWidth - 20;
        if (data.isNightBuffed()) {
            // 保留右側夜晚 Buff 圖標的空間
            availableWidth -= 40;
        }

        if (font.width(nameComp) > availableWidth) {
            // Room is kept for "..", with a 10 px floor so some of the name still shows when space
            // is tiny.
            int truncateWidth = Math.max(10, availableWidth - font.width(".."));
            var truncated = font.substrByWidth(nameComp, truncateWidth);
            var truncatedWithDots = FormattedText.composite(
                    truncated, FormattedText.of(".."));
            // The composite FormattedText must be converted to visual order before drawing, unlike
            // the Component used in the other branch.
            graphics.text(font,
                    Language.getInstance().getVisualOrder(truncatedWithDots),
                    textX, levelY + 2, 0xFFFFFFFF, true);
        } else {
            graphics.text(font, nameComp, textX, levelY + 2, 0xFFFFFFFF, true);
        }

        // 繪製夜晚 2x Buff 圖標 (右側)
        if (data.isNightBuffed()) {
            String nightBuffStr = "🌙 2x";
            graphics.text(font, Component.literal(nightBuffStr), x + width - 42, levelY + 2, 0xFF9B59B6, true);
        }

        // 4. 血量條 (Progress Bar)
        int barWidth = width - 12;
        int barHeight = 9;
        int barX = x + 6;
        int barY = y + 20;

        // 血條背景 Slot
        graphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF14171F);

        // 填充寬度依動畫血量比例計算
        float hpPct = Math.min(1.0f, Math.max(0f, data.getAnimatedHp() / data.getMaxHp()));
        // hpPct is already clamped to 0..1, so the fill stays within the bar; for example, 218 *
        // 0.5 = 109 px.
        int fillWidth = (int) (barWidth * hpPct);

        int color = 0xFF2ECC71; // Green
        // Above 50% the bar is green, from 25% up to 50% it is yellow, and at 25% or below it is
        // red.
        if (hpPct <= 0.5f && hpPct > 0.25f) {
            color = 0xFFF1C40F; // Gold/Yellow
        } else if (hpPct <= 0.25f) {
            color = 0xFFE74C3C; // Red
        }

        if (fillWidth > 0) {
            graphics.fill(barX, barY, barX + fillWidth, barY + barHeight, color);
            // 頂部高光
            graphics.fill(barX, barY, barX + fillWidth, barY + 1, 0x60FFFFFF);
        }

        // 5. 數值出血條中央 (Min / Max)
        int pct = (int) (hpPct * 100);
        // Any positive HP below 1 is shown as 1, so a living target never reads 0; 0.4 shows 1,
        // where rounding alone would give 0.
        int renderCurrentHp = data.getAnimatedHp() > 0f && data.getAnimatedHp() < 1.0f ? 1 : Math.round(data.getAnimatedHp());
        int renderMaxHp = Math.round(data.getMaxHp());
        // Locale.US fixes the comma grouping, giving for example "12,345 / 20,000 (61%)". The
        // percentage is truncated: 61.7 becomes 61.
        String hpText = String.format(Locale.US, "%,d / %,d (%d%%)", renderCurrentHp, renderMaxHp, pct);
        int hpTextWidth = font.width(hpText);
        // Centres the label inside the bar; a label wider than the bar starts left of barX.
        int hpTextX = barX + (barWidth - hpTextWidth) / 2;
        int hpTextY = barY + 1;

        graphics.text(font, Component.literal(hpText), hpTextX, hpTextY, 0xFFFFFFFF, true);
    }
}
