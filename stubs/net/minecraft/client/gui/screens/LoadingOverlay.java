// Stand-in for Minecraft's LoadingOverlay in this project: the loading and resource-reload splash; it draws its
// progress bar (outline and filled part).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class LoadingOverlay extends Overlay {
    private float progress;

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int barWidth = graphics.guiWidth() / 2;
        int x = (graphics.guiWidth() - barWidth) / 2;
        int y = graphics.guiHeight() * 3 / 4;
        graphics.outline(x, y, barWidth, 10, 0xFFFFFFFF);
        graphics.fill(x + 2, y + 2, x + 2 + Math.round((barWidth - 4) * progress), y + 8, 0xFFFFFFFF);
    }
}
