// Stand-in for Minecraft's VoxelShape in this project: a block's collision box inside its cell (0..1 on each axis).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public class VoxelShape {
    private final double maxX;
    private final double maxY;
    private final double maxZ;

    public VoxelShape(double maxX, double maxY, double maxZ) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public boolean isEmpty() {
        return maxX <= 0 || maxY <= 0 || maxZ <= 0;
    }

    public double max(Direction.Axis axis) {
        return switch (axis) {
            case X -> maxX;
            case Y -> maxY;
            case Z -> maxZ;
        };
    }
}
