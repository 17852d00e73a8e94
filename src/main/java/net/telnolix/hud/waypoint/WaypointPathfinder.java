/*
 * Finds a walking route across block cells with A*, moving in eight horizontal directions where
 * each step can stay level, climb one block or drop up to three. findPath snaps the start and
 * target to standing heights with findGroundY, takes neighbor heights from findWalkableY, and
 * rebuilds the route by following parent links from the best node it reached. The result is a list
 * of block-centre points ordered from start to end. The public collision helpers are also used by
 * ClientWaypointManager for its jump checks.
 */
package net.telnolix.hud.waypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 2B grid üzerinde A* (sekizli komşuluk) + kabaca güvenli merkez çizgisi.
 */
public class WaypointPathfinder {
    /**
     * The first four entries are straight moves, the last four diagonal; findPath detects
     * diagonals by both components being nonzero.
     */
    private static final int[][] DIRS = {
        { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 },
        { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 }
    };

    /**
     * Cost of one diagonal step.
     */
    private static final double SQRT2 = 1.41421356;

    /**
     * Search node for one cell; gCost is the best known cost from the start (MAX_VALUE until
     * reached) and hCost is the estimate to the target.
     */
    public static class PathNode implements Comparable<PathNode> {
        public final int x, y, z;
        public double gCost = Double.MAX_VALUE;
        public double hCost = 0;
        public PathNode parent = null;

        public PathNode(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public double fCost() {
            return gCost + hCost;
        }

        @Override
        public int compareTo(PathNode other) {
            // Orders by total cost and breaks ties by the smaller estimate, favoring nodes nearer
            // the target.
            int cmp = Double.compare(this.fCost(), other.fCost());
            if (cmp == 0)
                return Double.compare(this.hCost, other.hCost);
            return cmp;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PathNode that)) return false;
            return x == that.x && y == that.y && z == that.z;
        }

        @Override
        public int hashCode() {
            return (x * 73856093) ^ (y * 19349663) ^ (z * 83492791);
        }
    }

    /** Basit yatay rota; Y için başlangıç zemini kullanılır. */
    public static List<Vec3> findPath(ClientLevel level, Vec3 start, double targetX, double targetZ, int maxIterations) {
        // Passing 0.0 as target Y makes findPath use the start's ground height.
        return findPath(level, start, targetX, 0.0, targetZ, maxIterations);
    }

    public static List<Vec3> findPath(ClientLevel level, Vec3 start, double targetX, double targetY, double targetZ, int maxIterations) {
        // The only case that returns an empty list; otherwise the result holds at least the start
        // node.
        if (level == null || start == null) {
            return Collections.emptyList();
        }

        int sx = (int) Math.floor(start.x);
        int sy0 = (int) Math.floor(start.y);
        int sz = (int) Math.floor(start.z);

        // The start is moved to the nearest standing height within 6 blocks.
        int startY = findGroundY(level, sx, sy0, sz);

        int tx = (int) Math.floor(targetX);
        int tz = (int) Math.floor(targetZ);
        // A target Y of exactly 0.0 is treated as unknown and replaced by the start height.
        int targetYBlock = targetY != 0.0 ? (int) Math.floor(targetY) : startY;
        int tyGroundY = findGroundY(level, tx, targetYBlock, tz);

        PriorityQueue<PathNode> openSet = new PriorityQueue<>();
        // allNodes keeps one node per cell under its packPos key so cost updates reach the queued
        // instance; closedSet marks cells already expanded.
        Map<Long, PathNode> allNodes = new HashMap<>();
        Set<Long> closedSet = new HashSet<>();

        PathNode startNode = new PathNode(sx, startY, sz);
        startNode.gCost = 0;
        startNode.hCost = heuristic(sx, startY, sz, tx, tyGroundY, tz);
        openSet.add(startNode);
        allNodes.put(packPos(sx, startY, sz), startNode);

        // Tracks the node nearest the target by heuristic, so when the cap or open set runs out
        // the route still leads toward it.
        PathNode bestNode = startNode;
        double bestHCost = startNode.hCost;

        int iterations = 0;
        // Every poll counts toward maxIterations, including skipped entries.
        while (!openSet.isEmpty() && iterations < maxIterations) {
            iterations++;
            PathNode current = openSet.poll();

            long currentHash = packPos(current.x, current.y, current.z);
            if (closedSet.contains(currentHash)) continue;
            closedSet.add(currentHash);

            double h = heuristic(current.x, current.y, current.z, tx, tyGroundY, tz);
            if (h < bestHCost) {
                bestHCost = h;
                bestNode = current;
            }

            // Goal tolerance: within one block horizontally, diagonals included, and two blocks
            // vertically of the target ground.
            if (Math.abs(current.x - tx) <= 1 && Math.abs(current.z - tz) <= 1 && Math.abs(current.y - tyGroundY) <= 2) {
                bestNode = current;
                break;
            }

            for (int[] dir : DIRS) {
                int nx = current.x + dir[0];
                int nz = current.z + dir[1];
                boolean diagonal = dir[0] != 0 && dir[1] != 0;

                // A diagonal needs both side cells free at the current height so the route doesn't
                // cut a corner.
                if (diagonal) {
                    if (!isPassable(level, current.x + dir[0], current.y, current.z) ||
                        !isPassable(level, current.x, current.y, current.z + dir[1])) {
                        continue;
                    }
                }

                Integer walkableY = findWalkableY(level, current.x, current.y, current.z, nx, nz);
                if (walkableY == null) continue;

                int ny = walkableY;
                long nHash = packPos(nx, ny, nz);
                if (closedSet.contains(nHash)) continue;

                double moveCost = diagonal ? SQRT2 : 1.0;
                double heightPenalty = 0;
                int dy = ny - current.y;
                if (dy != 0) {
                    // Each block of height change costs 0.35: a diagonal step up one block costs
                    // 1.414 + 0.35 = 1.764.
                    heightPenalty = Math.abs(dy) * 0.35;
                }

                double tentativeG = current.gCost + moveCost + heightPenalty;
                PathNode neighbor = allNodes.get(nHash);
                if (neighbor == null) {
                    neighbor = new PathNode(nx, ny, nz);
                    neighbor.hCost = heuristic(nx, ny, nz, tx, tyGroundY, tz);
                    allNodes.put(nHash, neighbor);
                }

                if (tentativeG < neighbor.gCost) {
                    neighbor.parent = current;
                    neighbor.gCost = tentativeG;
                    // PriorityQueue does not re-sort when a cost changes, so the node is removed
                    // and added again.
                    openSet.remove(neighbor);
                    openSet.add(neighbor);
                }
            }
        }

        List<Vec3> rawPath = new ArrayList<>();
        PathNode node = bestNode;
        while (node != null) {
            // X and Z go to the block centre; Y is the feet level of the cell.
            rawPath.add(new Vec3(node.x + 0.5, node.y, node.z + 0.5));
            node = node.parent;
        }
        // The parent chain runs from the end back to the start, so it is reversed.
        Collections.reverse(rawPath);
        return rawPath;
    }

    /**
     * Returns the feet Y for stepping from the current cell into column (nx, nz), trying level
     * first, then one up, then drops of 1 to 3; null if none fits.
     */
    private static Integer findWalkableY(ClientLevel level, int cx, int cy, int cz, int nx, int nz) {

        // Level step: two free blocks, ground below, and no hazard at the feet or the ground.
        if (isPassable(level, nx, cy, nz) && isPassable(level, nx, cy + 1, nz)
            && isSolidGround(level, nx, cy - 1, nz) && !isHazard(level, nx, cy, nz)
            && !isHazard(level, nx, cy - 1, nz)) {
            return cy;
        }

        // Step up: also needs room two blocks above the current cell for the jump, and a block to
        // stand on whose top is at most 1.05.
        if (isPassable(level, cx, cy + 2, cz)
            && isPassable(level, nx, cy + 1, nz) && isPassable(level, nx, cy + 2, nz)
            && isSolidGround(level, nx, cy, nz)
            && getCollisionMaxY(level, nx, cy, nz) <= 1.05
            && !isHazard(level, nx, cy + 1, nz) && !isHazard(level, nx, cy, nz)) {
            return cy + 1;
        }

        // A drop needs every block from cy down to the landing free: dropping 2 from cy 70 checks
        // 70, 69 and 68, with ground at 67.
        for (int drop = 1; drop <= 3; drop++) {
            int ny = cy - drop;
            boolean clear = true;
            for (int checkY = cy; checkY >= ny; checkY--) {
                if (!isPassable(level, nx, checkY, nz) || isHazard(level, nx, checkY, nz)) {
                    clear = false;
                    break;
                }
            }
            if (clear && isPassable(level, nx, ny + 1, nz) && isSolidGround(level, nx, ny - 1, nz)
                    && getCollisionMaxY(level, nx, ny - 1, nz) <= 1.05
                    && !isHazard(level, nx, ny - 1, nz)) {
                return ny;
            }
        }
        return null;
    }

    /**
     * Top of the block's collision shape in block units; a full block gives 1.0, and an empty
     * shape or a failed lookup gives 0.0.
     */
    public static double getCollisionMaxY(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            VoxelShape collisionShape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (collisionShape.isEmpty()) return 0.0;
            return collisionShape.max(Direction.Axis.Y);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static boolean isPassable(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return false;
            // A cell also counts as blocked when the block below rises more than 1.05 into it.
            return !(getCollisionMaxY(level, x, y - 1, z) > 1.05);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSolidGround(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            // Water counts as ground even though it has no collision shape.
            if (shape.isEmpty()) return state.is(Blocks.WATER);
            // Anything topping out at 1.05 or below, such as a bottom slab, can be stood on.
            return shape.max(Direction.Axis.Y) <= 1.05 || state.is(Blocks.WATER);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isHazard(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            BlockState state = level.getBlockState(pos);
            // Blocks the route will neither enter nor stand on.
            return state.is(Blocks.LAVA)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.POWDER_SNOW)
                || level.getFluidState(pos).is(Fluids.LAVA);
        } catch (Exception e) {
            return false;
        }
    }

    private static int findGroundY(ClientLevel level, int x, int startY, int z) {
        // Tries startY, then startY + 1 and startY - 1, and so on out to 6, preferring up at equal
        // distance; falls back to startY.
        for (int dy = 0; dy <= 6; dy++) {
            int checkUp = startY + dy;
            if (isPassable(level, x, checkUp, z)
                && isPassable(level, x, checkUp + 1, z)
                && isSolidGround(level, x, checkUp - 1, z)) {
                return checkUp;
            }
            int checkDown = startY - dy;
            if (isPassable(level, x, checkDown, z)
                && isPassable(level, x, checkDown + 1, z)
                && isSolidGround(level, x, checkDown - 1, z)) {
                return checkDown;
            }
        }
        return startY;
    }

    private static double heuristic(int ax, int ay, int az, int bx, int by, int bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        // Vertical difference is weighted by half and the total scaled by 1.001: dx 3, dz 4, dy 0
        // gives 5.005.
        return Math.sqrt(dx * dx + dy * dy * 0.5 + dz * dz) * 1.001;
    }

    private static long packPos(int x, int y, int z) {
        // X, Y and Z are masked to 26, 12 and 26 bits, so cells within those ranges get distinct
        // keys.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (y & 0xFFF) << 26) | (z & 0x3FFFFFF);
    }
}
