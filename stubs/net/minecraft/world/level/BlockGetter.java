// Stand-in for Minecraft's BlockGetter in this project: a world rays are clipped against.
package net.minecraft.world.level;

import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    BlockHitResult clip(ClipContext context);
}
