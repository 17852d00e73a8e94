package net.telnolix.hud.overlay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders overlay circles on the ground (XZ plane) at a spawn radius (cyan),
 * wander radius (amber) and leash radius (red).
 *
 * <p>The circle center is in absolute world coordinates and is translated to the camera
 * offset before submitting custom geometry.
 */
public class SpawnRadiusRenderer {

    // Active spawn circle
    public static volatile double activeX = 0;
    public static volatile double activeY = 0;
    public static volatile double activeZ = 0;
    public static volatile double activeSpawnRadius = 0;   // cyan
    public static volatile double activeWanderRadius = 0;  // amber
    public static volatile double activeLeashRadius = 0;   // red — drawn only when > 0
    public static volatile boolean visible = false;

    // ── Entry point ───────────────────────────────────────────────────────────

    public static void render(LevelRenderContext context) {
        if (!visible || activeSpawnRadius <= 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        Vec3 cam = context.levelState().cameraRenderState.pos;
        double spawnDx = activeX - cam.x;
        // Lift the ring slightly above the ground surface.
        double spawnDy = activeY + 0.05 - cam.y;
        double spawnDz = activeZ - cam.z;

        PoseStack matrices = context.poseStack();
        matrices.pushPose();
        matrices.translate(spawnDx, spawnDy, spawnDz);

        double spawnR = activeSpawnRadius;
        double wanderR = activeWanderRadius;
        double leashR = activeLeashRadius;
        float lineW = mc.getWindow().getAppropriateLineWidth();

        context.submitNodeCollector().submitCustomGeometry(matrices, RenderTypes.lines(), (pose, buf) -> {
            Matrix4f mat = pose.pose();

            // Spawn radius — cyan
            drawCircle(mat, buf, spawnR, 0f, 0.9f, 0.9f, 1.0f, lineW);

            // Wander radius — amber/orange (only when set)
            if (wanderR > 0) {
                drawCircle(mat, buf, wanderR, 0.95f, 0.85f, 0.1f, 1.0f, lineW);
            }

            // Leash radius — red (only when set)
            if (leashR > 0) {
                drawCircle(mat, buf, leashR, 0.95f, 0.2f, 0.2f, 1.0f, lineW);
            }
        });

        matrices.popPose();
    }

    /** Draws a single LINES circle at {@code radius} into the buffer, given a ready-to-use matrix. */
    private static void drawCircle(Matrix4f mat, VertexConsumer buf,
                                   double radius,
                                   float r, float g, float b, float a,
                                   float lineW) {
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double a1 = (2 * Math.PI / segments) * i;
            double a2 = (2 * Math.PI / segments) * (i + 1);
            float x1 = (float)(Math.cos(a1) * radius);
            float z1 = (float)(Math.sin(a1) * radius);
            float x2 = (float)(Math.cos(a2) * radius);
            float z2 = (float)(Math.sin(a2) * radius);
            double am = (a1 + a2) / 2;
            float nx = (float)(-Math.sin(am));
            float nz = (float)Math.cos(am);
            // Each vertex gets its color, normal and line width right after addVertex.
            buf.addVertex(mat, x1, 0f, z1).setColor(r, g, b, a).setNormal(nx, 0f, nz).setLineWidth(lineW);
            buf.addVertex(mat, x2, 0f, z2).setColor(r, g, b, a).setNormal(nx, 0f, nz).setLineWidth(lineW);
        }
    }
}
