/*
 * Keeps one client-side waypoint in static state, builds a walking route to it with
 * WaypointPathfinder, draws that route as particles and can steer the player along it. setWaypoint
 * stores the target and empties the cached route, so the next tick computes a new one. tick should
 * run once per client tick and drives the rest in order: arrival check, route recalculation,
 * nearest-node tracking, particles on every second tick, then auto-walk. handleSmartAutoWalk holds
 * the forward key down on each tick and stopAutoWalk releases it, so the autoWalk flag and that
 * key must be turned off together.
 */
package net.telnolix.hud.waypoint;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Haritada işaretlenen hedef rotayı önbelleğe alır; {@link WaypointPathfinder} ile A* üretir.
 *
 * <p>Auto-walk, rota üzerindeki bir sonraki noktayı takip eder:
 * <ul>
 *   <li>Oyuncu yürüdükçe {@code activePath} üzerindeki {@link #closestPathIndex} yakın çevrede
 *       aranarak ilerler.</li>
 *   <li>Yaw rotasyonu yumuşatılır.</li>
 *   <li>Hedefe 15 blok yaklaşınca hedef silinir ve otomatik yürüme durur; {@code keyUp} bırakılır.</li>
 * </ul>
 */
public class ClientWaypointManager {
    /**
     * Display name; it falls back to "Hedef" when the given name is null or blank, and after
     * clearWaypoint.
     */
    private static String waypointName = "Hedef";
    /**
     * Y defaults to 64, and the overloads without a Y argument also pass 64.
     */
    private static double waypointX = 0, waypointY = 64, waypointZ = 0;
    private static boolean hasWaypoint = false;
    private static boolean autoWalk = false;

    /**
     * Route from the player's position at the last recalculation to the target; tick treats an
     * empty list as a reason to recalculate.
     */
    private static List<Vec3> activePath = Collections.emptyList();
    /**
     * Time in ms of the last findPath call; setting it to 0 makes the 10 s age test in tick pass,
     * forcing a recalculation on the next tick.
     */
    private static long lastPathCalcTime = 0;
    /**
     * Start position of the last recalculation; moving more than 6 blocks (36 squared) away from
     * it triggers a new route.
     */
    private static Vec3 lastCalcStartPos = null;
    /**
     * Index of the route node nearest the player, moved forward by the windowed search in tick.
     */
    private static int closestPathIndex = 0;

    /**
     * Counts ticks so that particles are drawn only on even counts.
     */
    private static int particleTickCounter = 0;
    /**
     * Limits the forced recalculation when stuck against a wall to once every 1.5 s.
     */
    private static long lastStuckRecalcTime = 0L;

    public static void setWaypoint(double x, double z) {
        setWaypoint("Hedef", x, 64, z);
    }

    public static void setWaypoint(double x, double y, double z) {
        setWaypoint("Hedef", x, y, z);
    }

    public static void setWaypoint(String name, double x, double z) {
        setWaypoint(name, x, 64, z);
    }

    public static void setWaypoint(String name, double x, double y, double z) {
        waypointName = name == null || name.trim().isEmpty() ? "Hedef" : name.trim();
        waypointX = x;
        waypointY = y;
        waypointZ = z;
        hasWaypoint = true;

        // Resetting these makes the next tick compute a fresh route toward the new target instead
        // of following the old one.
        lastPathCalcTime = 0;
        activePath = Collections.emptyList();
        closestPathIndex = 0;
    }

    public static String getWaypointName() {
        return waypointName;
    }

    public static boolean isWaypointFor(double x, double z) {
        if (!hasWaypoint) return false;

        // Compares horizontally only, with a 2-block tolerance: (100, 200) against a waypoint at
        // (101, 201) gives about 1.41, so it matches.
        return Math.hypot(waypointX - x, waypointZ - z) < 2.0;
    }

    public static void clearWaypoint() {

        hasWaypoint = false;
        waypointName = "Hedef";
        activePath = Collections.emptyList();
        lastCalcStartPos = null;
        closestPathIndex = 0;

        // Releases the forward key that auto-walk holds down; without this the player keeps
        // walking after the target is gone.
        if (autoWalk) stopAutoWalk();
    }

    public static boolean hasWaypoint() {
        return hasWaypoint;
    }

    public static double getWaypointX() {
        return waypointX;
    }

    public static double getWaypointY() {
        return waypointY;
    }

    public static double getWaypointZ() {
        return waypointZ;
    }

    public static List<Vec3> getActivePath() {
        return activePath;
    }

    /** {@link #getActivePath()} üzerinde oyuncuya en yakın indeks; henüz tick çalışmamışsa 0. */
    public static int getClosestPathIndex() {
        return closestPathIndex;
    }

    public static boolean isAutoWalk() {
        return autoWalk;
    }

    public static void toggleAutoWalk() {
        // Without a target the toggle does nothing and no sound plays.
        if (!hasWaypoint) return;
        setAutoWalk(!autoWalk);

        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null) {
            // The click is pitched up (1.2) when auto-walk turns on and down (0.8) when it turns
            // off.
            client.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.80f, autoWalk ? 1.20f : 0.80f);
        }
    }

    public static void setAutoWalk(boolean enabled) {
        // Enabling is ignored without a waypoint; disabling is always allowed.
        if (!hasWaypoint && enabled) return;

        if (!enabled) {
            stopAutoWalk();
        } else {
            autoWalk = true;
        }
    }

    public static void stopAutoWalk() {
        // The early return means the forward key is only touched when auto-walk was on.
        if (!autoWalk) return;
        autoWalk = false;
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.options != null && client.options.keyUp != null) {

            client.options.keyUp.setDown(false);

            // KeyMapping.setAll re-reads the physical key states from the window, so a forward key
            // the user is really pressing stays down after the forced release.
            if (client.getWindow() != null) KeyMapping.setAll();
        }
    }

    public static void tick(Minecraft client) {
        // Nothing runs without a player and a level, for example on menu screens.
        if (client == null || client.player == null || client.level == null) return;

        if (!hasWaypoint) {
            // Drops a leftover route when the waypoint was cleared outside tick.
            if (!activePath.isEmpty()) activePath = Collections.emptyList();
            return;
        }

        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        Vec3 playerPos = player.position();
        long now = System.currentTimeMillis();

        // Horizontal distance only, so a target far above or below still counts as reached within
        // 15 blocks.
        double distToTarget = Math.hypot(waypointX - playerPos.x, waypointZ - playerPos.z);
        if (distToTarget <= 15.0) {
            if (autoWalk) stopAutoWalk();
            clearWaypoint();
            player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.90f, 1.40f);
            return;
        }

        // Three triggers: no cached route, a route older than 10 s, or the player more than 6
        // blocks from where the last route started.
        boolean needsRecalc = activePath.isEmpty()
                || (now - lastPathCalcTime >= 10000L)
                || (lastCalcStartPos != null && playerPos.distanceToSqr(lastCalcStartPos) > 36.0);

        if (needsRecalc) {
            lastPathCalcTime = now;
            lastCalcStartPos = playerPos;
            // The search is capped at 2500 iterations; if the target isn't reached, findPath
            // returns a route to the closest cell it found, and later recalculations extend it as
            // the player moves.
            activePath = WaypointPathfinder.findPath(level, playerPos, waypointX, waypointY, waypointZ, 2500);
            // The new route starts at the player, so tracking restarts at its first node.
            closestPathIndex = 0;
        }

        if (!activePath.isEmpty()) {
            double bestDistSq = Double.MAX_VALUE;
            int bestIndex = closestPathIndex;
            // Searches from 2 nodes behind to 7 ahead; for index 10 on a 30-node route that is
            // nodes 8 to 17. This keeps the per-tick cost fixed and keeps the index from jumping
            // to a later part of the route that happens to pass near the player.
            int searchFrom = Math.max(0, closestPathIndex - 2);
            int searchTo = Math.min(activePath.size(), closestPathIndex + 8);

            for (int i = searchFrom; i < searchTo; i++) {
                double d = activePath.get(i).distanceToSqr(playerPos);
                if (d < bestDistSq) {
                    bestDistSq = d;
                    bestIndex = i;
                }
            }

            closestPathIndex = bestIndex;
        }

        particleTickCounter++;
        if (particleTickCounter % 2 == 0) {

            // Drawing starts at the nearest node, so parts already walked are not shown.
            spawnPathParticles(level, playerPos, activePath, closestPathIndex);
        }

        if (autoWalk) {
            handleSmartAutoWalk(client, player, level, activePath, closestPathIndex);
        }
    }

    /**
     * Draws the route from startIndex onward as evenly spaced dots, with the first segment
     * starting at the player's own position, and stops at the first node more than 20 blocks away
     * horizontally.
     */
    private static void spawnPathParticles(ClientLevel level, Vec3 playerPos, List<Vec3> path, int startIndex) {
        if (path.isEmpty()) return;

        final double maxRadiusSq = 20.0 * 20.0;
        // Spacing between dots in blocks: a 2.0-block segment gives ceil(2 / 0.75) = 3 dots, at t
        // = 1/3, 2/3 and 1.
        final double points = 0.75;

        double playerX = playerPos.x;
        double playerY = playerPos.y;
        double playerZ = playerPos.z;

        Vec3 prev = playerPos;

        for (int i = startIndex; i < path.size(); i++) {
            Vec3 node = path.get(i);

            double distNodeSq = (node.x - playerX) * (node.x - playerX) + (node.z - playerZ) * (node.z - playerZ);
            // Ends the whole loop, so nodes after the first out-of-range one are never drawn.
            if (distNodeSq > maxRadiusSq) break;

            double segLen = prev.distanceTo(node);
            int steps = Math.max(1, (int) Math.ceil(segLen / points));

            for (int s = 1; s <= steps; s++) {
                double t = (double) s / (double) steps;
                double lx = prev.x + (node.x - prev.x) * t;
                double ly = prev.y + (node.y - prev.y) * t;
                double lz = prev.z + (node.z - prev.z) * t;

                double dSq = (lx - playerX) * (lx - playerX) + (lz - playerZ) * (lz - playerZ);
                // Leaves only this segment; the next node is still tested by the outer check.
                if (dSq > maxRadiusSq) break;

                // Skips dots within 0.8 blocks (0.64 squared) of the player so they don't cluster
                // at the player's feet.
                if (dSq < 0.64) continue;

                level.addParticle(ParticleTypes.GLOW, lx, ly + 0.12, lz, 0.0, 0.008, 0.0);

                // WAX_ON is added on alternating dots, chosen by the parity of s + i.
                if ((s + i) % 2 == 0) {
                    level.addParticle(ParticleTypes.WAX_ON, lx, ly + 0.08, lz, 0.0, 0.0, 0.0);
                }
            }

            // The next segment starts where this one ended.
            prev = node;
        }
    }

    /**
     * Rota üzerindeki bir sonraki noktaya doğru yürür:
     * <ul>
     *   <li>Kamera yaw'ı hedef yöne doğru kademeli olarak döndürülür.</li>
     *   <li>Çarpışma veya yükselen rotada yalnızca güvenli bir sıçrama mümkünse zıplanır;
     *       aksi halde takılınca rota yeniden hesaplanır.</li>
     *   <li>Kullanıcı geri tuşuna bastıysa auto-walk derhal kapanır.</li>
     * </ul>
     */
    private static void handleSmartAutoWalk(Minecraft client, LocalPlayer player, ClientLevel level,
            List<Vec3> path, int closestIndex) {

        // Pressing the back key ends auto-walk at once.
        if (client.options != null && client.options.keyDown.isDown()) {
            stopAutoWalk();
            return;
        }

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        Vec3 targetPoint;
        if (!path.isEmpty() && closestIndex < path.size()) {
            // Aims one node past the nearest one, clamped to the last node.
            int lookahead = Math.min(closestIndex + 1, path.size() - 1);
            targetPoint = path.get(lookahead);

            // If that node is already within 1.2 blocks horizontally, it aims one node further, so
            // the player doesn't circle a point it is about to reach.
            if (Math.hypot(targetPoint.x - px, targetPoint.z - pz) < 1.2 && lookahead + 1 < path.size()) {
                targetPoint = path.get(lookahead + 1);
            }
        } else {

            // With no route, it heads straight at the waypoint and uses the player's Y when the
            // stored Y is not positive.
            targetPoint = new Vec3(waypointX, waypointY > 0 ? waypointY : py, waypointZ);
        }

        double dx = targetPoint.x - px;
        double dz = targetPoint.z - pz;
        // atan2 measures the angle from +X toward +Z, while yaw 0 faces +Z, hence the -90: a
        // target due +Z (dx 0, dz 1) gives 90 - 90 = yaw 0.
        double targetRot = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;

        // Jumps when the next point is more than 0.4 above the feet or when walking into a wall.
        boolean shouldJump = targetPoint.y > py + 0.4 || player.horizontalCollision;

        if (shouldJump && player.onGround()) {
            if (canAutoJump(level, player, dx, dz)) {
                player.jumpFromGround();
            } else if (player.horizontalCollision) {

                long nowMs = System.currentTimeMillis();
                if (nowMs - lastStuckRecalcTime > 1500L) {
                    lastStuckRecalcTime = nowMs;
                    // When a jump isn't possible but the player is blocked, zeroing the time
                    // forces a new route on the next tick.
                    lastPathCalcTime = 0;
                }
            }
        }

        float yaw = player.getYRot();
        // wrapDegrees gives the shortest signed turn; a quarter of it is applied per tick, so 40
        // degrees off turns 10 now and then 7.5, and gaps under 0.5 degrees are left alone.
        float rotDiff = (float) Mth.wrapDegrees(targetRot - yaw);
        if (Math.abs(rotDiff) > 0.50f) {
            player.setYRot(yaw + rotDiff * 0.25f);
        }

        if (client.options != null && client.options.keyUp != null) {
            // Set again on every tick; only stopAutoWalk releases it.
            client.options.keyUp.setDown(true);
        }
    }

    /**
     * Tests for room to jump toward (dx, dz): headroom above the player, a cell about half a block
     * ahead whose collision top is at most 1.05 with two free blocks above it, and, for diagonal
     * moves, both side cells too.
     */
    private static boolean canAutoJump(ClientLevel level, LocalPlayer player, double dx, double dz) {
        double len = Math.hypot(dx, dz);
        // A zero direction never allows a jump.
        if (len < 0.001) return false;

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        double dirX = dx / len;
        double dirZ = dz / len;

        // The block two above the feet must be free for the player to rise.
        int currentHeadY = (int) Math.floor(py) + 2;
        if (!WaypointPathfinder.isPassable(level, (int) Math.floor(px), currentHeadY, (int) Math.floor(pz))) {
            return false;
        }

        int cx = (int) Math.floor(px + dirX * 0.55);
        int cz = (int) Math.floor(pz + dirZ * 0.55);
        int baseY = (int) Math.floor(py);

        // A top above 1.05 means a shape taller than a full block, which a jump cannot clear.
        if (WaypointPathfinder.getCollisionMaxY(level, cx, baseY, cz) > 1.05) return false;
        if (WaypointPathfinder.getCollisionMaxY(level, cx, baseY - 1, cz) > 1.05) return false;
        if (!WaypointPathfinder.isPassable(level, cx, baseY + 1, cz)) return false;
        if (!WaypointPathfinder.isPassable(level, cx, baseY + 2, cz)) return false;

        // When both cell coordinates change, the move is diagonal, so both corner cells are
        // checked to avoid jumping through a corner.
        if (cx != (int) Math.floor(px) && cz != (int) Math.floor(pz)) {
            if (WaypointPathfinder.getCollisionMaxY(level, cx, baseY, (int) Math.floor(pz)) > 1.05) return false;
            if (WaypointPathfinder.getCollisionMaxY(level, (int) Math.floor(px), baseY, cz) > 1.05) return false;
            if (!WaypointPathfinder.isPassable(level, cx, baseY + 1, (int) Math.floor(pz))
                    || !WaypointPathfinder.isPassable(level, (int) Math.floor(px), baseY + 1, cz)) {
                return false;
            }
        }

        return true;
    }
}
