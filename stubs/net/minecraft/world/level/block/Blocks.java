// Stand-in for Minecraft's Blocks in this project: the block kinds the mod tests for, plus plain ground.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = new Block("air", 0, Fluids.EMPTY);
    public static final Block STONE = new Block("stone", 1, Fluids.EMPTY);
    public static final Block WATER = new Block("water", 0, Fluids.WATER);
    public static final Block LAVA = new Block("lava", 0, Fluids.LAVA);
    public static final Block FIRE = new Block("fire", 0, Fluids.EMPTY);
    public static final Block SOUL_FIRE = new Block("soul_fire", 0, Fluids.EMPTY);
    public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush", 0, Fluids.EMPTY);
    public static final Block POWDER_SNOW = new Block("powder_snow", 0, Fluids.EMPTY);

    private Blocks() {
    }
}
