/*
 * Draws each tracked telegraph as a flat, translucent red fan hovering just above its world
 * position, choosing circle or cone by type code. render runs once per level frame: it drops
 * expired entries from the shared concurrent map, shifts the pose by the negative camera position
 * so vertices can use world coordinates, and submits one geometry callback that draws every
 * remaining entry. Colour and alpha follow each entry's elapsed fraction of its lifetime, growing
 * stronger and pulsing faster near the end.
 */
package net.telnolix.hud.overlay;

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

/**
 * Client-side level geometry renderer for boss telegraph circles and cones.
 * Drawn as translucent, pulsing quads anchored in world space just above the floor.
 */
@Environment(EnvType.CLIENT)
public class TelegraphRenderer {
    // Tracks active telegraphs: ID -> Telegraph details
    public static final Map<Integer, Telegraph> ACTIVE_TELEGRAPHS = new ConcurrentHashMap<>();

    public static void render(LevelRenderContext context) {
        // Skips all pose and submit work when nothing is tracked.
        if (ACTIVE_TELEGRAPHS.isEmpty()) {
            return;
        }
        CameraRenderState cameraRenderState = context.levelState().cameraRenderState;
        // Without a camera position the world-to-camera offset cannot be built, so nothing is
        // drawn this frame.
        if (cameraRenderState == null || cameraRenderState.pos == null) {
            return;
        }

        Vec3 cameraPos = cameraRenderState.pos;
        // The same timestamp drives expiry here and progress inside the callback.
        long now = System.currentTimeMillis();

        // Cleanup expired telegraphs
        ACTIVE_TELEGRAPHS.values().removeIf(t -> now - t.startTimeMs >= t.durationMs);

        // Draw World-Space Quads
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        // Vertices are given in world coordinates, so this translation makes them camera-relative;
        // the matching popPose restores the stack afterwards.
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, consumer) -> {
            org.joml.Matrix4f matrix = pose.pose();
            for (Telegraph t : ACTIVE_TELEGRAPHS.values()) {
                // Progress is elapsed time over duration, capped at 1; for example, 1500 ms into a
                // 2000 ms telegraph gives 0.75. Type codes other than 0 and 1 draw nothing.
                float progress = Math.min(1.0f, (float)(now - t.startTimeMs) / (float)t.durationMs);
                if (t.type == 0) {
                    drawCircle(matrix, consumer, t, progress);
                } else if (t.type == 1) {
                    drawCone(matrix, consumer, t, progress);
                }
            }
        });

        poseStack.popPose();
    }

    private static void drawCircle(org.joml.Matrix4f matrix, VertexConsumer consumer, Telegraph t, float progress) {
        float centerX = t.x;
        float centerY = t.y + 0.05f; // float 0.05 above floor to avoid clipping
        float centerZ = t.z;
        float radius = t.radius;
        
        // Each of the 32 segments is one quad whose fourth vertex repeats the centre, so the quads
        // form pie slices of a disc.
        int segments = 32;
        
        // Pulse effect when close to exploding
        float pulseSpeed = (progress > 0.8f) ? 150.0f : 400.0f;
        // pulseFactor is |sin(pi * phase)|, where phase is the position within a
        // pulseSpeed-millisecond cycle, so it rises from 0 to 1 and back every 400 ms, or every
        // 150 ms once progress passes 0.8.
        float pulseFactor = (float) Math.abs(Math.sin((double)(System.currentTimeMillis() % (long)pulseSpeed) / pulseSpeed * Math.PI));
        // Alpha rises from 0.2 to 0.55 with progress, plus up to 0.25 of pulse after 0.8; at
        // progress 0.9 and pulse 1 it is 0.2 + 0.315 + 0.25 = 0.765, so a = 195.
        float alpha = 0.2f + (progress * 0.35f) + (progress > 0.8f ? pulseFactor * 0.25f : 0.0f);
        
        // Vibrant Red / Crimson RGB
        int r = 255;
        // Past 0.9 progress, frames with pulse above 0.5 flash pale (255, 220, 220); otherwise
        // green fades from 30 toward 0, giving 15 at progress 0.5.
        int g = (progress > 0.9f && pulseFactor > 0.5f) ? 220 : (int)(30 * (1.0f - progress));
        int b = (progress > 0.9f && pulseFactor > 0.5f) ? 220 : 30;
        int a = (int) (alpha * 255.0f);

        for (int i = 0; i < segments; i++) {
            // Angles step by 2π/32, so the last segment ends at 2π and closes the ring.
            double angle1 = 2.0 * Math.PI / segments * i;
            double angle2 = 2.0 * Math.PI / segments * (i + 1);
            
            float x1 = centerX + (float)(radius * Math.cos(angle1));
            float z1 = centerZ + (float)(radius * Math.sin(angle1));
            
            float x2 = centerX + (float)(radius * Math.cos(angle2));
            float z2 = centerZ + (float)(radius * Math.sin(angle2));

            consumer.addVertex(matrix, centerX, centerY, centerZ).setColor(r, g, b, a);
            consumer.addVertex(matrix, x1, centerY, z1).setColor(r, g, b, a);
            consumer.addVertex(matrix, x2, centerY, z2).setColor(r, g, b, a);
            
            // Repeat the center vertex to complete the quad
            consumer.addVertex(matrix, centerX, centerY, centerZ).setColor(r, g, b, a);
        }
    }

    private static void drawCone(org.joml.Matrix4f matrix, VertexConsumer consumer, Telegraph t, float progress) {
        float centerX = t.x;
        float centerY = t.y + 0.05f; // float 0.05 above floor
        float centerZ = t.z;
        float range = t.range;
        // Direction vector from the angle: x = cos(yawRad); z = sin(yawRad)
        float yawRad = (float) Math.toRadians(t.yaw + 90.0f);
        // The cone spans angleDeg in total, centred on the facing; 90 gives ±45 degrees.
        float halfAngleRad = (float) Math.toRadians(t.angleDeg / 2.0f);

        // The arc is split evenly, so a 90 degree cone gives 24 wedges of 3.75 degrees each.
        int segments = 24;

        // Pulse, alpha and colour follow the same rules as the circle, so both shapes change the
        // same way with progress.
        float pulseSpeed = (progress > 0.8f) ? 150.0f : 400.0f;
        float pulseFactor = (float) Math.abs(Math.sin((double)(System.currentTimeMillis() % (long)pulseSpeed) / pulseSpeed * Math.PI));
        float alpha = 0.2f + (progress * 0.35f) + (progress > 0.8f ? pulseFactor * 0.25f : 0.0f);
        
        // Vibrant Red / Crimson RGB
        int r = 255;
        int g = (progress > 0.9f && pulseFactor > 0.5f) ? 220 : (int)(30 * (1.0f - progress));
        int b = (progress > 0.9f && pulseFactor > 0.5f) ? 220 : 30;
        int a = (int) (alpha * 255.0f);

        float startAngle = yawRad - halfAngleRad;
        float endAngle = yawRad + halfAngleRad;

        for (int i = 0; i < segments; i++) {
            double angle1 = startAngle + (endAngle - startAngle) / segments * i;
            double angle2 = startAngle + (endAngle - startAngle) / segments * (i + 1);

            float x1 = centerX + (float)(range * Math.cos(angle1));
            float z1 = centerZ + (float)(range * Math.sin(angle1));

            float x2 = centerX + (float)(range * Math.cos(angle2));
            float z2 = centerZ + (float)(range * Math.sin(angle2));

            // Each wedge is a quad of centre, two arc points and a repeated centre, so the cone's
            // apex sits at the telegraph position.
            consumer.addVertex(matrix, centerX, centerY, centerZ).setColor(r, g, b, a);
            consumer.addVertex(matrix, x1, centerY, z1).setColor(r, g, b, a);
            consumer.addVertex(matrix, x2, centerY, z2).setColor(r, g, b, a);

            // Repeat the center vertex to complete the quad
            consumer.addVertex(matrix, centerX, centerY, centerZ).setColor(r, g, b, a);
        }
    }
}
