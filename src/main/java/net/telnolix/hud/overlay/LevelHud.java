/*
 * Draws a panel centred at the top of the screen for the target described by a TargetHealthView: a
 * dark box with a yellow top edge, a level tag, the name cut to fit, an optional night-buff label,
 * and an HP bar with a centred readout.
 */
package net.telnolix.hud.overlay;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/**
 * "Lv. 50  Human"
 * 50% ▓▓▓▓▓▓▓░░░░
 */
public class LevelHud {

    public static void render(GuiGraphicsExtractor g, TargetHealthView view) {
        if (view == null || !view.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn, and the animation is not stepped, while the HUD is hidden or there is
        // no player.
        if (mc.gui.hud.isHidden() || mc.player == null) return;

        // Steps the animated HP once per rendered call; it must run before getAnimatedHp is read
        // below.
        view.stepAnimatedHp();

        Font font = mc.font;
        int sw = g.guiWidth();

        int w = 230;
        int h = 34;
        int x = (sw - w) / 2;
        int y = 12;

        // ---- 背景 ----
        g.fill(x,         y,         x + w,     y + h,     0xD90A0B10);
        g.fill(x,         y,         x + w,     y + 1,     0xFFF1C40F);
        g.fill(x,         y + h - 1, x + w,     y + h,     0x40FFFFFF);
        g.fill(x,         y,         x + 1,     y + h,     0x40FFFFFF);
        g.fill(x + w - 1, y,         x + w,     y + h,     0x40FFFFFF);

        // ---- Lv. と エイリアス ----
        String lvTag = "Lv." + view.getLevel();
        int lvW = Math.max(33, font.width(lvTag) + 8);
        int lvX = x + 5;
        int lvY = y + 4;
        int lvH = 13;
        g.fill(lvX, lvY, lvX + lvW, lvY + lvH, 0x902C3E50);
        g.text(font, Component.literal(lvTag), lvX + 4, lvY + 2, 0xFFF1C40F, true);

        // ---- エイリアス ----
        Component name = RichText.parseRichText(view.getName());
        // Width left for the name: with the 33-pixel minimum tag that is 177 pixels, or 137 when
        // 40 are reserved for the night-buff label.
        int nameMaxW = w - lvW - 20 - (view.isNightBuffed() ? 40 : 0);
        if (font.width(name) > nameMaxW) {
            // ellipsis を付けるため、目一杯美しく切る
            FormattedText trimmed = font.substrByWidth(name, Math.max(10, nameMaxW - font.width("..")));
            // The name is cut to leave room for "..", to no less than 10 pixels, and the dots are
            // then appended; getVisualOrder turns the composite into a drawable sequence.
            FormattedText ellipsisText = FormattedText.composite(trimmed, FormattedText.of(".."));
            g.text(font, Language.getInstance().getVisualOrder(ellipsisText), lvX + lvW + 6, lvY + 2, 0xFFFFFFFF, true);
        } else {
            g.text(font, name, lvX + lvW + 6, lvY + 2, 0xFFFFFFFF, true);
        }

        // ---- バフアイコン ----
        if (view.isNightBuffed()) {
            g.text(font, Component.literal("🌙 2x"), x + w - 42, y + 6, 0xFF9B59B6, true);
        }

        // ---- HPバー ----
        int barX = x + 6;
        int barY = y + 20;
        int barW = w - 12;
        int barH = 9;
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF14171F);

        float hp = view.getAnimatedHp();
        float mhp = view.getMaxHp();
        // Fraction of max HP clamped to 0..1; for example 30 of 200 gives 0.15, so fillW is
        // (int)(218*0.15)=32 and the bar is red.
        float pct = Math.min(1f, Math.max(0f, hp / mhp));

        int fillW = (int) (barW * pct);

        // 色
        int fillColor;
        // Green above half, yellow above a quarter, red otherwise; exactly 0.5 is yellow.
        if (pct > 0.5f) fillColor = 0xFF2ECC71;
        else if (pct > 0.25f) fillColor = 0xFFF1C40F;
        else fillColor = 0xFFE74C3C;

        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + barH, fillColor);
            g.fill(barX, barY, barX + fillW, barY + 1, 0x60FFFFFF);
        }

        // HPテキスト（バーの中央に重ねる）
        int pctInt = (int) (pct * 100f);
        // Positive HP under 1 shows as 1 rather than rounding to 0.
        int disp = (hp > 0f && hp < 1f) ? 1 : Math.round(hp);
        int maxDisp = Math.round(mhp);
        // Locale.US fixes comma grouping, as in "1,234 / 5,000 (24%)"; the percentage is
        // truncated, not rounded.
        String hpText = String.format(Locale.US, "%,d / %,d (%d%%)", disp, maxDisp, pctInt);
        int textW = font.width(hpText);
        int textX = barX + (barW - textW) / 2;
        int textY = barY + 1;
        g.text(font, Component.literal(hpText), textX, textY, 0xFFFFFFFF, true);
    }
}
