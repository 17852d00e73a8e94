// Stand-in for Minecraft's FluidState in this project: the fluid in a block cell.
package net.minecraft.world.level.material;

public record FluidState(Fluid fluid) {
    public boolean is(Fluid other) {
        return fluid == other;
    }
}
