// Stand-in for Minecraft's Direction in this project: the six faces, and the axes a shape is measured on.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public enum Axis { X, Y, Z }

    /** The face whose outward direction is closest to the vector's: its largest component, with its sign. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x < 0 ? WEST : EAST;
        if (ay >= az) return y < 0 ? DOWN : UP;
        return z < 0 ? NORTH : SOUTH;
    }
}
