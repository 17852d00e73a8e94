package net.telnolix.hud.combo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Combo mode aktifken ekran ortasının biraz altında çizilen Guide HUD.
 *
 * Çizim:
 *   - "⚡ ADIM 1/4" durum göstergesi (sol üst)
 *   - Skill adı (sağ üst)
 *   - "▶ ..." komut etiketi (orta satır)
 *   - Zaman çubuğu — kalan süreyle azalan bar
 */
@Environment(EnvType.CLIENT)
public class ComboGuideHud {

    public static void render(GuiGraphicsExtractor ctx, Font font, ClientComboData data) {
        if (data == null || !data.active) return;

        // Süre dolup dolmadığını kontrol et
        long elapsed = System.currentTimeMillis() - data.startTimeMs;
        // Rendering also mutates the data: an expired guide is cleared here, not by a separate
        // tick.
        if (elapsed > data.durationMs) {
            data.clear();
            return;
        }

        // Zaman çubuğu oranı (1.0 → 0.0)
        float ratio = 1f - (float) elapsed / (float) data.durationMs;

        int sw = ctx.guiWidth();
        int sh = ctx.guiHeight();

        // Konumlandırma — yatayda ortada, ekran ortasının biraz altında
        int boxW = 186;
        int boxH = 34;
        int bx = (sw - boxW) / 2;
        // Centred horizontally; the box's top edge sits 24 px below the screen's vertical middle.
        int by = sh / 2 + 24;

        // Arka plan kutusu
        ctx.fill(bx, by, bx + boxW, by + boxH, 0xFA0E1015);
        // Altın çerçeve
        ctx.fill(bx,           by,            bx + boxW, by + 1,         0xFFF1C40F); // üst
        ctx.fill(bx,           by + boxH - 1, bx + boxW, by + boxH,      0xFFF1C40F); // alt
        ctx.fill(bx,           by + 1,        bx + 1,    by + boxH - 1,  0xFFF1C40F); // sol
        ctx.fill(bx + boxW-1,  by + 1,        bx + boxW, by + boxH - 1,  0xFFF1C40F); // sağ

        // Adım göstergesi
        String stepStr = "\u26A1 ADIM " + data.step + "/" + data.maxStep;
        ctx.text(font, Component.literal(stepStr), bx + 6, by + 4, 0xFF55FFFF, true);

        // Skill adı (sağ üst)
        String nameStr = data.skillName;
        int nameW = font.width(nameStr);
        // The name is right-aligned with a 6 px inset measured from its rendered width.
        ctx.text(font, Component.literal(nameStr), bx + boxW - nameW - 6, by + 4, 0xFFFFD700, true);

        // Komut etiketi (orta satır)
        String cmdStr = "\u25B6 " + data.getKeyPromptLabel();
        int cmdW = font.width(cmdStr);
        int cmdX = bx + (boxW - cmdW) / 2;
        ctx.text(font, Component.literal(cmdStr), cmdX, by + 15, 0xFF00FFCC, true);

        // Zaman çubuğu (son satır)
        int barW   = boxW - 12;
        // For example, barW 174 at a ratio of 0.7 gives a 121 px fill.
        int fillW  = (int)(barW * ratio);
        int barY   = by + boxH - 7;
        // The bar turns red once 30% or less of the time remains, which is the last 450 ms of a
        // 1500 ms step.
        int barCol = ratio > 0.30f ? 0xFF00FFCC : 0xFFFF4444; // süre az kaldıysa kırmızı

        ctx.fill(bx + 6, barY, bx + 6 + barW, barY + 2, 0x60333333); // arkaplan
        // Skipped when the truncated fill width reaches 0, leaving only the background track.
        if (fillW > 0)
            ctx.fill(bx + 6, barY, bx + 6 + fillW, barY + 2, barCol);    // dolu kısım
    }
}
