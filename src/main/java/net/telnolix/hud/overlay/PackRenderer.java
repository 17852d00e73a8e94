/*
 * Loads spawn-pack definitions from a JSON array and draws them around the camera each frame while
 * visible is set. renderPacks keeps the packs whose horizontal bounds lie within 350 blocks and
 * shifts the pose stack so world coordinates become camera-relative. It then submits three passes:
 * translucent polygon walls as quads, poles, circles and polygon rims as lines, and camera-facing
 * text labels. Fishing and mob packs go through the same passes but differ in colours, marker
 * shapes and labels. loadPacks and renderPacks share only ACTIVE_PACKS.
 */
package net.telnolix.hud.overlay;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public class PackRenderer {

    private static final Gson GSON = new Gson();
    /**
     * Master switch read by renderPacks each frame; volatile, so a change from another thread is
     * seen by the render thread.
     */
    public static volatile boolean visible = false;

    public record PolygonPoint(double x, double z) {}

    public record SpawnNode(double x, double y, double z, float yaw, float pitch) {}

    public record SpawnPack(
            String packId,
            double x,
            double y,
            double z,
            double spawnRadius,
            double wanderRadius,
            double leashRadius,
            List<PolygonPoint> polygonPoints,
            List<SpawnNode> spawnNodes,
            String type,
            String displayName,
            int minLevel
    ) {
        public boolean isFishing() {
            // A pack counts as fishing when its type equals fishing in any case or its id has the
            // bracketed prefix; a null type or id simply fails that test.
            return "fishing".equalsIgnoreCase(type) || (packId != null && packId.startsWith("[BALIK]"));
        }
    }

    /**
     * Copy-on-write, so the loop in renderPacks iterates a snapshot even if loadPacks changes the
     * contents meanwhile.
     */
    public static final List<SpawnPack> ACTIVE_PACKS = new CopyOnWriteArrayList<>();

    /**
     * Clears before parsing, so null, empty or malformed JSON leaves no packs rather than the old
     * ones; parse errors are swallowed.
     */
    public static void loadPacks(String json) {
        ACTIVE_PACKS.clear();
        if (json == null || json.isEmpty()) return;
        try {
            Type listType = new TypeToken<java.util.List<SpawnPack>>(){}.getType();
            java.util.List<SpawnPack> packs = GSON.fromJson(json, listType);
            if (packs != null) {
                ACTIVE_PACKS.addAll(packs);
            }
        } catch (Exception ignored) {}
    }

    public static void renderPacks(LevelRenderContext ctx) {
        if (!visible || ACTIVE_PACKS.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        CameraRenderState camState = ctx.levelState().cameraRenderState;
        if (camState == null || camState.pos == null) return;

        Vec3 camPos = camState.pos;

        // Filtered once per frame and captured by both geometry lambdas and the label loop, so all
        // three passes draw the same packs.
        List<SpawnPack> local = new ArrayList<>();
        double maxRange = 350.0;

        for (SpawnPack pack : ACTIVE_PACKS) {
            if (isWithinRange(pack, camPos, maxRange)) {
                local.add(pack);
            }
        }

        if (local.isEmpty()) return;

        PoseStack ps = ctx.poseStack();
        ps.pushPose();
        // After this translation the vertex and label code can pass raw world coordinates; a pack
        // at x 1000 with the camera at x 990 lands 10 units ahead on x.
        ps.translate(-camPos.x, -camPos.y, -camPos.z);

        SubmitNodeCollector submit = ctx.submitNodeCollector();

        // 1. Fills (Poly walls with transparency)
        submit.submitCustomGeometry(ps, RenderTypes.debugQuads(),
            (pose, consumer) -> {
                for (SpawnPack pack : local) {
                    // Every pack uses a height of 100 above its y, the same value the line pass
                    // uses, so walls and rims line up.
                    drawPolygonWalls(pose.pose(), consumer, pack, 100.0);
                }
            });

        float lineWidth = mc.getWindow().getAppropriateLineWidth();

        // 2. Line outlines
        submit.submitCustomGeometry(ps, RenderTypes.lines(),
            (pose, consumer) -> {
                for (SpawnPack pack : local) {
                    drawPackMarkers(pose.pose(), consumer, lineWidth, pack, 100.0);
                }
            });

        // 3. Text Labels
        for (SpawnPack pack : local) {
            // Each label pushes and pops its own pose on top of the camera translation.
            drawPackLabels(mc, ps, submit, camState, camPos, pack);
        }

        ps.popPose();
    }

    /**
     * Tests whether the pack's horizontal bounding rectangle is within maxRange of the camera,
     * ignoring height. A non-empty polygon replaces the centre point as the starting bounds, and
     * spawn nodes then widen the rectangle. For x 0..100, z 0..50 and a camera at x 400, z 25, dx
     * is 300 and dz 0, and 90000 is at most 122500, so it passes; at x 460, 129600 fails.
     */
    private static boolean isWithinRange(SpawnPack pack, Vec3 camPos, double maxRange) {
        double minX = pack.x();
        double maxX = pack.x();
        double minZ = pack.z();
        double maxZ = pack.z();

        List<PolygonPoint> polys = pack.polygonPoints();
        if (polys != null && !polys.isEmpty()) {
            // Reset to extreme values so the first polygon point sets the bounds and the pack
            // centre is left out.
            minX = Double.MAX_VALUE; maxX = -Double.MAX_VALUE;
            minZ = Double.MAX_VALUE; maxZ = -Double.MAX_VALUE;
            for (PolygonPoint p : polys) {
                if (p.x() < minX) minX = p.x();
                if (p.x() > maxX) maxX = p.x();
                if (p.z() < minZ) minZ = p.z();
                if (p.z() > maxZ) maxZ = p.z();
            }
        }

        if (pack.spawnNodes() != null) {
            for (SpawnNode node : pack.spawnNodes()) {
                if (node.x() < minX) minX = node.x();
                if (node.x() > maxX) maxX = node.x();
                if (node.z() < minZ) minZ = node.z();
                if (node.z() > maxZ) maxZ = node.z();
            }
        }

        // Distance per axis from the camera to the rectangle, zero when the camera lies between
        // the bounds, so a camera inside the pack always passes.
        double dx = 0.0;
        if (camPos.x < minX) dx = minX - camPos.x;
        else if (camPos.x > maxX) dx = camPos.x - maxX;

        double dz = 0.0;
        if (camPos.z < minZ) dz = minZ - camPos.z;
        else if (camPos.z > maxZ) dz = camPos.z - maxZ;

        return (dx * dx + dz * dz) <= (maxRange * maxRange);
    }

    /**
     * Draws one translucent vertical quad per polygon edge, from 25 below the pack's y to height
     * above it. Fewer than three points form no area, so nothing is drawn. Colour channels here
     * are 0 to 255 integers, unlike the float colours of the line helpers.
     */
    private static void drawPolygonWalls(Matrix4f mat, VertexConsumer consumer, SpawnPack pack, double height) {
        List<PolygonPoint> polys = pack.polygonPoints();
        if (polys == null || polys.size() < 3) return;

        double baseFloorY = pack.y();
        double groundY = baseFloorY - 25.0;
        double topY = baseFloorY + height;
        int n = polys.size();

        boolean fishing = pack.isFishing();
        int cr = fishing ? 0 : 255;
        int cg = fishing ? 200 : 190;
        int cb = fishing ? 255 : 0;
        int alpha = fishing ? 36 : 32;

        for (int i = 0; i < n; i++) {
            PolygonPoint p1 = polys.get(i);
            // The modulo wraps the last point back to the first and closes the outline; with four
            // points the edges are 0-1, 1-2, 2-3 and 3-0.
            PolygonPoint p2 = polys.get((i + 1) % n);
            drawBox(mat, consumer, p1.x(), p1.z(), p2.x(), p2.z(), groundY, topY, cr, cg, cb, alpha);
        }
    }

    /**
     * Draws the line geometry for one pack: markers at every spawn node, then polygon rims, rings
     * and ribs. Both parts share the ground level 25 below the pack's y and the top at height
     * above it.
     */
    private static void drawPackMarkers(Matrix4f mat, VertexConsumer consumer, float lineWidth, SpawnPack pack, double height) {
        double baseFloorY = pack.y();
        boolean fishing = pack.isFishing();
        double groundY = baseFloorY - 25.0;
        double topY = baseFloorY + height;

        List<SpawnNode> spawnNodes = pack.spawnNodes();
        if (spawnNodes == null || spawnNodes.isEmpty()) {
            // With no spawn nodes, one node at the pack centre and the pack's y is used, so every
            // pack gets a marker.
            spawnNodes = List.of(new SpawnNode(pack.x(), baseFloorY, pack.z(), 0.0f, 0.0f));
        }

        // Non-positive spawn radii fall back to a 4-block circle.
        double circleRadius = pack.spawnRadius() > 0 ? pack.spawnRadius() : 4.0;

        for (SpawnNode node : spawnNodes) {
            double cx = node.x();
            double cy = node.y();
            double cz = node.z();

            // drawVerticalLine takes a length, not an end height: with height 100 the fishing
            // column spans node y minus 10 to plus 110, and the mob pole spans minus 5 to plus
            // 105.
            if (fishing) {
                // Draw fishing column
                drawVerticalLine(mat, consumer, lineWidth, cx, cy - 10.0, cz, height + 20.0, 0.0f, 1.0f, 1.0f, 1.0f);
            } else {
                // Draw mob pole
                drawVerticalLine(mat, consumer, lineWidth, cx, cy - 5.0, cz, height + 10.0, 0.0f, 1.0f, 1.0f, 1.0f);
                // Draw spawn circle at base floor
                drawCircle(mat, consumer, lineWidth, cx, cy + 0.1, cz, circleRadius, 0.0f, 0.9f, 1.0f, 1.0f);

                // Draw vertical cylinder tier rings
                drawCircle(mat, consumer, lineWidth, cx, cy + 25.0, cz, circleRadius, 0.0f, 0.8f, 1.0f, 0.6f);
                // Rings at node y plus 25 and plus 50 fade in alpha; the last ring sits at the top
                // height.
                drawCircle(mat, consumer, lineWidth, cx, cy + 50.0, cz, circleRadius, 0.0f, 0.7f, 1.0f, 0.5f);
                drawCircle(mat, consumer, lineWidth, cx, cy + height, cz, circleRadius, 0.0f, 1.0f, 1.0f, 0.8f);
            }
        }

        List<PolygonPoint> polys = pack.polygonPoints();
        // Polygon outlines need at least three points, the same rule as the wall pass.
        if (polys != null && polys.size() >= 3) {
            int n = polys.size();
            for (int i = 0; i < n; i++) {
                PolygonPoint p1 = polys.get(i);
                PolygonPoint p2 = polys.get((i + 1) % n);

                if (fishing) {
                    // 1. Cyan waterline just above the base height
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 0.1, p1.z(), p2.x(), baseFloorY + 0.1, p2.z(), 0.0f, 1.0f, 1.0f, 1.0f);
                    
                    // 2. Blue top rim line
                    drawLine(mat, consumer, lineWidth, p1.x(), topY, p1.z(), p2.x(), topY, p2.z(), 0.0f, 0.53f, 1.0f, 1.0f);
                    
                    // 3. Transparent rings at fixed heights
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 25.0, p1.z(), p2.x(), baseFloorY + 25.0, p2.z(), 0.0f, 0.8f, 1.0f, 0.6f);
                    // These rings sit at fixed offsets of 25, 50 and 75 whatever the height
                    // argument is.
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 50.0, p1.z(), p2.x(), baseFloorY + 50.0, p2.z(), 0.0f, 0.8f, 1.0f, 0.6f);
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 75.0, p1.z(), p2.x(), baseFloorY + 75.0, p2.z(), 0.0f, 0.8f, 1.0f, 0.6f);
                    
                    // 4. Vertical ribs from the ground level to the top rim
                    drawVerticalLine(mat, consumer, lineWidth, p1.x(), groundY, p1.z(), topY - groundY, 0.53f, 1.0f, 1.0f, 1.0f);
                } else {
                    // Yellow floor line
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 0.1, p1.z(), p2.x(), baseFloorY + 0.1, p2.z(), 1.0f, 0.84f, 0.0f, 1.0f);
                    // Orange ceiling line
                    drawLine(mat, consumer, lineWidth, p1.x(), topY, p1.z(), p2.x(), topY, p2.z(), 1.0f, 0.65f, 0.0f, 1.0f);
                    // Light yellow horizon rings
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 25.0, p1.z(), p2.x(), baseFloorY + 25.0, p2.z(), 1.0f, 0.85f, 0.2f, 0.7f);
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 50.0, p1.z(), p2.x(), baseFloorY + 50.0, p2.z(), 1.0f, 0.85f, 0.2f, 0.7f);
                    drawLine(mat, consumer, lineWidth, p1.x(), baseFloorY + 75.0, p1.z(), p2.x(), baseFloorY + 75.0, p2.z(), 1.0f, 0.85f, 0.2f, 0.7f);
                    drawVerticalLine(mat, consumer, lineWidth, p1.x(), groundY, p1.z(), topY - groundY, 0.0f, 1.0f, 0.8f, 1.0f);
                }
            }
        }
    }

    /**
     * Submits the text labels for one pack, using horizontal distance only. Fishing packs get a
     * title and an ID line at the centre within 80 blocks, plus a numbered label at each polygon
     * point within 45 blocks. Mob packs get one label per spawn node within 80 blocks.
     */
    private static void drawPackLabels(Minecraft mc, PoseStack ps, SubmitNodeCollector submit, CameraRenderState camState, Vec3 camPos, SpawnPack pack) {
        boolean fishing = pack.isFishing();
        double baseFloorY = pack.y();

        if (fishing) {
            // Draw fishing info label
            double dx = pack.x() - camPos.x;
            double dz = pack.z() - camPos.z;
            // 6400 is 80 squared, so the horizontal distance is compared without a square root.
            if ((dx * dx + dz * dz) <= 6400.0) {
                String fishName = pack.displayName() != null ? pack.displayName() : pack.packId();
                String textMain = Localization.translate("§b§l[BALIK BÖLGESİ] §f{0}", fishName);
                // The level part is appended only for a positive minimum level.
                String textSub = "§3ID: §b" + pack.packId() + (pack.minLevel() > 0 ? " §8| §eMin Lvl: §f" + pack.minLevel() : "");
                
                drawLabel(mc, ps, submit, camState, pack.x(), baseFloorY + 3.0, pack.z(), textMain, 0x00FFFF);
                drawLabel(mc, ps, submit, camState, pack.x(), baseFloorY + 2.5, pack.z(), textSub, 0xFFFFFF);
            }

            // Draw fishing polygon node text labels
            List<PolygonPoint> polys = pack.polygonPoints();
            if (polys != null) {
                for (int i = 0; i < polys.size(); i++) {
                    PolygonPoint p = polys.get(i);
                    dx = p.x() - camPos.x;
                    dz = p.z() - camPos.z;
                    if ((dx * dx + dz * dz) <= 2025.0) { // 45.0 block tracking range
                        // Corner indices start at 0 and match list positions, while the mob node
                        // numbers below start at 1.
                        String nodeLabel = Localization.translate("§b§l[KÖŞE #{0}]", Integer.valueOf(i));
                        drawLabel(mc, ps, submit, camState, p.x(), baseFloorY + 1.8, p.z(), nodeLabel, 0x00FFFF);
                    }
                }
            }
        } else {
            // Mob pack labels
            List<SpawnNode> spawnNodes = pack.spawnNodes();
            if (spawnNodes == null || spawnNodes.isEmpty()) {
                spawnNodes = List.of(new SpawnNode(pack.x(), baseFloorY, pack.z(), 0.0f, 0.0f));
            }

            int idx = 1;
            int total = spawnNodes.size();
            for (SpawnNode node : spawnNodes) {
                double cx = node.x();
                double cy = node.y();
                double cz = node.z();

                double dx = cx - camPos.x;
                double dz = cz - camPos.z;
                if ((dx * dx + dz * dz) <= 6400.0) {
                    // The node number is shown only when the pack has more than one node.
                    String nodeLabel = total > 1
                            ? "§6§l[PACK] §e" + pack.packId() + " §7(Node #" + idx + ")"
                            : "§6§l[PACK] §e" + pack.packId();
                    drawLabel(mc, ps, submit, camState, cx, cy + 2.4, cz, nodeLabel, 0xFFD700);
                }
                // Incremented even for nodes out of range, so each node keeps the same number
                // wherever the camera is.
                idx++;
            }
        }
    }


    /**
     * Emits one segment as two vertices, each carrying the colour, the segment's unit direction as
     * normal and the line width. For a segment shorter than 0.0001 the normal falls back to
     * straight up, which avoids dividing by near zero.
     */
    private static void drawLine(Matrix4f m, VertexConsumer c, float lineWidth,
            double x1, double y1, double z1, double x2, double y2, double z2,
            float r, float g, float b, float a) {
        float dx = (float)(x2 - x1), dy = (float)(y2 - y1), dz = (float)(z2 - z1);
        float len = (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
        float nx = len > 0.0001f ? dx/len : 0f;
        float ny = len > 0.0001f ? dy/len : 1f;
        float nz = len > 0.0001f ? dz/len : 0f;
        c.addVertex(m, (float)x1, (float)y1, (float)z1).setColor(r, g, b, a)
                .setNormal(nx, ny, nz).setLineWidth(lineWidth);
        c.addVertex(m, (float)x2, (float)y2, (float)z2).setColor(r, g, b, a)
                .setNormal(nx, ny, nz).setLineWidth(lineWidth);
    }

    /**
     * Emits a vertical segment from syStart to syStart plus height with an upward normal; height
     * is a length, not an end coordinate.
     */
    private static void drawVerticalLine(Matrix4f m, VertexConsumer c, float lineWidth,
            double sx, double syStart, double sz, double height,
            float r, float g, float b, float a) {
        c.addVertex(m, (float)sx, (float)syStart, (float)sz).setColor(r, g, b, a)
                .setNormal(0f, 1f, 0f).setLineWidth(lineWidth);
        c.addVertex(m, (float)sx, (float)(syStart + height), (float)sz).setColor(r, g, b, a)
                .setNormal(0f, 1f, 0f).setLineWidth(lineWidth);
    }

    private static void drawCircle(Matrix4f m, VertexConsumer c, float lineWidth,
            double cx, double cy, double cz, double radius,
            float r, float g, float b, float a) {
        // 48 segments of 7.5 degrees each; the last ends at 2π, meets the first point and closes
        // the circle.
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double theta1 = 2.0 * Math.PI / segments * i;
            double theta2 = 2.0 * Math.PI / segments * (i + 1);

            float x1 = (float)(cx + radius * Math.cos(theta1));
            float z1 = (float)(cz + radius * Math.sin(theta1));
            float x2 = (float)(cx + radius * Math.cos(theta2));
            float z2 = (float)(cz + radius * Math.sin(theta2));

            drawLine(m, c, lineWidth, x1, cy, z1, x2, cy, z2, r, g, b, a);
        }
    }

    /**
     * Emits one vertical quad between two edge points, from y1 to y2, then the same four corners
     * in reverse order, so the wall has a face in each winding order.
     */
    private static void drawBox(Matrix4f m, VertexConsumer c,
            double x1, double z1, double x2, double z2,
            double y1, double y2, int r, int g, int b, int a) {
        float fx1 = (float)x1, fz1 = (float)z1;
        float fx2 = (float)x2, fz2 = (float)z2;
        float fy1 = (float)y1, fy2 = (float)y2;

        c.addVertex(m, fx1, fy1, fz1).setColor(r, g, b, a);
        c.addVertex(m, fx2, fy1, fz2).setColor(r, g, b, a);
        c.addVertex(m, fx2, fy2, fz2).setColor(r, g, b, a);
        c.addVertex(m, fx1, fy2, fz1).setColor(r, g, b, a);

        c.addVertex(m, fx1, fy2, fz1).setColor(r, g, b, a);
        c.addVertex(m, fx2, fy2, fz2).setColor(r, g, b, a);
        c.addVertex(m, fx2, fy1, fz2).setColor(r, g, b, a);
        c.addVertex(m, fx1, fy1, fz1).setColor(r, g, b, a);
    }

    /**
     * Draws text at a world point facing the camera: it translates to the point, then rotates by
     * the camera's yaw and pitch. The negative x and y scale flips the text upright and readable
     * at 0.025 blocks per text pixel, and the shift by half the width centres it on the point.
     */
    private static void drawLabel(Minecraft mc, PoseStack ps, SubmitNodeCollector submit,
                                   CameraRenderState camState, double x, double y, double z,
                                   String text, int color) {
        Font font = mc.font;
        if (font == null) return;
        ps.pushPose();
        ps.translate(x, y, z);
        ps.mulPose(Axis.YP.rotationDegrees(-camState.yRot));
        ps.mulPose(Axis.XP.rotationDegrees(camState.xRot));
        float scale = -0.025f;
        ps.scale(scale, scale, 0.025f);
        int textWidth = font.width(text);
        // If the top six alpha bits are all zero, the colour is made opaque, so 0x00FFFF becomes
        // 0xFF00FFFF; colours that already carry alpha are kept.
        int finalColor = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        // 0xF000F0 is the full-bright packed light value, so world lighting does not darken the
        // labels.
        submit.submitText(ps, -textWidth / 2, 0, Component.literal(text).getVisualOrderText(),
                true, Font.DisplayMode.NORMAL, 0xF000F0, finalColor, Integer.MIN_VALUE, 0);
        ps.popPose();
    }
}
