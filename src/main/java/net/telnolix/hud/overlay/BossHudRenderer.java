package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Sunucunun {@link BossHudNetwork} ile gönderdiği boss çubuğunu ekranın üst ortasında çizer:
 * boss'un adı, can çubuğu ve altında "can / en yüksek can".
 */
@Environment(EnvType.CLIENT)
public final class BossHudRenderer {

    /** Çubuğun genişliği ve yüksekliği. */
    static final int W = 182, BAR_H = 5;
    /** Adın üst kenarı; hedef paneli (y 12..46) ile çakışmaz. */
    static final int TOP = 50;
    static final int EDGE = 0xFF000000, TRACK = 0xFF3A1410, FILL = 0xFFC0392B, FILL_TOP = 0xFFE74C3C;

    private BossHudRenderer() {}

    public static void render(final GuiGraphicsExtractor graphics) {
        final BossHudNetwork.BossBar b = BossHudNetwork.getBar();
        if (b == null) return;
        final Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()
                || KnglCraftHudMod.isInCharacterStage()
                || CinematicState.isActive()) return;
        // Sohbet dışında bir ekran açıkken çizilmez.
        final Screen screen = client.gui.screen();
        if (screen != null && !(screen instanceof ChatScreen)) return;

        final Font font = client.font;
        final int cx = graphics.guiWidth() / 2;
        final int x = cx - W / 2;
        graphics.centeredText(font, RichText.parseRichText(b.name()), cx, TOP, 0xFFFFFFFF);

        final int by = TOP + 11;
        graphics.fill(x - 1, by - 1, x + W + 1, by + BAR_H + 1, EDGE);
        graphics.fill(x, by, x + W, by + BAR_H, TRACK);
        // The fill is clamped to 0..1, so HP above max shows a full bar and negative HP none.
        final int fill = Math.round(W * Math.max(0f, Math.min(1f, b.currentHp() / b.maxHp())));
        if (fill > 0) {
            graphics.fill(x, by, x + fill, by + BAR_H, FILL);
            graphics.fill(x, by, x + fill, by + 1, FILL_TOP);
        }

        final String hp = NumberFormatter.groupDigits((long) Math.ceil(b.currentHp()))
                + " / " + NumberFormatter.groupDigits((long) Math.ceil(b.maxHp()));
        graphics.centeredText(font, Component.literal(hp), cx, by + BAR_H + 3, 0xFFD0C0A8);
    }
}
