/*
 * Draws the HUD crosshair on each render call unless the player, level or HUD state rules it out.
 * Style, colour, size and opacity are HudSettings indices clamped through
 * CrosshairStyles.validIndex and then handed to CrosshairStyles.drawCrosshair, which paints a mask
 * grid. The DINAMIK style has no mask, so renderDynamicCrosshair draws it here from fixed
 * rectangles. Both paths read the client's current hit result to change the crosshair while a live
 * mob is under it.
 */
package net.telnolix.hud.overlay;

import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;

public class CrosshairRenderer {

    /**
     * Exits before any drawing when there is no client, player or level, when the HUD is hidden,
     * during the character stage, or while the wiki cursor is open.
     */
    public static void render(GuiGraphicsExtractor context) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null) {
            return;
        }
        if (client.gui.hud.isHidden() || KnglCraftHudMod.isInCharacterStage() || WikiCursorHud.isOpen()) {
            return;
        }

        // A saved style outside the range falls back to index 0. The DINAMIK check must come
        // before the mask path, because its MASKS entry is null and drawCrosshair would draw
        // nothing.
        int style = CrosshairStyles.validIndex(HudSettings.chStyle, CrosshairStyles.STYLES.length);
        if (style == CrosshairStyles.DINAMIK) {
            renderDynamicCrosshair(context);
            return;
        }

        // The target colour replaces the chosen colour only while the chTarget setting is on.
        boolean targeting = HudSettings.chTarget && isTargetingMob(client);
        int color = targeting
                ? CrosshairStyles.TARGET
                : CrosshairStyles.COLORS[CrosshairStyles.validIndex(HudSettings.chColor, CrosshairStyles.COLORS.length)];
        float size = CrosshairStyles.SIZES[CrosshairStyles.validIndex(HudSettings.chSize, CrosshairStyles.SIZES.length)];
        float opacity = CrosshairStyles.OPACITY[CrosshairStyles.validIndex(HudSettings.chOpacity, CrosshairStyles.OPACITY.length)];

        // Integer division puts the top-left of the 15-cell grid on a whole pixel, and half the
        // grid is then added back to get the centre. For a 427-wide GUI, (427 - 15) / 2 = 206, and
        // adding 7.5 gives 213.5. At scale 1.0, drawCrosshair steps back by 7.5 and starts at
        // column 206.
        CrosshairStyles.drawCrosshair(context,
                (context.guiWidth() - CrosshairStyles.SIZE) / 2 + CrosshairStyles.SIZE / 2f,
                (context.guiHeight() - CrosshairStyles.SIZE) / 2 + CrosshairStyles.SIZE / 2f,
                style, color, size, opacity);
    }

    /**
     * True only for an entity hit that is a LivingEntity and is still alive. Block hits, misses,
     * and dead or non-living entities give false.
     */
    static boolean isTargetingMob(Minecraft client) {
        return client.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof LivingEntity entity
                && entity.isAlive();
    }

    /**
     * Draws a centre dot and four arms, each a one-pixel glow line over a wider shadow box. It
     * uses fixed colours, ignores the colour, size and opacity settings, and reacts to targets
     * even when chTarget is off.
     */
    static void renderDynamicCrosshair(GuiGraphicsExtractor context) {
        Minecraft client = Minecraft.getInstance();
        int width = context.guiWidth();
        int height = context.guiHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        boolean hitEntity = client.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof LivingEntity e && e.isAlive();
        int crosshairColor = hitEntity ? 0xFFFF3333 : 0xFFFFFFFF;
        int shadowColor = 0xAA000000;
        int glowColor = hitEntity ? 0xFFFF4444 : 0xEE38BDF8;
        // The arms move in from 6 to 4 pixels off centre while a live entity is targeted.
        int gap = hitEntity ? 4 : 6;
        int armLength = 4;
        // Each shadow is filled first so the brighter fill lands on top of it. The dot spans
        // centre-1 to centre+2, three pixels, inside a five-pixel shadow.
        context.fill(centerX - 2, centerY - 2, centerX + 3, centerY + 3, shadowColor);
        context.fill(centerX - 1, centerY - 1, centerX + 2, centerY + 2, crosshairColor);
        // With gap 6, the top glow covers rows centre-10 to centre-6, and its shadow reaches one
        // pixel further on each side, rows centre-11 to centre-5.
        context.fill(centerX - 1, centerY - gap - armLength - 1, centerX + 2, centerY - gap + 1, shadowColor);
        context.fill(centerX, centerY - gap - armLength, centerX + 1, centerY - gap, glowColor);
        context.fill(centerX - 1, centerY + gap, centerX + 2, centerY + gap + armLength + 2, shadowColor);
        context.fill(centerX, centerY + gap + 1, centerX + 1, centerY + gap + armLength + 1, glowColor);
        context.fill(centerX - gap - armLength - 1, centerY - 1, centerX - gap + 1, centerY + 2, shadowColor);
        context.fill(centerX - gap - armLength, centerY, centerX - gap, centerY + 1, glowColor);
        context.fill(centerX + gap, centerY - 1, centerX + gap + armLength + 2, centerY + 2, shadowColor);
        context.fill(centerX + gap + 1, centerY, centerX + gap + armLength + 1, centerY + 1, glowColor);
        if (hitEntity) {
            // While targeting, L-shaped corner brackets sit at 4 + 4 + 2 = 10 pixels from the
            // centre on both axes. Each bracket is a horizontal and a vertical two-pixel bar.
            int cornerDist = gap + armLength + 2;
            int cornerColor = 0xFFFFAA00;
            context.fill(centerX - cornerDist, centerY - cornerDist, centerX - cornerDist + 2, centerY - cornerDist + 1, cornerColor);
            context.fill(centerX - cornerDist, centerY - cornerDist, centerX - cornerDist + 1, centerY - cornerDist + 2, cornerColor);
            context.fill(centerX + cornerDist - 1, centerY - cornerDist, centerX + cornerDist + 1, centerY - cornerDist + 1, cornerColor);
            context.fill(centerX + cornerDist, centerY - cornerDist, centerX + cornerDist + 1, centerY - cornerDist + 2, cornerColor);
            context.fill(centerX - cornerDist, centerY + cornerDist, centerX - cornerDist + 2, centerY + cornerDist + 1, cornerColor);
            context.fill(centerX - cornerDist, centerY + cornerDist - 1, centerX - cornerDist + 1, centerY + cornerDist + 1, cornerColor);
            context.fill(centerX + cornerDist - 1, centerY + cornerDist, centerX + cornerDist + 1, centerY + cornerDist + 1, cornerColor);
            context.fill(centerX + cornerDist, centerY + cornerDist - 1, centerX + cornerDist + 1, centerY + cornerDist + 1, cornerColor);
        }
    }
}
