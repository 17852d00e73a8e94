package net.telnolix.hud.mount;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Variant;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

/**
 * Floating 3D horse preview: a lazily-built vanilla
 * Horse drawn into a GUI viewport.
 *
 * <p>The horse is purely client-side and never added to the level.
 */
@Environment(EnvType.CLIENT)
public final class HorsePreview {

    public static final float YAW = -135f;

    private static Horse horse;
    private static boolean warned;

    private HorsePreview() {}

    /** Renders the preview at the default yaw. */
    public static void render(GuiGraphicsExtractor graphics, int x0, int y0, int x1,
                              int y1, int size, String horseId) {
        render(graphics, x0, y0, x1, y1, size, horseId, YAW);
    }

    /** Like render, with the model's own rotation.*/
    public static void render(GuiGraphicsExtractor graphics, int x0, int y0, int x1,
                              int y1, int size, String horseId, float yaw) {
        Minecraft mc = Minecraft.getInstance();
        // Returns without building a horse when there is no level to build it in.
        if (mc.level == null || horseId == null) return;
        try {
            // Rebuilt when the level changes so the cached horse never refers to an old level.
            if (horse == null || horse.level() != mc.level) {
                horse = new Horse(EntityTypes.HORSE, mc.level);
                horse.setId(-7351); // fixed preview id
            }
            // only T9 ids get a custom name
            horse.setCustomName(horseId.toUpperCase().startsWith("T9")
                    ? Component.literal(horseId) : null);
            // the id's second character, if a digit, picks the variant
            int variant = 1;
            if (horseId.length() >= 2 && Character.isDigit(horseId.charAt(1))) {
                // Character.isDigit also accepts non-ASCII digits, which give larger values. The
                // modulo below still keeps the index in range.
                variant = horseId.charAt(1) - '0';
            }
            Variant[] variants = Variant.values();
            horse.setComponent(DataComponents.HORSE_VARIANT, variants[variant % variants.length]);
            draw(graphics, x0, y0, x1, y1, size, horse, yaw);
        } catch (Throwable t) {
            // Never let the preview crash the HUD.
            if (!warned) {
                // Logged only once; later failures are swallowed without output.
                warned = true;
                LoggerFactory.getLogger("knglcraft-hud").warn(
                        "[HorsePreview] cannot draw the horse", t);
            }
        }
    }

    private static void draw(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                             int size, Horse horse, float yaw) {
        graphics.enableScissor(x0, y0, x1, y1);
        // 180° flip around Z so the model draws upright
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf cam = new Quaternionf();
        try {
            // Body, head and previous-frame rotations are set alike, so nothing turns between
            // frames. With the default yaw of -135, all become 45.
            horse.yBodyRot = 180f + yaw;
            horse.yBodyRotO = 180f + yaw;
            horse.setYRot(180f + yaw);
            horse.yHeadRot = 180f + yaw;
            horse.yHeadRotO = 180f + yaw;
            horse.setXRot(0f);
            var renderer = Minecraft.getInstance()
                    .getEntityRenderDispatcher().getRenderer(horse);
            // Partial tick 1.0 uses the current-frame values set above.
            EntityRenderState state = renderer.createRenderState(
                    horse, 1.0f);

            // Remove the shadow — preview has no meaningful ground.
            state.shadowPieces.clear();
            state.outlineColor = 0;

            if (state instanceof LivingEntityRenderState living) {
                // normalize to scale 1 so the model is sized only by `size`
                living.boundingBoxWidth /= living.scale;
                living.boundingBoxHeight /= living.scale;
                living.scale = 1.0f;
            }

            // Center the bounding box rather than the feet: shift up half its height.
            Vector3f translation = new Vector3f(0f, state.boundingBoxHeight / 2f + 0.0625f, 0f);

            graphics.entity(state, size, translation, pose, cam, x0, y0, x1, y1);
        } finally {
            // The finally block pops the scissor even if rendering throws, so the scissor stack
            // stays balanced.
            graphics.disableScissor();
        }
    }
}
