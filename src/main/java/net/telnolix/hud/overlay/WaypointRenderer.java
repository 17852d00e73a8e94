/*
 * Draws the current waypoint into the world each time it is called: a vertical beam of crossed
 * quads, a flat ring at ground level and, while a route is active, a ribbon along the route ahead.
 * It reads the static state of WaypointNavigator and submits everything as one batch of debug
 * quads, with the pose stack shifted by the camera position so vertices can use world coordinates
 * directly.
 */
package net.telnolix.hud.overlay;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public class WaypointRenderer {

    public static void renderWaypoints(LevelRenderContext context) {
        // Every early return comes before pushPose, so the pose stack is never left unbalanced.
        if (!WaypointNavigator.hasWaypoint()) return;

        // The camera state may be missing; skip the frame then.
        CameraRenderState camState = context.levelState().cameraRenderState;
        if (camState == null || camState.pos == null) return;
        Vec3 camPos = camState.pos;

        double tx = WaypointNavigator.getWaypointX();
        double tz = WaypointNavigator.getWaypointZ();

        // Skip targets more than 2000 blocks away horizontally.
        if (Math.hypot(tx - camPos.x, tz - camPos.z) > 2000.0) return;

        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        // Moving the origin to the camera lets the world-space vertices below land in the right
        // place.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

        // debugQuads takes four vertices per quad, so every shape below must emit vertices in
        // groups of four.
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, vc) -> {
            Matrix4f mat = pose.pose();
            float cx = (float) tx, cz = (float) tz;
            float yBot = -64.0f, yTop = 320.0f;
            // The sine completes one cycle every 2000 ms, giving a pulse from 0 to 1: at 500 ms
            // into the cycle the pulse is 1 and alpha is 180, and at 1500 ms the pulse is 0 and
            // alpha is 120.
            float pulse = (float) (0.5 + 0.5 * Math.sin((System.currentTimeMillis() % 2000L) / 2000.0 * Math.PI * 2));
            int alpha = (int) (120 + pulse * 60);
            int r = 255, g = 215, b = 0;
            float hw = 0.5f; // beam half-width
            // North
            vc.addVertex(mat, cx - hw, yBot, cz).setColor(r, g, b, alpha);
            vc.addVertex(mat, cx + hw, yBot, cz).setColor(r, g, b, alpha);
            // Top corners take half the alpha, so the beam fades upward, for example from 180 at
            // the base to 90 at the top.
            vc.addVertex(mat, cx + hw, yTop, cz).setColor(r, g, b, alpha / 2);
            vc.addVertex(mat, cx - hw, yTop, cz).setColor(r, g, b, alpha / 2);
            // East
            vc.addVertex(mat, cx, yBot, cz - hw).setColor(r, g, b, alpha);
            vc.addVertex(mat, cx, yBot, cz + hw).setColor(r, g, b, alpha);
            vc.addVertex(mat, cx, yTop, cz + hw).setColor(r, g, b, alpha / 2);
            vc.addVertex(mat, cx, yTop, cz - hw).setColor(r, g, b, alpha / 2);
            // South
            vc.addVertex(mat, cx + hw, yBot, cz).setColor(r, g, b, alpha);
            // This face reuses the plane of the first one with its corners in reverse order, so
            // the plane shows from both sides; the fourth face does the same for the second.
            vc.addVertex(mat, cx - hw, yBot, cz).setColor(r, g, b, alpha);
            vc.addVertex(mat, cx - hw, yTop, cz).setColor(r, g, b, alpha / 2);
            vc.addVertex(mat, cx + hw, yTop, cz).setColor(r, g, b, alpha / 2);
            // West
            vc.addVertex(mat, cx, yBot, cz + hw).setColor(r, g, b, alpha);
            vc.addVertex(mat, cx, yBot, cz - hw).setColor(r, g, b, alpha);
            vc.addVertex(mat, cx, yTop, cz - hw).setColor(r, g, b, alpha / 2);
            vc.addVertex(mat, cx, yTop, cz + hw).setColor(r, g, b, alpha / 2);

            // Ground beacon ring: flat pulsing target marker where the beam meets the floor.
            float groundY = (float) (WaypointNavigator.getWaypointY() > 0 ? WaypointNavigator.getWaypointY() : Math.floor(camPos.y) - 1.0);
            // groundY uses the waypoint's Y only when it is above zero; otherwise the ring sits
            // one block below the camera's block, so a camera at Y 70.6 gives 69. Twenty-four
            // segments of 15 degrees each close the ring.
            int segs = 24;
            for (int i = 0; i < segs; i++) {
                double a0 = (Math.PI * 2 / segs) * i, a1 = (Math.PI * 2 / segs) * (i + 1);
                // Each segment is a quad between radius 1.8 and 2.4, making a ring 0.6 blocks wide
                // around the beam.
                float rIn = 1.8f, rOut = 2.4f;
                float ix0 = cx + (float) (rIn * Math.cos(a0)), iz0 = cz + (float) (rIn * Math.sin(a0));
                float ix1 = cx + (float) (rIn * Math.cos(a1)), iz1 = cz + (float) (rIn * Math.sin(a1));
                float ox0 = cx + (float) (rOut * Math.cos(a0)), oz0 = cz + (float) (rOut * Math.sin(a0));
                float ox1 = cx + (float) (rOut * Math.cos(a1)), oz1 = cz + (float) (rOut * Math.sin(a1));
                int ringAlpha = (int) (140 + pulse * 80);
                vc.addVertex(mat, ix0, groundY, iz0).setColor(r, g, b, ringAlpha);
                vc.addVertex(mat, ix1, groundY, iz1).setColor(r, g, b, ringAlpha);
                vc.addVertex(mat, ox1, groundY, oz1).setColor(r, g, b, ringAlpha);
                vc.addVertex(mat, ox0, groundY, oz0).setColor(r, g, b, ringAlpha);
            }

            // Active autopath: flat ribbon along the remaining route.
            java.util.List<Vec3> route = WaypointNavigator.getActivePath();
            // The ribbon starts at the path point the navigator reports as closest, so the part
            // already passed is not drawn.
            if (!route.isEmpty()) {
                int start = WaypointNavigator.getClosestPathIndex();
                double fadeDist = 20.0, maxDist = 20.0;
                float rw = 0.22f; // ribbon half-width
                for (int i = start; i < route.size() - 1; i++) {
                    Vec3 a = route.get(i), b2 = route.get(i + 1);
                    double dSq = (a.x - camPos.x) * (a.x - camPos.x) + (a.z - camPos.z) * (a.z - camPos.z);
                    // Only the start point a is measured, and only horizontally; break ends the
                    // loop, so later segments that wind back within 20 blocks are skipped as well.
                    if (dSq > maxDist * maxDist) break; // the rest of the route is fully faded
                    double d = Math.sqrt(dSq);
                    // Alpha falls linearly to zero at fadeDist; a point 10 blocks away gets 0.5,
                    // so its ribbonAlpha runs from 35 to 57 with the pulse.
                    float segAlpha = (float) Math.max(0.0, 1.0 - d / fadeDist);
                    int ribbonAlpha = (int) ((70 + pulse * 45) * segAlpha);
                    double dx = b2.x - a.x, dz = b2.z - a.z;
                    double len = Math.hypot(dx, dz);
                    // A zero-length segment would divide by zero below and give NaN vertices.
                    if (len < 0.001) continue;
                    // A segment running along +x gives px 0 and pz 0.22, which makes a strip 0.44
                    // blocks wide.
                    float px = (float) (-dz / len * rw), pz = (float) (dx / len * rw);
                    // Path points sit at floor level, so the 0.04 lift keeps the ribbon just above
                    // the floor's top face rather than in it.
                    float y0 = (float) (a.y + 0.04), y1 = (float) (b2.y + 0.04);
                    // The quad is emitted twice with opposite winding so it shows from both sides.
                    vc.addVertex(mat, (float) a.x - px, y0, (float) a.z - pz).setColor(255, 215, 0, ribbonAlpha);
                    vc.addVertex(mat, (float) a.x + px, y0, (float) a.z + pz).setColor(255, 215, 0, ribbonAlpha);
                    vc.addVertex(mat, (float) b2.x + px, y1, (float) b2.z + pz).setColor(255, 215, 0, ribbonAlpha);
                    vc.addVertex(mat, (float) b2.x - px, y1, (float) b2.z - pz).setColor(255, 215, 0, ribbonAlpha);
                    vc.addVertex(mat, (float) b2.x - px, y1, (float) b2.z - pz).setColor(255, 215, 0, ribbonAlpha);
                    vc.addVertex(mat, (float) b2.x + px, y1, (float) b2.z + pz).setColor(255, 215, 0, ribbonAlpha);
                    vc.addVertex(mat, (float) a.x + px, y0, (float) a.z + pz).setColor(255, 215, 0, ribbonAlpha);
                    vc.addVertex(mat, (float) a.x - px, y0, (float) a.z - pz).setColor(255, 215, 0, ribbonAlpha);
                }
            }
        });

        poseStack.popPose();
    }
}
