// Stand-in for Minecraft's BlockState in this project: the block in a cell, with its collision box.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block) {
    public boolean is(Block other) {
        return block == other;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(block.height() > 0 ? 1 : 0, block.height(), block.height() > 0 ? 1 : 0);
    }
}
