package net.telnolix.hud.overlay;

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
 * A* pathfinder over walkable block columns of the client level.
 *
 * The search expands at most the given number of nodes. When the goal is not
 * reached within that budget, the path to the node nearest the goal is returned.
 */
public class PathFinder {

    /**
     * Neighbour offsets as {dx, dz}: four straight, then four diagonal. The height of each move is
     * resolved separately by findStepY.
     */
    private static final int[][] DIRS = {
        {1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}
    };

    /**
     * Cost of one diagonal step, an approximation of the square root of 2.
     */
    private static final double SQRT2 = 1.41421356;

    /**
     * Equality and hash use only the position, never the costs or parent. PriorityQueue.remove
     * relies on equals, so it finds the queued node for the same block. Ordering is by total cost,
     * with ties going to the lower hCost.
     */
    public static class Node implements Comparable<Node> {
        public final int x, y, z;
        public double gCost = Double.MAX_VALUE, hCost = 0;
        public Node parent = null;
        public Node(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
        public double totalCost() { return gCost + hCost; }
        @Override public int compareTo(Node other) {
            int cmp = Double.compare(totalCost(), other.totalCost());
            return cmp != 0 ? cmp : Double.compare(this.hCost, other.hCost);
        }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Node n)) return false;
            return x == n.x && y == n.y && z == n.z;
        }
        @Override public int hashCode() {
            return x * 73856093 ^ y * 19349663 ^ z * 83492791;
        }
    }

    /** Plans a route to (targetX, targetZ); the target height is taken from the start's ground. */
    public static List<Vec3> findPath(ClientLevel level, Vec3 start, double targetX, double targetZ,
                                      int maxIterations) {
        // A targetY of 0 counts as unset, so the other overload uses the start's ground height.
        return findPath(level, start, targetX, 0, targetZ, maxIterations);
    }

    public static List<Vec3> findPath(ClientLevel level, Vec3 start,
                                      double targetX, double targetY, double targetZ,
                                      int maxIterations) {
        if (level == null || start == null) return Collections.emptyList();

        // Math.floor rather than a plain cast, so negative coordinates land in the containing
        // block: -0.5 becomes -1, not 0.
        int startX = (int) Math.floor(start.x);
        int startY = (int) Math.floor(start.y);
        int startZ = (int) Math.floor(start.z);
        startY = findGroundY(level, startX, startY, startZ);

        int endX = (int) Math.floor(targetX);
        int endZ = (int) Math.floor(targetZ);
        int endY = targetY != 0 ? (int) Math.floor(targetY) : startY;
        // Snap the target onto standable ground.
        endY = findGroundY(level, endX, endY, endZ);

        PriorityQueue<Node> open = new PriorityQueue<>();
        // Each packed position maps to exactly one Node, and that node's gCost only ever
        // decreases.
        Map<Long, Node> allNodes = new HashMap<>();
        Set<Long> closed = new HashSet<>();

        Node startNode = new Node(startX, startY, startZ);
        startNode.gCost = 0;
        startNode.hCost = heuristic(startX, startY, startZ, endX, endY, endZ);
        open.add(startNode);
        allNodes.put(packPosition(startX, startY, startZ), startNode);

        Node bestNode = startNode; // nearest node reached even if the search runs out of budget
        double bestH = startNode.hCost;

        int iterations = 0;
        // Every poll uses one unit of the budget, including a skipped entry for an already-closed
        // position.
        while (!open.isEmpty() && iterations < maxIterations) {
            iterations++;
            Node current = open.poll();
            long curPacked = packPosition(current.x, current.y, current.z);
            if (closed.contains(curPacked)) continue;
            closed.add(curPacked);

            double h = heuristic(current.x, current.y, current.z, endX, endY, endZ);
            // A strict comparison, so on a tie the node reached first stays the best.
            if (h < bestH) { bestH = h; bestNode = current; }

            // A node within one block horizontally and two vertically of the target counts as the
            // goal.
            if (Math.abs(current.x - endX) <= 1 && Math.abs(current.z - endZ) <= 1
                    && Math.abs(current.y - endY) <= 2) {
                bestNode = current;
                break;
            }

            for (int[] d : DIRS) {
                int nx = current.x + d[0], nz = current.z + d[1];
                boolean diagonal = d[0] != 0 && d[1] != 0;
                // A diagonal move is allowed only when both orthogonal neighbours are free at the
                // current height, so the path cannot cut across a block corner.
                if (diagonal && (!isWalkable(level, current.x + d[0], current.y, current.z)
                              || !isWalkable(level, current.x, current.y, current.z + d[1]))) {
                    continue;
                }
                Integer ny = findStepY(level, current.x, current.y, current.z, nx, nz);
                if (ny == null) continue;
                long nHash = packPosition(nx, ny, nz);
                if (closed.contains(nHash)) continue;

                double moveCost = diagonal ? SQRT2 : 1.0;
                // Height changes cost extra.
                if (ny != current.y) moveCost += Math.abs(ny - current.y) * 0.35;
                // For example, a diagonal step up one block costs 1.41421356 + 0.35 = 1.764.
                double newG = current.gCost + moveCost;

                Node neighbor = allNodes.get(nHash);
                if (neighbor == null) {
                    neighbor = new Node(nx, ny, nz);
                    neighbor.hCost = heuristic(nx, ny, nz, endX, endY, endZ);
                    allNodes.put(nHash, neighbor);
                }
                if (newG < neighbor.gCost) {
                    neighbor.parent = current;
                    neighbor.gCost = newG;
                    // PriorityQueue does not reorder when a key changes, so the node is removed
                    // and re-added after its gCost drops.
                    open.remove(neighbor);
                    open.add(neighbor);
                }
            }
        }

        // Follows parents from bestNode back to the start, then reverses the list. Points are
        // block centres at foot height. The start is always included, so the list is empty only
        // when level or start is null.
        List<Vec3> xyzPath = new ArrayList<>();
        Node cur = bestNode;
        while (cur != null) {
            xyzPath.add(new Vec3(cur.x + 0.5, cur.y, cur.z + 0.5));
            cur = cur.parent;
        }
        Collections.reverse(xyzPath);
        return xyzPath;
    }

    /**
     * Resolves the node Y for moving into (nx,nz): the same level, one step up, or a
     * drop of up to 3 blocks through free air. Null means there is no valid standing
     * spot in that column.
     */
    private static Integer findStepY(ClientLevel level, int x, int y, int z, int nx, int nz) {
        // Flat step: two free slots over standable, non-hazardous ground.
        if (isWalkable(level, nx, y, nz) && isWalkable(level, nx, y + 1, nz)
                && isStandable(level, nx, y - 1, nz) && !isHazardous(level, nx, y, nz)
                && !isHazardous(level, nx, y - 1, nz)) {
            return y;
        }
        // Step up: needs headroom above the current column and ground no taller than a full block.
        if (isWalkable(level, x, y + 2, z) && isWalkable(level, nx, y + 1, nz)
                && isWalkable(level, nx, y + 2, nz)
                && isStandable(level, nx, y, nz) && getBlockHeight(level, nx, y, nz) <= 1.05
                && !isHazardous(level, nx, y + 1, nz) && !isHazardous(level, nx, y, nz)) {
            return y + 1;
        }
        // Walk off a ledge: free air down to a standable floor, up to 3 deep.
        for (int drop = 1; drop <= 3; drop++) {
            int floorY = y - drop;
            boolean cleared = true;
            // Every slot from y down to floorY itself must be free and not hazardous. For y=64 and
            // drop=2, slots 64, 63 and 62 must be free, and block 61 is the floor.
            for (int ay = y; ay >= floorY; ay--) {
                if (!isWalkable(level, nx, ay, nz) || isHazardous(level, nx, ay, nz)) {
                    cleared = false;
                    break;
                }
            }
            if (cleared && isWalkable(level, nx, floorY + 1, nz)
                    && isStandable(level, nx, floorY - 1, nz)
                    && getBlockHeight(level, nx, floorY - 1, nz) <= 1.05
                    && !isHazardous(level, nx, floorY - 1, nz)) {
                return floorY;
            }
        }
        return null;
    }

    /**
     * Top of the block's collision shape as an offset from its base
     * (0 for no collision, 1 for a full block, 0.5 for a slab).
     */
    public static double getBlockHeight(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            // Any exception while reading the block counts as height 0.
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            return shape.isEmpty() ? 0 : shape.max(Direction.Axis.Y);
        } catch (Exception e) {
            return 0;
        }
    }

    /** No collision in this slot, and the block below is not taller than a full block. */
    public static boolean isWalkable(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return false;
            // A slot above a block whose collision top exceeds 1.05, such as a fence at 1.5, is
            // not walkable. This keeps paths off such blocks.
            return getBlockHeight(level, x, y - 1, z) <= 1.05;
        } catch (Exception e) { return false; }
    }

    /**
     * A floor that can be stood on: a collision shape whose top is at most a full
     * block high, or water.
     */
    public static boolean isStandable(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            // Water has an empty collision shape but still counts as a floor.
            if (shape.isEmpty()) return state.is(Blocks.WATER);
            double top = shape.max(Direction.Axis.Y);
            return top <= 1.05 || state.is(Blocks.WATER);
        } catch (Exception e) { return false; }
    }

    /** Lava, fire, soul fire, sweet berry bushes and powder snow. */
    private static boolean isHazardous(ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        try {
            BlockState state = level.getBlockState(pos);
            return state.is(Blocks.LAVA) || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.POWDER_SNOW)
                || level.getFluidState(pos).is(Fluids.LAVA);
        } catch (Exception e) {
            return false;
        }
    }

    /** Finds the nearest standing height in the column within ±6 blocks; falls back to y. */
    private static int findGroundY(ClientLevel level, int x, int y, int z) {
        // At each offset the upward spot is tried before the downward one, so at equal distance
        // the higher spot wins. Offset 0 is tested twice.
        for (int off = 0; off <= 6; off++) {
            if (isWalkable(level, x, y + off, z) && isWalkable(level, x, y + off + 1, z)
                    && isStandable(level, x, y + off - 1, z)) {
                return y + off;
            }
            if (isWalkable(level, x, y - off, z) && isWalkable(level, x, y - off + 1, z)
                    && isStandable(level, x, y - off - 1, z)) {
                return y - off;
            }
        }
        return y;
    }

    private static double heuristic(int x1, int y1, int z1, int x2, int y2, int z2) {
        // For example, dx=3, dy=2, dz=4 gives sqrt(9 + 2 + 16) * 1.001 ≈ 5.201. The 1.001 factor
        // slightly inflates every estimate.
        double dx = x1 - x2, dy = y1 - y2, dz = z1 - z2;
        // Vertical distance weighted at half.
        return Math.sqrt(dx * dx + dy * dy * 0.5 + dz * dz) * 1.001;
    }

    private static long packPosition(int x, int y, int z) {
        // x takes bits 38–63, y bits 26–37 and z bits 0–25. Positions whose y differs by a
        // multiple of 4096, or whose x or z differs by a multiple of 2^26, share the same key.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (y & 0xFFF) << 26) | (z & 0x3FFFFFF);
    }
}
