// Stand-in for Minecraft's BlockOutlineRenderState in this project: the block whose outline would be drawn.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;

public record BlockOutlineRenderState(BlockPos pos) {
}
