/*
 * Draws up to three horizontal rings for spawn, wander and leash radius around one position held
 * in static volatile fields. render runs only while visible is set and the spawn radius is
 * positive. It shifts the pose to the ring center relative to the camera and builds every circle
 * around the local origin. Wander and leash rings are skipped when their radius is zero or less.
 */
package net.telnolix.hud.mobpack;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class MobPackRadiusRenderer {
    /**
     * Written from outside and read once per frame; volatile makes each write visible to the
     * render thread.
     */
    public static volatile double activeX = 0;
    public static volatile double activeY = 0;
    public static volatile double activeZ = 0;
    public static volatile double activeSpawnRadius = 0;
    public static volatile double activeWanderRadius = 0;
    public static volatile double activeLeashRadius = 0;
    public static volatile boolean visible = false;

    public static void render(LevelRenderContext context) {
        if (!visible || activeSpawnRadius <= 0) return;
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        Vec3 camPos = context.levelState().cameraRenderState.pos;

        double drawX = activeX - camPos.x;
        // The ring sits 0.05 blocks above activeY.
        double drawY = activeY + 0.05 - camPos.y;
        double drawZ = activeZ - camPos.z;

        PoseStack matrices = context.poseStack();
        matrices.pushPose();
        matrices.translate(drawX, drawY, drawZ);

        // Copied into locals so the geometry callback uses the values read here, not later writes
        // to the fields.
        final double sR = activeSpawnRadius;
        final double wR = activeWanderRadius;
        final double lR = activeLeashRadius;

        float lineWidth = client.getWindow().getAppropriateLineWidth();

        context.submitNodeCollector().submitCustomGeometry(
            matrices,
            RenderTypes.lines(),
            (pose, buffer) -> {
                Matrix4f p = pose.pose();

                // 1. Tam kalınlıklı Cyan Spawn (Doğma Alanı) Dairesi
                renderCircle(p, buffer, sR, 0.0f, 0.9f, 0.9f, 1.0f, lineWidth);

                // 2. Tam kalınlıklı Gold Wander (Devriye) Dairesi
                if (wR > 0) {
                    renderCircle(p, buffer, wR, 0.95f, 0.85f, 0.1f, 1.0f, lineWidth);
                }

                // 3. Tam kalınlıklı Red Aggro (Kaçış/Leash) Dairesi
                if (lR > 0) {
                    renderCircle(p, buffer, lR, 0.95f, 0.2f, 0.2f, 1.0f, lineWidth);
                }
            }
        );

        matrices.popPose();
    }

    /**
     * Builds a 48-chord circle at the pose origin in the XZ plane, one vertex pair per chord, each
     * with an upward normal.
     */
    private static void renderCircle(Matrix4f p, VertexConsumer buffer, double radius, float r, float g, float b, float a, float lineWidth) {
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double angle1 = (Math.PI * 2.0 / segments) * i;
            double angle2 = (Math.PI * 2.0 / segments) * (i + 1);

            float x1 = (float) (Math.cos(angle1) * radius);
            float z1 = (float) (Math.sin(angle1) * radius);
            float x2 = (float) (Math.cos(angle2) * radius);
            float z2 = (float) (Math.sin(angle2) * radius);

            buffer.addVertex(p, x1, 0.0f, z1).setColor(r, g, b, a).setNormal(0f, 1f, 0f).setLineWidth(lineWidth);
            buffer.addVertex(p, x2, 0.0f, z2).setColor(r, g, b, a).setNormal(0f, 1f, 0f).setLineWidth(lineWidth);
        }
    }
}
