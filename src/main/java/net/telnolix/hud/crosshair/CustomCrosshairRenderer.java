/*
 * Draws a replacement crosshair at the centre of the GUI: a small outlined dot plus four outlined
 * arms, each filled rectangle painted first in a dark outline colour and then in a thinner accent
 * on top. Drawing is skipped while the HUD is hidden or the character stage is active. Whenever
 * the client's hit result is a living, alive entity, the dot and arms turn red, the arms move
 * closer to the centre, and four orange corner brackets are added around them.
 */
package net.telnolix.hud.crosshair;

import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Vanilla haç imleci yerine çift tonlu özel hedef işareti çizer.
 * Normalde açık renk, oyuncu bir canlı varlığa nişan aldığında kırmızımtırak bir
 * tona döner ve köşelerine kilit parantezleri eklenir.
 */
public class CustomCrosshairRenderer {

	public static void render(GuiGraphicsExtractor context) {
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.player == null || client.level == null) return;
		if (client.gui.hud.isHidden() || KnglCraftHudMod.isInCharacterStage()) return;

		int width = context.guiWidth();
		int height = context.guiHeight();
		int centerX = width / 2;
		int centerY = height / 2;

		// Canlı bir varlığa nişan alınıyor mu?
		boolean targeting = false;
		// Targeting needs all three checks: an entity hit, a LivingEntity, and that entity still
		// alive. A dead mob under the cursor keeps the normal look.
		if (client.hitResult instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living && living.isAlive()) {
			targeting = true;
		}

		// Aktif modda iç işaret beyaz değil, kırmızı tonludur.
		int inner = targeting ? 0xFFFF3333 : 0xFFFFFFFF;
		int outer = 0xAA000000;
		int accent = targeting ? 0xFFFF4444 : 0xEE38BDF8;

		int length = 4;
		// The gap is the empty distance between the centre and each arm. Shrinking it from 6 to 4
		// pulls the arms inward as the lock-on cue.
		int gap = targeting ? 4 : 6;

		// Merkez nokta
		context.fill(centerX - 2, centerY - 2, centerX + 3, centerY + 3, outer);
		// The fill ends are exclusive, so the outline covers centre −2..+2 (5×5) and the inner
		// colour covers −1..+1 (3×3), leaving a one-pixel dark rim.
		context.fill(centerX - 1, centerY - 1, centerX + 2, centerY + 2, inner);

		// Dört kol. Dış kontur + iç renk vurgusu.
		// Üst
		context.fill(centerX - 1, centerY - gap - length - 1, centerX + 2, centerY - gap + 1, outer);
		// With gap 6 and length 4, the top outline spans y = c−11..c−6 and the accent spans
		// c−10..c−7. The accent is one pixel wide and sits inside the three-pixel outline.
		context.fill(centerX    , centerY - gap - length    , centerX + 1, centerY - gap    , accent);
		// Alt
		context.fill(centerX - 1, centerY + gap, centerX + 2, centerY + gap + length + 2, outer);
		context.fill(centerX    , centerY + gap + 1, centerX + 1, centerY + gap + length + 1, accent);
		// Sol
		context.fill(centerX - gap - length - 1, centerY - 1, centerX - gap + 1, centerY + 2, outer);
		context.fill(centerX - gap - length    , centerY    , centerX - gap    , centerY + 1, accent);
		// Sağ
		context.fill(centerX + gap, centerY - 1, centerX + gap + length + 2, centerY + 2, outer);
		context.fill(centerX + gap + 1, centerY, centerX + gap + length + 1, centerY + 1, accent);

		// Hedefe kilitlendiğinde köşelerde ek parantezler.
		if (targeting) {
			// Targeting always uses gap 4, so ringSize is 4+4+2 = 10. Each bracket corner
			// therefore lies at ±10, just past the outer end of the arm outlines.
			int ringSize = gap + length + 2;
			int ringColor = 0xFFFFAA00;
			// four corner brackets
			context.fill(centerX - ringSize, centerY - ringSize, centerX - ringSize + 2, centerY - ringSize + 1, ringColor);
			// Each corner is an L made of a two-pixel horizontal stroke and a two-pixel vertical
			// stroke that share the corner pixel.
			context.fill(centerX - ringSize, centerY - ringSize, centerX - ringSize + 1, centerY - ringSize + 2, ringColor);

			context.fill(centerX + ringSize - 1, centerY - ringSize, centerX + ringSize + 1, centerY - ringSize + 1, ringColor);
			context.fill(centerX + ringSize, centerY - ringSize, centerX + ringSize + 1, centerY - ringSize + 2, ringColor);

			context.fill(centerX - ringSize, centerY + ringSize, centerX - ringSize + 2, centerY + ringSize + 1, ringColor);
			context.fill(centerX - ringSize, centerY + ringSize - 1, centerX - ringSize + 1, centerY + ringSize + 1, ringColor);

			context.fill(centerX + ringSize - 1, centerY + ringSize, centerX + ringSize + 1, centerY + ringSize + 1, ringColor);
			context.fill(centerX + ringSize, centerY + ringSize - 1, centerX + ringSize + 1, centerY + ringSize + 1, ringColor);
		}
	}
}
