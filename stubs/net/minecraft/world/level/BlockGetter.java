// Stand-in for Minecraft's BlockGetter in this project: a world the blocks can be read from, and rays clipped
// against.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockHitResult clip(ClipContext context);
}
