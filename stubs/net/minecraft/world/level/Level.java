// Stand-in for Minecraft's Level in this project: the world an entity belongs to. Its blocks are air unless a
// subclass places some; rays are clipped against the blocks' collision boxes (fluids have no shape here).
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Level implements BlockGetter {
    public BlockState getBlockState(BlockPos pos) {
        return new BlockState(Blocks.AIR);
    }

    /** Walks the cells the ray crosses, in order, and stops at the first block whose box it meets. */
    @Override
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        BlockPos start = BlockPos.containing(from);
        int x = start.x(), y = start.y(), z = start.z();
        // The ray fraction (0 at from, 1 at to) where the next cell border is crossed on each axis, and what one
        // whole cell adds to it.
        double tx = border(from.x, x, dx), ty = border(from.y, y, dy), tz = border(from.z, z, dz);
        double cx = Math.abs(1 / dx), cy = Math.abs(1 / dy), cz = Math.abs(1 / dz);
        while (true) {
            BlockHitResult hit = clipCell(new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) {
                x += dx > 0 ? 1 : -1;
                tx += cx;
            } else if (ty <= tz) {
                y += dy > 0 ? 1 : -1;
                ty += cy;
            } else {
                z += dz > 0 ? 1 : -1;
                tz += cz;
            }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(-dx, -dy, -dz), BlockPos.containing(to));
    }

    private static double border(double start, int cell, double d) {
        if (d > 0) return (cell + 1 - start) / d;
        if (d < 0) return (cell - start) / d;
        return Double.POSITIVE_INFINITY;
    }

    private BlockHitResult clipCell(BlockPos pos, Vec3 from, Vec3 to) {
        VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
        if (shape.isEmpty()) return null;
        AABB box = new AABB(pos.x(), pos.y(), pos.z(), pos.x() + shape.max(Direction.Axis.X),
                pos.y() + shape.max(Direction.Axis.Y), pos.z() + shape.max(Direction.Axis.Z));
        Optional<Vec3> at = box.clip(from, to);
        return at.map(p -> new BlockHitResult(p, face(box, p, to.subtract(from)), pos)).orElse(null);
    }

    /** The face the ray came in through; a ray starting inside the box gets the face looking back at it. */
    private static Direction face(AABB box, Vec3 p, Vec3 d) {
        double e = 1.0E-7;
        if (d.x > 0 && Math.abs(p.x - box.minX) < e) return Direction.WEST;
        if (d.x < 0 && Math.abs(p.x - box.maxX) < e) return Direction.EAST;
        if (d.y > 0 && Math.abs(p.y - box.minY) < e) return Direction.DOWN;
        if (d.y < 0 && Math.abs(p.y - box.maxY) < e) return Direction.UP;
        if (d.z > 0 && Math.abs(p.z - box.minZ) < e) return Direction.NORTH;
        if (d.z < 0 && Math.abs(p.z - box.maxZ) < e) return Direction.SOUTH;
        return Direction.getApproximateNearest(-d.x, -d.y, -d.z);
    }
}
