/*
 * Draws ground telegraphs on each level render: the shared map of telegraphs keyed by id is pruned
 * of expired entries, then each remaining one is emitted as flat coloured triangles just above its
 * stored height, a full disc for type 0 and a sector for type 1. Progress from 0 to 1 over each
 * telegraph's duration raises opacity; in the last fifth a sine blink is added, and in the last
 * tenth the blink turns into a pale flash. Both shape methods share the same colour ramp and emit
 * fan triangles as quads with the centre repeated.
 */
package net.telnolix.hud.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Ground telegraph renderer for circle and cone boss attacks. */
@Environment(EnvType.CLIENT)
public class GroundTelegraphRenderer {
    /**
     * Concurrent map keyed by telegraph id; a put with an existing id replaces that telegraph, and
     * render removes expired entries itself while other code may add or remove entries.
     */
    public static final Map<Integer, ClientTelegraph> ACTIVE_TELEGRAPHS = new ConcurrentHashMap<>();

    public static void render(LevelRenderContext context) {
        if (ACTIVE_TELEGRAPHS.isEmpty()) return;

        CameraRenderState camera = context.levelState().cameraRenderState;
        if (camera == null || camera.pos == null) return;
        Vec3 cam = camera.pos;

        long currentTime = System.currentTimeMillis();
        // Expired entries are dropped before drawing; with durationMs of zero or less an entry is
        // removed on the first frame, which also keeps the progress division below away from zero.
        ACTIVE_TELEGRAPHS.values().removeIf(t -> (currentTime - t.startTimeMs) >= t.durationMs);

        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        // Vertices are given in world coordinates, so the pose is shifted by the camera position
        // to make them camera-relative.
        poseStack.translate(-cam.x, -cam.y, -cam.z);

        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, buffer) -> {
            var matrix = pose.pose();
            for (ClientTelegraph t : ACTIVE_TELEGRAPHS.values()) {
                // Capped at 1; for example, 1500 ms elapsed of a 2000 ms telegraph gives 0.75.
                float progress = Math.min(1.0f, (float)(currentTime - t.startTimeMs) / (float)t.durationMs);
                // Any shape type other than 0 or 1 stays in the map until it expires but draws
                // nothing.
                if (t.type == 0) {
                    renderCircleTelegraph(matrix, buffer, t, progress);
                } else if (t.type == 1) {
                    renderConeTelegraph(matrix, buffer, t, progress);
                }
            }
        });

        poseStack.popPose();
    }

    /**
     * Draws a disc of the telegraph's radius as 32 triangles fanned from the centre, lifted 0.05
     * above the stored y.
     */
    private static void renderCircleTelegraph(Matrix4f matrix, VertexConsumer buffer, ClientTelegraph t, float progress) {
        float cx = t.x;
        float cy = t.y + 0.05f;
        float cz = t.z;
        float r = t.radius;

        float blinkSpeed = progress > 0.8f ? 150.0f : 400.0f;
        // Blink is the absolute sine of the phase within a 400 ms period, or a 150 ms period once
        // progress passes 0.8; at 75 ms into the 150 ms period the phase is 0.5 and the blink
        // peaks at 1.
        float blinkAlpha = (float)Math.abs(Math.sin(((double)(System.currentTimeMillis() % (long)blinkSpeed) / blinkSpeed) * Math.PI));

        // Alpha runs from 0.2 at the start to 0.55 at progress 1, plus up to 0.25 of blink in the
        // last fifth; the peak of 0.8 gives a_int 204, inside the 0 to 255 range.
        float alpha = 0.2f + progress * 0.35f + (progress > 0.8f ? blinkAlpha * 0.25f : 0.0f);
        int r_col = 255;
        // Green fades from 30 to 0 as progress grows, giving a deepening red; past 0.9, whenever
        // the blink is above half, green and blue jump to 220 for a pale flash.
        int g_col = (progress > 0.9f && blinkAlpha > 0.5f) ? 220 : (int)(30 * (1.0f - progress));
        int b_col = (progress > 0.9f && blinkAlpha > 0.5f) ? 220 : 30;
        int a_int = (int)(alpha * 255);

        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double ang1 = (Math.PI * 2.0 / segments) * i;
            double ang2 = (Math.PI * 2.0 / segments) * (i + 1);

            float x1 = cx + (float)(r * Math.cos(ang1));
            float z1 = cz + (float)(r * Math.sin(ang1));
            float x2 = cx + (float)(r * Math.cos(ang2));
            float z2 = cz + (float)(r * Math.sin(ang2));

            // Each segment is sent as a quad whose fourth vertex repeats the centre, so the quad
            // render type draws one triangle.
            buffer.addVertex(matrix, cx, cy, cz).setColor(r_col, g_col, b_col, a_int);
            buffer.addVertex(matrix, x1, cy, z1).setColor(r_col, g_col, b_col, a_int);
            buffer.addVertex(matrix, x2, cy, z2).setColor(r_col, g_col, b_col, a_int);
            buffer.addVertex(matrix, cx, cy, cz).setColor(r_col, g_col, b_col, a_int);
        }
    }

    /**
     * Uses the same fan and colour scheme as the circle, but spans an arc of angleDeg centred on
     * the yaw direction, with range as its length and 24 segments.
     */
    private static void renderConeTelegraph(Matrix4f matrix, VertexConsumer buffer, ClientTelegraph t, float progress) {
        float cx = t.x;
        float cy = t.y + 0.05f;
        float cz = t.z;
        float r = t.range;

        // Turns the yaw into an angle in the XZ plane, used with cos for x and sin for z. For
        // example, yaw 0 gives 90 degrees.
        float bossYawRad = (float)Math.toRadians(t.yaw + 90.0f);
        // Half the spread goes on each side; for angleDeg 90 and yaw 0 the arc runs from 45 to 135
        // degrees.
        float halfAngle = (float)Math.toRadians(t.angleDeg / 2.0f);

        float blinkSpeed = progress > 0.8f ? 150.0f : 400.0f;
        float blinkAlpha = (float)Math.abs(Math.sin(((double)(System.currentTimeMillis() % (long)blinkSpeed) / blinkSpeed) * Math.PI));

        float alpha = 0.2f + progress * 0.35f + (progress > 0.8f ? blinkAlpha * 0.25f : 0.0f);
        int r_col = 255;
        int g_col = (progress > 0.9f && blinkAlpha > 0.5f) ? 220 : (int)(30 * (1.0f - progress));
        int b_col = (progress > 0.9f && blinkAlpha > 0.5f) ? 220 : 30;
        int a_int = (int)(alpha * 255);

        int segments = 24;
        float startAngle = bossYawRad - halfAngle;
        float endAngle = bossYawRad + halfAngle;

        for (int i = 0; i < segments; i++) {
            // Steps evenly across the arc; with 24 segments and a 90 degree spread, each triangle
            // covers 3.75 degrees.
            double ang1 = startAngle + (endAngle - startAngle) / segments * i;
            double ang2 = startAngle + (endAngle - startAngle) / segments * (i + 1);

            float x1 = cx + (float)(r * Math.cos(ang1));
            float z1 = cz + (float)(r * Math.sin(ang1));
            float x2 = cx + (float)(r * Math.cos(ang2));
            float z2 = cz + (float)(r * Math.sin(ang2));

            buffer.addVertex(matrix, cx, cy, cz).setColor(r_col, g_col, b_col, a_int);
            buffer.addVertex(matrix, x1, cy, z1).setColor(r_col, g_col, b_col, a_int);
            buffer.addVertex(matrix, x2, cy, z2).setColor(r_col, g_col, b_col, a_int);
            buffer.addVertex(matrix, cx, cy, cz).setColor(r_col, g_col, b_col, a_int);
        }
    }
}
