// Stand-in for Minecraft's PlayerFaceExtractor in this project: records a player face drawn from a skin.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
        graphics.drawn.add(new GuiGraphicsExtractor.Drawn("face", x, y, skin.texture() + " " + size + "x" + size));
    }
}
