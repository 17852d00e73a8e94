/*
 * Draws a vanilla horse entity inside a screen rectangle as a GUI preview. The two shorter draw
 * methods fill in defaults and call drawHorsePreviewNamed, which creates one shared Horse for the
 * current client level when needed. It then gives the horse a UUID, an optional custom name and a
 * coat variant derived from the model id, and passes it to renderHorse. renderHorse turns the
 * horse to the requested yaw, builds a render state with shadow, name tag and outline stripped and
 * scale reset, and draws it clipped to the rectangle. The horse and the warning flag are static
 * state shared by every call, and any failure is logged once and then swallowed.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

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
 * Arayüzde verilen alana at önizlemesi çizer.
 */
@Environment(EnvType.CLIENT)
public final class HorsePreview {
    /** Varsayılan önizleme yönü. */
    public static final float YAW = -135.0F;

    /**
     * Reused across calls and recreated when it is null or belongs to a level other than the
     * client's current one, so a world change never leaves a stale entity.
     */
    private static Horse horse;
    /**
     * Set after the first logged failure so that repeated failures from per-frame calls produce
     * only one warning.
     */
    private static boolean warned;

    private HorsePreview() {
    }

    /**
     * Uses the default YAW of -135, which renderHorse turns into a body rotation of 45 degrees.
     */
    public static void drawHorsePreview(GuiGraphicsExtractor guiGraphics, int x1, int y1, int x2, int y2, int scale, String modelId) {
        drawHorsePreviewYaw(guiGraphics, x1, y1, x2, y2, scale, modelId, YAW);
    }

    public static void drawHorsePreviewYaw(GuiGraphicsExtractor guiGraphics, int x1, int y1, int x2, int y2, int scale, String modelId, float yaw) {
        // Passing a null displayName leaves the label to the model-id rule.
        drawHorsePreviewNamed(guiGraphics, x1, y1, x2, y2, scale, modelId, null, yaw);
    }

    /**
     * Atı özel adla çizer: {@code displayName} boş değilse o, yoksa model T9 ile başlıyorsa
     * model adı, aksi halde ad yok.
     */
    public static void drawHorsePreviewNamed(GuiGraphicsExtractor guiGraphics, int x1, int y1, int x2, int y2, int scale, String modelId, String displayName, float yaw) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level no Horse can be built, and a null modelId would fail in the label and
        // variant steps.
        if (minecraft.level == null || modelId == null) {
            return;
        }
        try {
            if (horse == null || horse.level() != minecraft.level) {
                horse = new Horse(EntityTypes.HORSE, minecraft.level);
                horse.setId(-7351);
            }
            // Example: displayName null with modelId "t9_doom" gives the uppercase "T9_DOOM",
            // which starts with T9, so the label is "t9_doom" in its original case. modelId "T3"
            // gives no label.
            String label = displayName != null && !displayName.isBlank()
                    ? displayName
                    : (modelId.toUpperCase().startsWith("T9") ? modelId : null);
            // A name-based UUID built from the model id and label, so the same inputs give the
            // same UUID every frame. A null label is joined into the text as "null".
            horse.setUUID(UUID.nameUUIDFromBytes(("telnolix-horse-preview:" + modelId + "|" + label).getBytes(StandardCharsets.UTF_8)));
            // The name is cleared when there is no label, so a name from an earlier call does not
            // stay on the shared horse.
            horse.setCustomName(label != null ? Component.literal(label) : null);
            horse.setComponent(DataComponents.HORSE_VARIANT, variantFor(modelId));
            renderHorse(guiGraphics, x1, y1, x2, y2, scale, horse, yaw);
        } catch (Throwable throwable) {
            if (!warned) {
                warned = true;
                LoggerFactory.getLogger("knglcraft-hud").warn("[HorsePreview] cannot draw the horse", throwable);
            }
        }
    }

    /**
     * Model kimliğine göre vanilla at rengi; bilinmeyenler beyaz.
     */
    static Variant variantFor(String modelId) {
        // Locale.ROOT uppercasing lets "t5" match "T5". "T9_DOOM" maps to BLACK, while plain "T9"
        // falls through to WHITE.
        return switch (modelId.toUpperCase(Locale.ROOT)) {
            case "T1" -> Variant.BROWN;
            case "T2" -> Variant.CHESTNUT;
            case "T3" -> Variant.DARK_BROWN;
            case "T4" -> Variant.GRAY;
            case "T5", "T8", "T9_DOOM" -> Variant.BLACK;
            case "T6" -> Variant.CREAMY;
            default -> Variant.WHITE;
        };
    }

    private static void renderHorse(GuiGraphicsExtractor guiGraphics, int x1, int y1, int x2, int y2, int scale, Horse entity, float yaw) {
        // Çizimi verilen alana kırp.
        guiGraphics.enableScissor(x1, y1, x2, y2);
        // Half turn about Z for the model pose. The second quaternion is the identity, so no extra
        // camera rotation is applied.
        Quaternionf quaternionf = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf quaternionf2 = new Quaternionf();
        try {
            // Current and previous body and head rotations all get the same value, so
            // interpolation at partial tick 1.0 has nothing to blend. The default yaw of -135
            // gives 45 degrees.
            entity.yBodyRot = 180.0F + yaw;
            entity.yBodyRotO = 180.0F + yaw;
            entity.setYRot(180.0F + yaw);
            entity.yHeadRot = 180.0F + yaw;
            entity.yHeadRotO = 180.0F + yaw;
            entity.setXRot(0.0F);
            EntityRenderState entityRenderState = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity).createRenderState(entity, 1.0F);
            entityRenderState.shadowPieces.clear();
            // Önizlemede ad etiketi çizilmez.
            entityRenderState.nameTag = null;
            entityRenderState.outlineColor = 0;
            if (entityRenderState instanceof LivingEntityRenderState livingState) {
                // Ölçeği geri alıp sınır kutusunu normalize et.
                livingState.boundingBoxWidth /= livingState.scale;
                livingState.boundingBoxHeight /= livingState.scale;
                livingState.scale = 1.0F;
            }
            // The model is shifted up by half its box height plus 1/16 so it sits centred in the
            // rectangle. A height of 1.6 gives an offset of 0.8625.
            guiGraphics.entity(entityRenderState, scale, new Vector3f(0.0F, entityRenderState.boundingBoxHeight / 2.0F + 0.0625F, 0.0F), quaternionf, quaternionf2, x1, y1, x2, y2);
        } finally {
            // Runs in a finally block so the scissor is popped even when rendering throws, and the
            // outer catch never leaves clipping enabled.
            guiGraphics.disableScissor();
        }
    }
}
