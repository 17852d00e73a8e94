/*
 * Draws the active waypoint into the world each frame as a pulsing gold beam, a ground ring around
 * it, and a ribbon along the nearby part of the active path. Position and path come from
 * ClientWaypointManager. The pose stack is shifted by the camera position so vertices can use
 * world coordinates, and all quads go through one custom-geometry callback. Nothing is drawn
 * without a waypoint or when it is more than 2000 blocks away horizontally.
 */
package net.telnolix.hud.waypoint;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 월드 렌더링 레이어:
 * - 빔: 서로 교차하는 양면 수직 면
 * - 지면 마커: 웨이포인트 주위의 링
 * - 경로: 가까운 구간만 바닥에 띠로 표시
 */
@Environment(EnvType.CLIENT)
public class WaypointWorldRenderer {

    /**
     * Every early return comes before pushPose, so the pose stack stays balanced on every path.
     */
    public static void render(LevelRenderContext ctx) {
        if (!ClientWaypointManager.hasWaypoint()) return;

        CameraRenderState cam = ctx.levelState().cameraRenderState;
        if (cam == null || cam.pos == null) return;
        Vec3 cp = cam.pos;

        final double wx = ClientWaypointManager.getWaypointX();
        final double wz = ClientWaypointManager.getWaypointZ();

        // Only horizontal distance counts, so a waypoint straight above or below the camera is
        // treated as near.
        double hd = Math.hypot(wx - cp.x, wz - cp.z);
        if (hd > 2000.0) return; // 너무 멀면 렌더 생략

        PoseStack poseStack = ctx.poseStack();
        poseStack.pushPose();
        // Moving the origin to the camera lets the callback pass world coordinates as vertices;
        // the popPose at the end undoes this.
        poseStack.translate(-cp.x, -cp.y, -cp.z);

        ctx.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, buffer) -> {
            Matrix4f mat = pose.pose();

            float px   = (float) wx;
            float pz   = (float) wz;
            float yLow = -64.0f;
            float yHi  = 320.0f;

            long t = System.currentTimeMillis();
            // pulse goes from 0 to 1 and back once every 2000 ms of wall-clock time: it is 0.5 at
            // t%2000 = 0 and 1.0 at 500.
            float pulse = (float)(0.5 + 0.5 * Math.sin(t % 2000L / 2000.0 * Math.PI * 2));

            // 빔: 아래쪽은 진하고 위쪽은 절반 투명도로 그린다.
            int br = 255, bg = 215, bb = 0;
            // Base alpha pulses between 120 and 180; the top vertices use half of it, 60 to 90, so
            // the beam fades upward.
            int centerAlpha = (int)(120 + pulse * 60);
            float hw = 0.5f;

            // Each plane is a quad 1 block wide, one along X and one along Z. The next two quads
            // repeat them with reversed winding so both faces show.
            buffer.addVertex(mat, px - hw, yLow, pz).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px + hw, yLow, pz).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px + hw, yHi, pz).setColor(br, bg, bb, centerAlpha / 2);
            buffer.addVertex(mat, px - hw, yHi, pz).setColor(br, bg, bb, centerAlpha / 2);

            buffer.addVertex(mat, px, yLow, pz - hw).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px, yLow, pz + hw).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px, yHi, pz + hw).setColor(br, bg, bb, centerAlpha / 2);
            buffer.addVertex(mat, px, yHi, pz - hw).setColor(br, bg, bb, centerAlpha / 2);

            // Reverse-wound copies of the two planes above.
            buffer.addVertex(mat, px + hw, yLow, pz).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px - hw, yLow, pz).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px - hw, yHi, pz).setColor(br, bg, bb, centerAlpha / 2);
            buffer.addVertex(mat, px + hw, yHi, pz).setColor(br, bg, bb, centerAlpha / 2);

            buffer.addVertex(mat, px, yLow, pz + hw).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px, yLow, pz - hw).setColor(br, bg, bb, centerAlpha);
            buffer.addVertex(mat, px, yHi, pz - hw).setColor(br, bg, bb, centerAlpha / 2);
            buffer.addVertex(mat, px, yHi, pz + hw).setColor(br, bg, bb, centerAlpha / 2);

            // A waypoint Y of zero or below falls back to one block under the camera's floored Y,
            // so a camera at y 64.7 gives 63.
            float groundY = (float)(ClientWaypointManager.getWaypointY() > 0 ? ClientWaypointManager.getWaypointY() : Math.floor(cp.y) - 1.0);
            // 24 segments approximate the ring, each 15 degrees wide. Each segment is a flat quad
            // from radius 1.8 to 2.4 between consecutive angles.
            int R = 24;
            for (int i = 0; i < R; i++) {
                double a0 = 2 * Math.PI / R * i;
                double a1 = 2 * Math.PI / R * (i + 1);
                float ri = 1.8f, ro = 2.4f;
                float x0i = px + (float)(ri * Math.cos(a0)), z0i = pz + (float)(ri * Math.sin(a0));
                float x1i = px + (float)(ri * Math.cos(a1)), z1i = pz + (float)(ri * Math.sin(a1));
                float x0o = px + (float)(ro * Math.cos(a0)), z0o = pz + (float)(ro * Math.sin(a0));
                float x1o = px + (float)(ro * Math.cos(a1)), z1o = pz + (float)(ro * Math.sin(a1));
                // Ring alpha pulses between 140 and 220.
                int ga = (int)(140 + pulse * 80);
                buffer.addVertex(mat, x0i, groundY, z0i).setColor(br, bg, bb, ga);
                buffer.addVertex(mat, x1i, groundY, z1i).setColor(br, bg, bb, ga);
                buffer.addVertex(mat, x1o, groundY, z1o).setColor(br, bg, bb, ga);
                buffer.addVertex(mat, x0o, groundY, z0o).setColor(br, bg, bb, ga);
            }

            List<Vec3> activePath = ClientWaypointManager.getActivePath();
            if (!activePath.isEmpty()) {
                // Drawing starts at the index ClientWaypointManager reports as closest, so
                // segments before it are skipped.
                int pathIndex = ClientWaypointManager.getClosestPathIndex();
                double nearbyLimitSq = 20.0 * 20.0;
                float pathWidth = 0.22f;

                for (int i = pathIndex; i < activePath.size() - 1; i++) {
                    Vec3 start = activePath.get(i);
                    Vec3 end = activePath.get(i + 1);

                    double sx = start.x - cp.x;
                    double sz = start.z - cp.z;
                    double distSq = sx * sx + sz * sz;
                    // Drawing stops at the first segment whose start is more than 20 blocks
                    // horizontally from the camera. Later segments are not drawn even if they come
                    // back within range.
                    if (distSq > nearbyLimitSq) {
                        break;
                    }

                    // Alpha fades linearly with the start point's distance. At 10 blocks the
                    // factor is 0.5, giving 35 to 57; at 20 blocks it reaches 0.
                    int segmentAlpha = (int)((70 + pulse * 45) * (float) Math.max(0.0, 1.0 - Math.sqrt(distSq) / 20.0));
                    double dx = end.x - start.x;
                    double dz = end.z - start.z;
                    double len = Math.hypot(dx, dz);
                    // Segments with almost no horizontal length are skipped, since the
                    // normalisation below divides by len.
                    if (len < 0.001) continue;

                    // (-dz, dx)/len is the horizontal perpendicular; scaled by 0.22 it gives a
                    // ribbon 0.44 blocks wide.
                    float nx = (float)(-dz / len * pathWidth);
                    float nz = (float)(dx / len * pathWidth);
                    // Lifted 0.04 above the path points so the ribbon sits just above them.
                    float y0 = (float)(start.y + 0.04);
                    float y1 = (float)(end.y + 0.04);

                    buffer.addVertex(mat, (float)start.x - nx, y0, (float)start.z - nz).setColor(255, 215, 0, segmentAlpha);
                    buffer.addVertex(mat, (float)start.x + nx, y0, (float)start.z + nz).setColor(255, 215, 0, segmentAlpha);
                    buffer.addVertex(mat, (float)end.x + nx, y1, (float)end.z + nz).setColor(255, 215, 0, segmentAlpha);
                    buffer.addVertex(mat, (float)end.x - nx, y1, (float)end.z - nz).setColor(255, 215, 0, segmentAlpha);

                    // The same quad with reversed winding, so the ribbon shows from both sides.
                    buffer.addVertex(mat, (float)end.x - nx, y1, (float)end.z - nz).setColor(255, 215, 0, segmentAlpha);
                    buffer.addVertex(mat, (float)end.x + nx, y1, (float)end.z + nz).setColor(255, 215, 0, segmentAlpha);
                    buffer.addVertex(mat, (float)start.x + nx, y0, (float)start.z + nz).setColor(255, 215, 0, segmentAlpha);
                    buffer.addVertex(mat, (float)start.x - nx, y0, (float)start.z - nz).setColor(255, 215, 0, segmentAlpha);
                }
            }
        });

        poseStack.popPose();
    }
}
