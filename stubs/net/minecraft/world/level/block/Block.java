// Stand-in for Minecraft's Block in this project: a block kind with the collision height and fluid the stand-in
// world gives it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

public record Block(String id, double height, Fluid fluid) {
}
