// Stand-in for Minecraft's Direction in this project: the six faces, and the axes a shape is measured on.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public enum Axis { X, Y, Z }
}
