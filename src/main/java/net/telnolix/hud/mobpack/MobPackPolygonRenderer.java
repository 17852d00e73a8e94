/*
 * Keeps a list of mob pack debug descriptions decoded from a JSON array and draws them into the
 * world as translucent polygon walls, outline lines and floating text labels. updateData replaces
 * the shared ACTIVE_PACKS list. render reads that list, keeps the packs whose horizontal bounding
 * box lies within 350 blocks of the camera, and submits one quad batch, one line batch and
 * per-pack labels. All geometry uses world coordinates under a pose shifted by the negative camera
 * position. Fishing packs get a cyan scheme with a center title and numbered corners; other packs
 * get a gold scheme with spawn-node pillars, rings and per-node labels.
 */
package net.telnolix.hud.mobpack;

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
public class MobPackPolygonRenderer {
    private static final Gson GSON = new Gson();

    /**
     * Checked first in render; being volatile, a write from another thread is seen by the render
     * thread on its next frame.
     */
    public static volatile boolean visible = false;
    /**
     * A copy-on-write list lets render iterate while updateData clears and refills it, without
     * ConcurrentModificationException; a frame that lands between the clear and the addAll sees an
     * empty or older list.
     */
    public static final List<DebugPackData> ACTIVE_PACKS = new CopyOnWriteArrayList<>();

    /**
     * Shapes that Gson fills from JSON objects, matching keys to component names.
     */
    public record SpawnNodeDto(double x, double y, double z, float yaw, float pitch) {}
    public record Pos2DDto(double x, double z) {}
    /**
     * y is the base height for walls, outlines and labels; polygonPoints need at least three
     * entries to draw walls or outlines; spawnRadius falls back to 4.0 when not positive.
     */
    public record DebugPackData(
            String packId,
            double x,
            double y,
            double z,
            double spawnRadius,
            double wanderRadius,
            double leashRadius,
            List<Pos2DDto> polygonPoints,
            List<SpawnNodeDto> spawnNodes,
            String type,
            String displayName,
            int minLevel
    ) {
        /**
         * The literal is the receiver of equalsIgnoreCase, so a null type is simply not "fishing";
         * the prefix check covers packs typed otherwise.
         */
        public boolean isFishing() {
            return "fishing".equalsIgnoreCase(type) || (packId != null && packId.startsWith("[BALIK]"));
        }
    }

    /**
     * The list is cleared before parsing, so null, empty, malformed or JSON-null input all leave
     * it empty rather than keeping the previous packs.
     */
    public static void updateData(String json) {
        ACTIVE_PACKS.clear();
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            // The anonymous TypeToken subclass carries the full List<DebugPackData> type, so Gson
            // builds records instead of generic maps.
            Type listType = new TypeToken<List<DebugPackData>>(){}.getType();
            List<DebugPackData> list = GSON.fromJson(json, listType);
            if (list != null) {
                ACTIVE_PACKS.addAll(list);
            }
        } catch (Exception e) {
            // Safe silent catch
        }
    }

    public static void render(LevelRenderContext context) {
        // Nothing is pushed onto the pose stack before these returns, so leaving early needs no
        // cleanup.
        if (!visible || ACTIVE_PACKS.isEmpty()) return;

        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        // The camera position comes from the level render state; without it nothing can be placed
        // relative to the view.
        CameraRenderState camState = context.levelState().cameraRenderState;
        if (camState == null || camState.pos == null) return;
        Vec3 pos = camState.pos;

        // A per-frame snapshot, so both geometry callbacks and the label loop work on the same
        // packs even if ACTIVE_PACKS changes meanwhile.
        List<DebugPackData> visiblePacks = new ArrayList<>();
        for (DebugPackData pack : ACTIVE_PACKS) {
            if (isWithinRenderDistance(pack, pos, 350.0)) {
                visiblePacks.add(pack);
            }
        }
        if (visiblePacks.isEmpty()) return;

        PoseStack matrices = context.poseStack();
        // Pushed here and popped at the end, so the camera offset does not leak into later
        // rendering.
        matrices.pushPose();
        // Shifting by the negative camera position lets every helper pass raw world coordinates.
        matrices.translate(-pos.x, -pos.y, -pos.z);

        SubmitNodeCollector submitNodeCollector = context.submitNodeCollector();

        // 1. Render Transparent Holographic Walls
        submitNodeCollector.submitCustomGeometry(matrices, RenderTypes.debugQuads(), (pose, buffer) -> {
            for (DebugPackData pack : visiblePacks) {
                // 100.0 is the wall height above the pack base; walls start 25 below it.
                renderHolographicWalls(pose.pose(), buffer, pack, 100.0);
            }
        });

        // 2. Render Glowing Geometry Outlines
        float lineWidth = client.getWindow().getAppropriateLineWidth();
        // lineWidth is read once per frame and captured by the callback for every line vertex.
        submitNodeCollector.submitCustomGeometry(matrices, RenderTypes.lines(), (pose, buffer) -> {
            for (DebugPackData pack : visiblePacks) {
                renderGeometryLines(pose.pose(), buffer, lineWidth, pack, 100.0);
            }
        });

        // 3. Render Text Labels
        for (DebugPackData pack : visiblePacks) {
            // Each label pushes its own pose on top of the camera-shifted one.
            renderLabels(client, matrices, submitNodeCollector, camState, pos, pack);
        }

        matrices.popPose();
    }

    /**
     * Measures horizontal distance from the camera to an XZ box around the pack; height is
     * ignored. The box starts at the pack center, is replaced by the polygon bounds when points
     * exist, then widened by spawn nodes. Example: box x 0..10, z 0..10, camera x 310, z 410 gives
     * dx 300, dz 400, squared 250000 over 122500, so the pack is skipped.
     */
    private static boolean isWithinRenderDistance(DebugPackData pack, Vec3 pos, double maxDistance) {
        double minX = pack.x();
        double maxX = pack.x();
        double minZ = pack.z();
        double maxZ = pack.z();

        List<Pos2DDto> poly = pack.polygonPoints();
        if (poly != null && !poly.isEmpty()) {
            // Resetting to the extremes lets the first point set both bounds and drops the center
            // from the box.
            minX = Double.MAX_VALUE;
            maxX = -Double.MAX_VALUE;
            minZ = Double.MAX_VALUE;
            maxZ = -Double.MAX_VALUE;
            for (Pos2DDto p : poly) {
                if (p.x() < minX) minX = p.x();
                if (p.x() > maxX) maxX = p.x();
                if (p.z() < minZ) minZ = p.z();
                if (p.z() > maxZ) maxZ = p.z();
            }
        }

        if (pack.spawnNodes() != null) {
            for (SpawnNodeDto node : pack.spawnNodes()) {
                if (node.x() < minX) minX = node.x();
                if (node.x() > maxX) maxX = node.x();
                if (node.z() < minZ) minZ = node.z();
                if (node.z() > maxZ) maxZ = node.z();
            }
        }

        double dx = 0;
        // A camera inside the box's range on an axis leaves that axis distance at 0.
        if (pos.x < minX) {
            dx = minX - pos.x;
        } else if (pos.x > maxX) {
            dx = pos.x - maxX;
        }

        double dz = 0;
        if (pos.z < minZ) {
            dz = minZ - pos.z;
        } else if (pos.z > maxZ) {
            dz = pos.z - maxZ;
        }

        double distSq = dx * dx + dz * dz;
        // Squared values are compared to avoid a square root.
        return distSq <= maxDistance * maxDistance;
    }

    /**
     * One quad per polygon edge, spanning baseY - 25 to baseY + height.
     */
    private static void renderHolographicWalls(Matrix4f p, VertexConsumer buffer, DebugPackData pack, double height) {
        List<Pos2DDto> pts = pack.polygonPoints();
        // Fewer than three points cannot enclose an area, so no walls are drawn.
        if (pts == null || pts.size() < 3) return;

        double baseY = pack.y();
        double minYOffset = -25.0;
        double maxYOffset = height; // 100.0 height
        
        double topY = baseY + maxYOffset;
        double bottomY = baseY + minYOffset;

        int count = pts.size();
        boolean isFishing = pack.isFishing();

        // Holographic Colors: Gold or Cyan
        int rr = isFishing ? 0 : 255;
        int gg = isFishing ? 200 : 190;
        int bb = isFishing ? 255 : 0;
        int aa = isFishing ? 36 : 32;

        for (int i = 0; i < count; i++) {
            Pos2DDto p1 = pts.get(i);
            // The modulo wraps the last point back to the first, so four points give edges 0-1,
            // 1-2, 2-3 and 3-0.
            Pos2DDto p2 = pts.get((i + 1) % count);

            renderQuadWall(p, buffer, p1.x(), p1.z(), p2.x(), p2.z(), bottomY, topY, rr, gg, bb, aa);
        }
    }

    // Tek bir 3D çizgi parçası çizer; normal, çizgi yönünden hesaplanır
    private static void render3DLine(Matrix4f p, VertexConsumer buffer, float width, 
                                    double x1, double y1, double z1, double x2, double y2, double z2, 
                                    float rr, float gg, float bb, float aa) {
        float dx = (float) (x2 - x1);
        float dy = (float) (y2 - y1);
        float dz = (float) (z2 - z1);
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        float nx = length > 0.0001F ? dx / length : 0.0F;
        // For a segment shorter than 0.0001 the normal falls back to straight up instead of
        // dividing by near zero.
        float ny = length > 0.0001F ? dy / length : 1.0F;
        float nz = length > 0.0001F ? dz / length : 0.0F;
        buffer.addVertex(p, (float) x1, (float) y1, (float) z1).setColor(rr, gg, bb, aa).setNormal(nx, ny, nz).setLineWidth(width);
        buffer.addVertex(p, (float) x2, (float) y2, (float) z2).setColor(rr, gg, bb, aa).setNormal(nx, ny, nz).setLineWidth(width);
    }

    /**
     * Emits one vertex pair from y up to y + height, with an upward normal.
     */
    private static void renderVerticalLine(Matrix4f p, VertexConsumer buffer, float width, 
                                           double x, double y, double z, double height, 
                                           float rr, float gg, float bb, float aa) {
        buffer.addVertex(p, (float) x, (float) y, (float) z).setColor(rr, gg, bb, aa).setNormal(0f, 1f, 0f).setLineWidth(width);
        buffer.addVertex(p, (float) x, (float) (y + height), (float) z).setColor(rr, gg, bb, aa).setNormal(0f, 1f, 0f).setLineWidth(width);
    }

    /**
     * Approximates a horizontal circle at height cy with 48 chords of 7.5 degrees; each chord is a
     * separate vertex pair, and the last ends at 2π to close the loop.
     */
    private static void renderCircleLines(Matrix4f p, VertexConsumer buffer, float width, 
                                          double cx, double cy, double cz, double radius, 
                                          float rr, float gg, float bb, float aa) {
        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double angle1 = (Math.PI * 2.0 / segments) * i;
            double angle2 = (Math.PI * 2.0 / segments) * (i + 1);

            float x1 = (float)(cx + Math.cos(angle1) * radius);
            float z1 = (float)(cz + Math.sin(angle1) * radius);
            float x2 = (float)(cx + Math.cos(angle2) * radius);
            float z2 = (float)(cz + Math.sin(angle2) * radius);

            buffer.addVertex(p, x1, (float) cy, z1).setColor(rr, gg, bb, aa).setNormal(0f, 1f, 0f).setLineWidth(width);
            buffer.addVertex(p, x2, (float) cy, z2).setColor(rr, gg, bb, aa).setNormal(0f, 1f, 0f).setLineWidth(width);
        }
    }

    /**
     * Draws pillars and rings per spawn node, then horizontal outlines and corner posts for the
     * polygon, both in the pack's color scheme.
     */
    private static void renderGeometryLines(Matrix4f p, VertexConsumer buffer, float width, DebugPackData pack, double height) {
        double baseY = pack.y();
        boolean isFishing = pack.isFishing();

        double minYOffset = -25.0;
        double maxYOffset = height;
        double topY = baseY + maxYOffset;
        double bottomY = baseY + minYOffset;

        // 1. Draw Vertical Lines of Spawn Nodes
        List<SpawnNodeDto> nodes = pack.spawnNodes();
        if (nodes == null || nodes.isEmpty()) {
            // A pack without spawn nodes still gets one pillar at its center, at the base height.
            nodes = List.of(new SpawnNodeDto(pack.x(), baseY, pack.z(), 0, 0));
        }

        // Example: spawnRadius 0 or negative draws 4-block rings.
        double spawnRadius = pack.spawnRadius() > 0 ? pack.spawnRadius() : 4.0;

        for (SpawnNodeDto node : nodes) {
            double nx = node.x();
            double nyBottom = node.y();
            double nz = node.z();

            if (isFishing) {
                // With height 100 a fishing pillar runs from node y - 10 to y + 110.
                renderVerticalLine(p, buffer, width, nx, nyBottom - 10.0, nz, maxYOffset + 20.0, 0f, 1.0f, 1.0f, 1.0f);
            } else {
                // Non-fishing pillars run from node y - 5 to y + 105, with rings just above the
                // floor, at +25, +50 and at the full height.
                renderVerticalLine(p, buffer, width, nx, nyBottom - 5.0, nz, maxYOffset + 10.0, 0f, 1.0f, 1.0f, 1.0f);
                renderCircleLines(p, buffer, width, nx, nyBottom + 0.1, nz, spawnRadius, 0f, 0.9f, 1.0f, 1.0f);
                renderCircleLines(p, buffer, width, nx, nyBottom + 25.0, nz, spawnRadius, 0f, 0.8f, 1.0f, 0.6f);
                renderCircleLines(p, buffer, width, nx, nyBottom + 50.0, nz, spawnRadius, 0f, 0.7f, 1.0f, 0.5f);
                renderCircleLines(p, buffer, width, nx, nyBottom + maxYOffset, nz, spawnRadius, 0f, 1.0f, 1.0f, 0.8f);
            }
        }

        // 2. Draw Polygon Perimeter Lines
        List<Pos2DDto> pts = pack.polygonPoints();
        // Each edge gets lines at the base, at 25, 50 and 75, and at the top; each point gets one
        // post from bottom to top, 125 blocks with height 100.
        if (pts != null && pts.size() >= 3) {
            int count = pts.size();
            for (int i = 0; i < count; i++) {
                Pos2DDto p1 = pts.get(i);
                Pos2DDto p2 = pts.get((i + 1) % count);

                if (isFishing) {
                    // Fishing: cyan and aqua outlines
                    render3DLine(p, buffer, width, p1.x(), baseY + 0.1, p1.z(), p2.x(), baseY + 0.1, p2.z(), 0f, 1.0f, 1.0f, 1.0f);
                    render3DLine(p, buffer, width, p1.x(), topY, p1.z(), p2.x(), topY, p2.z(), 0f, 0.53f, 1.0f, 1.0f);

                    render3DLine(p, buffer, width, p1.x(), baseY + 25, p1.z(), p2.x(), baseY + 25, p2.z(), 0f, 0.8f, 1.0f, 0.6f);
                    render3DLine(p, buffer, width, p1.x(), baseY + 50, p1.z(), p2.x(), baseY + 50, p2.z(), 0f, 0.8f, 1.0f, 0.6f);
                    render3DLine(p, buffer, width, p1.x(), baseY + 75, p1.z(), p2.x(), baseY + 75, p2.z(), 0f, 0.8f, 1.0f, 0.6f);

                    renderVerticalLine(p, buffer, width, p1.x(), bottomY, p1.z(), topY - bottomY, 0.53f, 1.0f, 1.0f, 1.0f);
                } else {
                    // Monster Spawn: gold and green outlines
                    render3DLine(p, buffer, width, p1.x(), baseY + 0.1, p1.z(), p2.x(), baseY + 0.1, p2.z(), 1.0f, 0.84f, 0.0f, 1.0f);
                    render3DLine(p, buffer, width, p1.x(), topY, p1.z(), p2.x(), topY, p2.z(), 1.0f, 0.65f, 0.0f, 1.0f);

                    render3DLine(p, buffer, width, p1.x(), baseY + 25, p1.z(), p2.x(), baseY + 25, p2.z(), 1.0f, 0.85f, 0.2f, 0.7f);
                    render3DLine(p, buffer, width, p1.x(), baseY + 50, p1.z(), p2.x(), baseY + 50, p2.z(), 1.0f, 0.85f, 0.2f, 0.7f);
                    render3DLine(p, buffer, width, p1.x(), baseY + 75, p1.z(), p2.x(), baseY + 75, p2.z(), 1.0f, 0.85f, 0.2f, 0.7f);

                    renderVerticalLine(p, buffer, width, p1.x(), bottomY, p1.z(), topY - bottomY, 0f, 1.0f, 0.8f, 1.0f);
                }
            }
        }
    }

    /**
     * Places billboard labels near the camera: a title and subtitle plus corner markers for
     * fishing packs, or one label per spawn node for others.
     */
    private static void renderLabels(Minecraft client, PoseStack matrices, SubmitNodeCollector submitNodeCollector, CameraRenderState camState, Vec3 pos, DebugPackData pack) {
        boolean isFishing = pack.isFishing();
        double baseY = pack.y();

        if (isFishing) {
            // 1. Pack ID & Title Label in fishing polygon center
            double packDistSq = (pack.x() - pos.x) * (pack.x() - pos.x) + (pack.z() - pos.z) * (pack.z() - pos.z);
            // 6400 is 80 squared, so the title shows only within 80 blocks horizontally of the
            // pack center.
            if (packDistSq <= 6400.0) {
                String title = "§b§l[BALIK BÖLGESİ] §f" + (pack.displayName() != null ? pack.displayName() : pack.packId());
                // The minimum level part is appended only when minLevel is positive.
                String subtitle = "§3ID: §b" + pack.packId() + (pack.minLevel() > 0 ? " §8| §eMin Lvl: §f" + pack.minLevel() : "");

                // Place main label high above center (Y + 3.0)
                renderWorldLabel(client, matrices, submitNodeCollector, camState, pack.x(), baseY + 3.0, pack.z(), title, 0xFF00FFFF);
                // Place sub-title label below it (Y + 2.5)
                renderWorldLabel(client, matrices, submitNodeCollector, camState, pack.x(), baseY + 2.5, pack.z(), subtitle, 0xFFFFFFFF);
            }

            // 2. Numbered Polygon Point Corner Markers
            List<Pos2DDto> pts = pack.polygonPoints();
            if (pts != null) {
                for (int i = 0; i < pts.size(); i++) {
                    Pos2DDto p = pts.get(i);
                    double dx = p.x() - pos.x;
                    double dz = p.z() - pos.z;
                    // Corner markers use the same zero-based index as polygonPoints and show only
                    // within 45 blocks.
                    if (dx * dx + dz * dz <= 45.0 * 45.0) {
                        String text = "§b§l[KÖŞE #" + i + "]";
                        renderWorldLabel(client, matrices, submitNodeCollector, camState, p.x(), baseY + 1.8, p.z(), text, 0xFF00FFFF);
                    }
                }
            }
        } else {
            // Monster Spawns Labels
            List<SpawnNodeDto> nodes = pack.spawnNodes();
            if (nodes == null || nodes.isEmpty()) {
                // Same fallback node as in renderGeometryLines, so the label sits over the
                // fallback pillar.
                nodes = List.of(new SpawnNodeDto(pack.x(), baseY, pack.z(), 0, 0));
            }

            for (int i = 0; i < nodes.size(); i++) {
                SpawnNodeDto node = nodes.get(i);
                double nx = node.x();
                double nyBottom = node.y();
                double nz = node.z();

                double dx = nx - pos.x;
                double dz = nz - pos.z;
                if (dx * dx + dz * dz <= 80.0 * 80.0) {
                    String text = "§6§l[PACK] §e" + pack.packId();
                    // Node numbers are one-based and added only when there is more than one node
                    // to tell apart.
                    if (nodes.size() > 1) {
                        text += " §7(Node #" + (i + 1) + ")";
                    }
                    renderWorldLabel(client, matrices, submitNodeCollector, camState, nx, nyBottom + 2.4, nz, text, 0xFFFFD700);
                }
            }
        }
    }

    // Her kenarı iki yönde de çizer, böylece duvar her iki taraftan da görünür
    private static void renderQuadWall(Matrix4f p, VertexConsumer buffer,
                                       double x1, double z1, double x2, double z2,
                                       double minY, double maxY, int r, int g, int b, int a) {
        // The first four vertices trace the quad in one winding, the next four the same corners in
        // reverse.
        float fx1 = (float) x1;
        float fz1 = (float) z1;
        float fx2 = (float) x2;
        float fz2 = (float) z2;
        float fMinY = (float) minY;
        float fMaxY = (float) maxY;
        buffer.addVertex(p, fx1, fMinY, fz1).setColor(r, g, b, a);
        buffer.addVertex(p, fx2, fMinY, fz2).setColor(r, g, b, a);
        buffer.addVertex(p, fx2, fMaxY, fz2).setColor(r, g, b, a);
        buffer.addVertex(p, fx1, fMaxY, fz1).setColor(r, g, b, a);
        buffer.addVertex(p, fx1, fMaxY, fz1).setColor(r, g, b, a);
        buffer.addVertex(p, fx2, fMaxY, fz2).setColor(r, g, b, a);
        buffer.addVertex(p, fx2, fMinY, fz2).setColor(r, g, b, a);
        buffer.addVertex(p, fx1, fMinY, fz1).setColor(r, g, b, a);
    }

    /**
     * Draws text facing the camera: it translates to the point, applies camera yaw and pitch, then
     * scales by -0.025 so the text is upright and each font unit is 0.025 blocks. Shifting by half
     * the text width centers it on the point.
     */
    private static void renderWorldLabel(Minecraft client,
                                         PoseStack matrices,
                                         SubmitNodeCollector submitNodeCollector,
                                         CameraRenderState camState,
                                         double x, double y, double z,
                                         String text, int color) {
        Font font = client.font;
        if (font == null) {
            return;
        }
        matrices.pushPose();
        matrices.translate(x, y, z);
        matrices.mulPose(Axis.YP.rotationDegrees(-camState.yRot));
        matrices.mulPose(Axis.XP.rotationDegrees(camState.xRot));
        matrices.scale(-0.025F, -0.025F, 0.025F);
        int halfWidth = font.width(text) / 2;
        // Renkte alfa yoksa tam opak yap
        int argb = (color & 0xfc000000) == 0 ? color | 0xff000000 : color;
        submitNodeCollector.submitText(matrices, -halfWidth, 0.0F, Component.literal(text).getVisualOrderText(), true,
                Font.DisplayMode.NORMAL, 15728880, argb, Integer.MIN_VALUE, 0);
        matrices.popPose();
    }
}
